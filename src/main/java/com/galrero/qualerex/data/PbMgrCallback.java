package com.galrero.qualerex.data;

public class PbMgrCallback {
    private static PbMgrCallback instance;

    public static synchronized PbMgrCallback getInstance() {
        if (instance == null) {
            instance = new PbMgrCallback();
        }
        return instance;
    }
}
