package com.galrero.pbmobile.home;

import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;

/**
 * The web page of page ids 900004 (a web address, intent "url") and 900005 (an H5 module of the
 * app). Both go through the H5 engine, which keeps full addresses and resolves the app's paths
 * ("web1/modules/..."). The page's JS reaches the app through the engine's "pbE" bridge and
 * FunctionNavigator.jumpTo, and its "pobo:" links open the app's pages (PbWebView); quotes it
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
