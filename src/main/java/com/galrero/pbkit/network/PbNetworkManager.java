/*
 * Reports whether the device's active network is connected, using the app context held by
 * PbGlobalData; the class is a lazily created, synchronized singleton.
 */
package com.galrero.pbkit.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Network state of the device.
 */
public class PbNetworkManager {
    private static PbNetworkManager instance;

    public static synchronized PbNetworkManager getInstance() {
        if (instance == null) {
            instance = new PbNetworkManager();
        }
        return instance;
    }

    /** True when a network is connected. */
    public boolean getNetWorkStatus() {
        // With no context yet, or no connectivity service, the answer is not connected.
        Context ctx = PbGlobalData.getInstance().getContext();
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
