package com.galrero.h5browser.engine.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The H5 container's engine: the page's owner and receiver ids (so its quote requests come back
 * to it), the page's handler, the bridge modules, and the resolution of the app's page paths.
 */
public class PbEngine {
    public int mOwner;
    public int mReceiver;
    public Handler mHandler;
    public Object mHost;
    private final PbHQImpl hq;
    /** The page's web view, which the answers of the cloud-trade calls go back to. */
    private PbWebView webView;
    /** The subscriptions the page made while hidden (data -> offset), sent when it shows. */
    private final Map<String, Integer> hiddenSubscriptions = new LinkedHashMap<>();

    public PbEngine(int owner, int receiver, Handler handler, Object host) {
        this.mOwner = owner;
        this.mReceiver = receiver;
        this.mHandler = handler;
        this.mHost = host;
        this.hq = new PbHQImpl(this) {
            @Override
            @JavascriptInterface
            public void hqSubscribe(int unOffset, String subData) {
                synchronized (hiddenSubscriptions) {
                    if (!mbPagerShow) {
                        hiddenSubscriptions.put(subData, unOffset);
                    }
                }
                super.hqSubscribe(unOffset, subData);
            }

            @Override
            @JavascriptInterface
            public void hqUnSubscribe(int unOffset, String subData) {
                synchronized (hiddenSubscriptions) {
                    hiddenSubscriptions.remove(subData);
                }
                super.hqUnSubscribe(unOffset, subData);
            }
        };
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        this.mOwner = owner;
        this.mReceiver = receiver;
    }

    public void setWebView(PbWebView view) {
        webView = view;
    }

    public PbHQImpl getHQModule() {
        return hq;
    }

    /**
     * Tells the quote module whether the page is shown: a hidden page's subscriptions are kept and
     * sent once it shows.
     */
    public void setPageShow(boolean show) {
        synchronized (hiddenSubscriptions) {
            hq.mbPagerShow = show;
            if (show) {
                for (Map.Entry<String, Integer> e : hiddenSubscriptions.entrySet()) {
                    hq.hqSubscribe(e.getValue(), e.getKey());
                }
                hiddenSubscriptions.clear();
            }
        }
    }

    /**
     * A path of the app's H5 resources ("web1/modules/...") becomes a file URL under the files
     * directory's pbres; full URLs are kept.
     */
    @JavascriptInterface
    public String parseUrl(String url) {
        if (url == null || url.contains("://") || url.startsWith("javascript:") || url.startsWith("about:")) {
            return url;
        }
        String path = url.startsWith("/") ? url.substring(1) : url;
        if (!path.startsWith("pbres/")) {
            path = "pbres/" + path;
        }
        return "file://" + PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + path;
    }

    /**
     * The sign-in page's account and password: certified with the cloud certification server;
     * the outcome comes back to the handler of the page that asked (message 200, see
     * PbRegisterManager), whichever page was resumed or paused since it opened.
     */
    @JavascriptInterface
    public void cloudCertify(String loginName, String pwd) {
        PbGlobalData.getInstance().setLoginInfo(loginName, 0, pwd, false, false);
        PbRegisterManager.getInstance().setUIHandler(mHandler);
        PbRegisterManager.getInstance().doCloudCertify();
    }

    /** A value of the config centre (section.key), e.g. a server address that a page works with. */
    @JavascriptInterface
    public String readFromConfigCenter(String section, String key) {
        return PbGlobalData.getInstance().readFromConfigCenter(section, key);
    }

    /**
     * The page asks for the terminal information of its trade counter's monitoring type
     * (ppfType): for itself (5007, answered as function 301001) or for a trade account's login
     * request (5008, answered as 301004). The page's handler collects it.
     */
    @JavascriptInterface
    public void getDeviceInfo(String ppfType, boolean forTradeLogin) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage(forTradeLogin ? 5008 : 5007);
        Bundle data = new Bundle();
        data.putString("Pbkey_H5_PPFTYPE", ppfType);
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * The condition-order page asks for the bound trade account's condition orders (of a
     * contract, all when code is empty); they come back to the page's dataReturn.
     */
    @JavascriptInterface
    public void queryConditionOrders(String code) {
        PbYTZUtils.queryConditionOrders(code, this::answer);
    }

    /** The condition-order page cancels one; the outcome comes back to the page's dataReturn. */
    @JavascriptInterface
    public void cancelConditionOrder(String id) {
        PbYTZUtils.cancelConditionOrder(id, this::answer);
    }

    private void answer(String json) {
        if (webView != null) {
            webView.dataReturn(json);
        }
    }
}
