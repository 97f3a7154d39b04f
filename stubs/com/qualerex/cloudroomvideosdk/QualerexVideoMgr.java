// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.QualerexVideoMgr (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class QualerexVideoMgr {
    private static QualerexVideoMgr instance;

    public static synchronized QualerexVideoMgr getInstance() {
        if (instance == null) {
            instance = new QualerexVideoMgr();
        }
        return instance;
    }
}
