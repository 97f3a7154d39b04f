// Stand-in for the WeBank cloud OCR SDK (not available): preview size of the camera and an OCR
// start that reports that no recognition service is reachable here.
package com.webank.mbank.ocr;

import android.app.Activity;

public class WbCloudOcrSDK {
    private static WbCloudOcrSDK instance;

    public interface OcrResultListener {
        void onResult(boolean ok, String data);
    }

    public static synchronized WbCloudOcrSDK getInstance() {
        if (instance == null) {
            instance = new WbCloudOcrSDK();
        }
        return instance;
    }

    public int getPreviwWidth() {
        return 1280;
    }

    public int getPreviewHeight() {
        return 720;
    }

    public void startOcr(Activity activity, String side, OcrResultListener listener) {
        if (listener != null) {
            listener.onResult(false, "ocr service unavailable");
        }
    }
}
