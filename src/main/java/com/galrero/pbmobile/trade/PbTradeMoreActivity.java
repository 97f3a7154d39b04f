/*
 * Hosts a web page inside the trade module and links it to the native side through a JavaScript
 * bridge. onPreCreated sets the layout, prepares the web view, creates the engine under id 902105
 * and loads the start URL from the intent's "url" extra. While the activity is in the foreground
 * it receives trade-data messages through mHandler and passes selected replies to the page's
 * callback function.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbWebChromeClient;
import com.galrero.pbmobile.utils.PbJSUtils;
import com.galrero.pbmobile.utils.PbTradeLogoutUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONObject;

public class PbTradeMoreActivity extends PbHybridBaseActivity {

    private String pageUrl;

    private boolean firstResume = true;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_public_webview_activity);
        setupWebView();
        setupEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebinds the engine to this page's owner and receiver ids. Every resume after
        // the first reloads the page; the first load comes from loadStartUrl instead.
        mPbEngine.setOwnerAndReceiver(mOwner, mReceiver);
        mPbWebView.onPageShow();
        if (!firstResume) {
            mPbWebView.doReload();
        }
        firstResume = false;
        if (netConnectTip != null) {
            netConnectTip.readJYConnectState();
        }

        // Paired with the null in onPause, so trade replies reach handleMessage only while this
        // page is in the foreground.
        PbJYDataManager.getInstance().setHandler(mHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPbWebView.onPageHide();

        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPbWebView != null) {
            mPbWebView.removeAllViews();
            mPbWebView.destroy();
        }
    }

    /**
     * 初始化页面
     */
    private void setupWebView() {
        initNetWorkStateLayout();

        mPbWebView = (PbWebView) findViewById(R.id.pbwv);
        mPbWebView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mPagerId = 902105;
        mBaseHandler = mHandler;
    }

    protected void initNetWorkStateLayout() {
        initNetWorkState(this);
    }

    /**
     * 初始化Js-Engine
     */
    private void setupEngine() {
        mOwner = 902105;
        mReceiver = 902105;

        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        // The engine is exposed to page scripts under the name "pbE".
        mPbWebView.addJsBridge(mPbEngine, "pbE");

        mPbWebView.setHQListener(mHQlistenerH5);

        mPbWebView.setWebChromeClient(new PbWebChromeClient(this));

        loadStartUrl();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int moduleId = bundle.getInt("moduleId");
        int reservId = bundle.getInt("reservId");
        int functionNo = bundle.getInt("functionNO");
        int size = bundle.getInt("size");
        JSONObject jData = (JSONObject) bundle.getSerializable("jData");
        switch (msg.what) {
            // Code 504 shows a timeout dialog that cannot be cancelled or dismissed by touch;
            // confirming is the only way out and calls procLogout(false, true).
            case 504:
                PbAlertDialog pbAlertDialog = new PbAlertDialog(this).builder();
                pbAlertDialog.setTitle("提示").setMsg("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbTradeLogoutUtils.procLogout(false, true);
                    }
                }).show();
                break;
            case 1002:
                // Only replies from module 90002 with function number 56004, 56005, 56006 or 56014
                // go to the page. They are repacked as JSON with the same keys as the bundle and
                // passed to the page's callback function on the UI thread; all other replies are
                // dropped.
                if (moduleId == 90002) {
                    if (functionNo == 56004 ||
                            functionNo == 56005 ||
                            functionNo == 56006 ||
                            functionNo == 56014) {
                        JSONObject message = new JSONObject();
                        message.put("moduleId", moduleId);
                        message.put("reservId", reservId);
                        message.put("functionNO", functionNo);
                        message.put("size", size);
                        message.put("jData", jData);

                        PbJSUtils.callJsOnUiThread(mPbWebView, "callback", message.toJSONString());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void loadStartUrl() {
        pageUrl = this.getIntent().getStringExtra("url");
        // The raw extra goes through the engine's parseUrl first, and loading is posted on the web
        // view 50 ms later rather than done inline.
        final String url = mPbEngine.parseUrl(pageUrl);
        mPbWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPbWebView.loadUrl(url);
            }
        }, 50);
    }


    public boolean canGoBack() {
        if (mPbWebView != null && mPbWebView.canGoBack()) {
            return true;
        }

        return false;
    }

    public void goBack() {
        if (mPbWebView != null) {
            mPbWebView.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history first and only closes the activity when there
        // is no page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

}
