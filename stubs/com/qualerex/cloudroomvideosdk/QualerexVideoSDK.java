// Stand-in for the Qualerex (CloudRoom-type) video SDK's entry (native SDK not available): keeps
// its init data, server address and log switches; logging goes to the Android log.
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.util.Log;

import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

public class QualerexVideoSDK {
    private static QualerexVideoSDK instance;
    private SdkInitDat initDat;
    private String serverAddr = "";
    private boolean logOpen;
    private String logUser = "";

    public static synchronized QualerexVideoSDK getInstance() {
        if (instance == null) {
            instance = new QualerexVideoSDK();
        }
        return instance;
    }

    public static void logInfo(String msg) {
        Log.i("QualerexVideoSDK", String.valueOf(msg));
    }

    public void init(Context context, SdkInitDat dat) {
        initDat = dat;
    }

    public boolean isInitSuccess() {
        return initDat != null && initDat.oemID != null && !initDat.oemID.isEmpty();
    }

    public void uninit() {
        initDat = null;
    }

    public void setLogOpen(boolean open) {
        logOpen = open;
    }

    public void setServerAddr(String addr) {
        serverAddr = addr == null ? "" : addr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void startLogReport(String user, String logServer) {
        logUser = user;
    }
}
