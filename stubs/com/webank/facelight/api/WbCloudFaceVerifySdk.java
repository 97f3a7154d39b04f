// Stand-in for the vendor SDK class com.webank.facelight.api.WbCloudFaceVerifySdk (not available); written from its callers in this app.
package com.webank.facelight.api;

public class WbCloudFaceVerifySdk {
    private static WbCloudFaceVerifySdk instance;

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            instance = new WbCloudFaceVerifySdk();
        }
        return instance;
    }
}
