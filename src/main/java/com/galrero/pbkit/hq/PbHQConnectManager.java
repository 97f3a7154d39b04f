package com.galrero.pbkit.hq;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * Quote connection state: the last status the engine reported (20 = ready, 1 = disconnected) and
 * whether a login has completed; reconnects when asked while disconnected.
 */
public class PbHQConnectManager {
    private static PbHQConnectManager instance;

    public volatile int hqStatus = -1;
    private volatile boolean hqAlreadyLogin;

    public static synchronized PbHQConnectManager getInstance() {
        if (instance == null) {
            instance = new PbHQConnectManager();
        }
        return instance;
    }

    public boolean isHqAlreadyLogin() {
        return hqAlreadyLogin;
    }

    public void setHqAlreadyLogin() {
        hqAlreadyLogin = true;
    }

    /** Reconnects when the app asked for a connection and it is down. */
    public void hqReconnectCheck() {
        if (PbGlobalData.mIsCalledHQConnect && hqStatus == 1) {
            PbHQController.getInstance().HQReConnect(-1);
        }
    }

    /**
     * Logs in to the outer-market quotes, a module of their own (90009) that this build lacks. The
     * main quotes (90000) log in once, when certification answers (PbRegisterManager.doLogin).
     */
    public void hqLoginWP() {
    }
}
