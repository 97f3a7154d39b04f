// Stand-in for the vendor SDK class com.webank.mbank.ocr.WbCloudOcrSDK (not available); written from its callers in this app.
package com.webank.mbank.ocr;

public class WbCloudOcrSDK {
    private static WbCloudOcrSDK instance;

    public static synchronized WbCloudOcrSDK getInstance() {
        if (instance == null) {
            instance = new WbCloudOcrSDK();
        }
        return instance;
    }
}
