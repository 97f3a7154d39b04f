package com.galrero.uimanager.data;

public class PbXingYeManager {
    private static PbXingYeManager instance;

    public static synchronized PbXingYeManager getInstance() {
        if (instance == null) {
            instance = new PbXingYeManager();
        }
        return instance;
    }
}
