package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the app's web pages: the page title becomes the activity title.
 */
public class PbWebChromeClient extends WebChromeClient {
    private final Activity mActivity;

    public PbWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mActivity != null && title != null) {
            mActivity.setTitle(title);
        }
    }
}
