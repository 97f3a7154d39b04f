package com.galrero.pbmobile.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.h5browser.view.PbWebView;

/**
 * The web page of page ids 900004 (a plain web address, intent "url") and 900005 (an H5 module of
 * the app, a path such as "web1/modules/..." resolved by the H5 engine, or a full address). The
 * page's JS reaches the app through the engine's "pbE" bridge.
 */
public class PbH5WebActivity extends Activity {

    public static final int PAGE_URL = 900004;
    public static final int PAGE_H5_MODULE = 900005;

    private PbWebView webView;
    private PbEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pageId = getIntent().getIntExtra("pageId", PAGE_H5_MODULE);
        webView = new PbWebView(this);
        engine = new PbEngine(pageId, pageId, new Handler(Looper.getMainLooper()), this);
        webView.addJsBridge(engine, "pbE");
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(pageId == PAGE_URL ? url : engine.parseUrl(url));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
