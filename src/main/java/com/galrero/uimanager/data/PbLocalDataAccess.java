package com.galrero.uimanager.data;

public class PbLocalDataAccess {
    private static PbLocalDataAccess instance;

    public static synchronized PbLocalDataAccess getInstance() {
        if (instance == null) {
            instance = new PbLocalDataAccess();
        }
        return instance;
    }
}
