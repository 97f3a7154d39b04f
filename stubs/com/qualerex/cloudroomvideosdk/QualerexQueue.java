// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.QualerexQueue (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class QualerexQueue {
    private static QualerexQueue instance;

    public static synchronized QualerexQueue getInstance() {
        if (instance == null) {
            instance = new QualerexQueue();
        }
        return instance;
    }
}
