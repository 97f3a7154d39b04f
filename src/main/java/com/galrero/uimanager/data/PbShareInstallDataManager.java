package com.galrero.uimanager.data;

public class PbShareInstallDataManager {
    private static PbShareInstallDataManager instance;

    public static synchronized PbShareInstallDataManager getInstance() {
        if (instance == null) {
            instance = new PbShareInstallDataManager();
        }
        return instance;
    }
}
