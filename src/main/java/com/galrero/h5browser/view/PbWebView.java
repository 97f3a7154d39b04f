package com.galrero.h5browser.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;

/**
 * The H5 container's web view: JavaScript on, the engine and its quote module as JS bridges
 * ("pbE" and "pbEHQ"), replies to the page through its dataReturn function, a quote listener
 * registered while the page is shown, and the app's page links in the page handed to PbWebViewTool.
 */
public class PbWebView extends WebView {
    private final WebViewClient client = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageInitialed = true;
        }

        /** One of the app's page links in the page opens the app's page it names. */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("pobo:") && getContext() instanceof Activity) {
                new PbWebViewTool(engine).jumpToNative((Activity) getContext(), url);
                return true;
            }
            return false;
        }
    };
    private PbEngine engine;
    private PbHQListener hqListener;
    private boolean pageInitialed;

    public PbWebView(Context context) {
        super(context);
        init();
    }

    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PbWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        setWebViewClient(client);
    }

    public WebViewClient getPbWebViewClient() {
        return client;
    }

    public boolean isPageInitialed() {
        return pageInitialed;
    }

    public void addJsBridge(PbEngine engine, String name) {
        this.engine = engine;
        engine.setWebView(this);
        addJavascriptInterface(engine, name);
        addJavascriptInterface(engine.getHQModule(), name + "HQ");
    }

    /** Hands a native reply (JSON text) to the page's dataReturn function. */
    public void dataReturn(String json) {
        final String js = "javascript:window.dataReturn && window.dataReturn(" + (json == null ? "null" : json) + ")";
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(js);
            }
        });
    }

    public void doReload() {
        pageInitialed = false;
        reload();
    }

    public void setHQListener(PbHQListener listener) {
        if (hqListener != null) {
            PbHQController.getInstance().removeHQListener(hqListener);
        }
        hqListener = listener;
        if (listener != null) {
            PbHQController.getInstance().addHQListener(listener);
        }
    }

    /** The listener first, so that the answers to the subscriptions kept while hidden reach the page. */
    public void onPageShow() {
        if (hqListener != null) {
            PbHQController.getInstance().addHQListener(hqListener);
        }
        if (engine != null) {
            engine.setPageShow(true);
        }
    }

    public void onPageHide() {
        if (engine != null) {
            engine.setPageShow(false);
        }
        if (hqListener != null) {
            PbHQController.getInstance().removeHQListener(hqListener);
        }
    }

    @Override
    public void destroy() {
        if (hqListener != null) {
            PbHQController.getInstance().removeHQListener(hqListener);
        }
        super.destroy();
    }
}
