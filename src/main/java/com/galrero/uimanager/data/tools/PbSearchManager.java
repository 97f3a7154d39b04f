package com.galrero.uimanager.data.tools;

public class PbSearchManager {
    private static PbSearchManager instance;

    public static synchronized PbSearchManager getInstance() {
        if (instance == null) {
            instance = new PbSearchManager();
        }
        return instance;
    }
}
