package com.galrero.h5browser.engine.impl;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.galrero.uimanager.data.PbGlobalData;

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

    public PbEngine(int owner, int receiver, Handler handler, Object host) {
        this.mOwner = owner;
        this.mReceiver = receiver;
        this.mHandler = handler;
        this.mHost = host;
        this.hq = new PbHQImpl(this);
    }

    public void setOwnerAndReceiver(int owner, int receiver) {
        this.mOwner = owner;
        this.mReceiver = receiver;
    }

    public PbHQImpl getHQModule() {
        return hq;
    }

    /** Tells the quote module whether the page is shown (hidden pages do not subscribe). */
    public void setPageShow(boolean show) {
        hq.mbPagerShow = show;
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
}
