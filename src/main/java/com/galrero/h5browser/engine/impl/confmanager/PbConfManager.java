package com.galrero.h5browser.engine.impl.confmanager;

public class PbConfManager {
    private static PbConfManager instance;

    public static synchronized PbConfManager getInstance() {
        if (instance == null) {
            instance = new PbConfManager();
        }
        return instance;
    }
}
