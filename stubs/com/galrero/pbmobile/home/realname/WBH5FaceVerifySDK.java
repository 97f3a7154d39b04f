// Stand-in for the WeBank H5 face-verification SDK (WBH5FaceVerifySDK), which is not available
// here. It prepares the web view the way a face check page needs (JavaScript, media without a
// gesture) and records no video: recordVideo reports that it did not start.
package com.galrero.pbmobile.home.realname;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WBH5FaceVerifySDK {

    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public boolean recordVideo(Activity activity) {
        return false;
    }
}
