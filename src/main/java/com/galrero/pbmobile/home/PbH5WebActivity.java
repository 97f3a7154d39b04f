package com.galrero.pbmobile.home;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.uimanager.data.PbLocalDataAccess;

import net.minidev.json.JSONObject;

import java.util.HashMap;

/**
 * The web page of page ids 900004 (a web address, intent "url") and 900005 (an H5 module of the
 * app). Both go through the H5 engine, which keeps full addresses and resolves the app's paths
 * ("web1/modules/..."). The page's JS reaches the app through the engine's "pbE" bridge and
 * FunctionNavigator.jumpTo, and the app's page links in it open the app's pages (PbWebView); quotes it
 * subscribes come back to its JS through the page's quote listener while it is shown.
 */
public class PbH5WebActivity extends PbHybridBaseActivity {

    public static final int PAGE_URL = 900004;
    public static final int PAGE_H5_MODULE = 900005;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        mPagerId = getIntent().getIntExtra("pageId", PAGE_H5_MODULE);
        mOwner = mPagerId;
        mReceiver = mPagerId;
        mBaseHandler = mHandler;
        mPbWebView = new PbWebView(this);
        mPbEngine = new PbEngine(mOwner, mReceiver, mHandler, this);
        mPbWebView.addJsBridge(mPbEngine, "pbE");
        mPbWebView.addJavascriptInterface(new FunctionNavigator(this), "FunctionNavigator");
        mPbWebView.setHQListener(mHQlistenerH5);
        setContentView(mPbWebView);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mPbWebView.loadUrl(mPbEngine.parseUrl(url));
        }
    }

    /**
     * The page's requests for the terminal information (pbE.getDeviceInfo: 5007, 5008) go to the
     * collector the startup handed over and come back to the page. The sign-in page's
     * certification (pbE.cloudCertify): once certified the quotes log in with the token and the
     * page closes; a refusal or failure is told.
     */
    @Override
    public void handleMessage(Message msg) {
        PbInfoCollectionInterface collector = PbLocalDataAccess.getInstance().getInfoCollectionInterface();
        String ppfType = msg.getData().getString("Pbkey_H5_PPFTYPE");
        if (msg.what == 5007 && collector != null) {
            collector.asyncGetDeviceInfoForH5(mHandler, info -> returnDeviceInfo("301001", info), ppfType);
        } else if (msg.what == 5008 && collector != null) {
            collector.asyncGetDeviceInfo(mHandler, info -> returnDeviceInfo("301004", info), ppfType,
                    getString(R.string.CTS_ENVIR_DEFINE));
        } else if (msg.what == PbRegisterManager.MSG_CERTIFY && (msg.arg1 == 0 || msg.arg1 == 1)) {
            PbRegisterManager.getInstance().doLogin(true);
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (msg.what == PbRegisterManager.MSG_CERTIFY) {
            Toast.makeText(this, msg.arg1 == -1 ? String.valueOf(msg.obj) : "账号或密码错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void returnDeviceInfo(String functionNo, HashMap info) {
        JSONObject reply = new JSONObject();
        reply.put("functionNO", functionNo);
        reply.put("data", info);
        mPbWebView.dataReturn(reply.toJSONString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPbWebView.onPageShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPbWebView.onPageHide();
    }

    @Override
    public void onBackPressed() {
        if (mPbWebView != null && mPbWebView.canGoBack()) {
            mPbWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mPbWebView != null) {
            mPbWebView.destroy();
        }
        super.onDestroy();
    }
}
