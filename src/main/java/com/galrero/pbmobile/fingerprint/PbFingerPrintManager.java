package com.galrero.pbmobile.fingerprint;

import android.app.Activity;
import android.os.Handler;

/**
 * Fingerprint unlock of the trade login. It reports to the page shown (its handler); without a
 * fingerprint sensor in this build no unlock is ever reported.
 */
public class PbFingerPrintManager {

    private static PbFingerPrintManager instance;
    private Handler uiHandler;
    private Activity activity;

    public static synchronized PbFingerPrintManager getInstance() {
        if (instance == null) {
            instance = new PbFingerPrintManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler, Activity activity) {
        this.uiHandler = handler;
        this.activity = activity;
    }
}
