// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.QualerexVideoSDK (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class QualerexVideoSDK {
    private static QualerexVideoSDK instance;

    public static synchronized QualerexVideoSDK getInstance() {
        if (instance == null) {
            instance = new QualerexVideoSDK();
        }
        return instance;
    }
}
