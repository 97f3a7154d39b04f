package com.galrero.pbkit.selfstock;

public class PbNewSelfDataManager {
    private static PbNewSelfDataManager instance;

    public static synchronized PbNewSelfDataManager getInstance() {
        if (instance == null) {
            instance = new PbNewSelfDataManager();
        }
        return instance;
    }
}
