package com.galrero.uimanager.data;

/**
 * The broker-login variant: whether registration goes through the broker's authorised login page
 * (config center reg.authUrl set).
 */
public class PbXingYeManager {
    private static PbXingYeManager instance;

    public static synchronized PbXingYeManager getInstance() {
        if (instance == null) {
            instance = new PbXingYeManager();
        }
        return instance;
    }

    public boolean useAuthorLogin() {
        return !PbGlobalData.getInstance().readFromConfigCenter("reg", "authUrl").isEmpty();
    }
}
