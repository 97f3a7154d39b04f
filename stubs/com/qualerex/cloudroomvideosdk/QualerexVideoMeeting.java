// Stand-in for the vendor SDK class com.qualerex.cloudroomvideosdk.QualerexVideoMeeting (not available); written from its callers in this app.
package com.qualerex.cloudroomvideosdk;

public class QualerexVideoMeeting {
    private static QualerexVideoMeeting instance;

    public static synchronized QualerexVideoMeeting getInstance() {
        if (instance == null) {
            instance = new QualerexVideoMeeting();
        }
        return instance;
    }
}
