package com.galrero.uimanager.data.cloudtrade;

public class PbBindAccountManager {
    private static PbBindAccountManager instance;

    public static synchronized PbBindAccountManager getInstance() {
        if (instance == null) {
            instance = new PbBindAccountManager();
        }
        return instance;
    }

    private final java.util.HashMap<Integer, String> bindIds = new java.util.HashMap<>();

    /** Forgets the cloud-trade bindings of the accounts. */
    public void clearBindUserInfo() {
        bindIds.clear();
    }
}
