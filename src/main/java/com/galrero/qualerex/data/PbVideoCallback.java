package com.galrero.qualerex.data;

public class PbVideoCallback {
    private static PbVideoCallback instance;

    public static synchronized PbVideoCallback getInstance() {
        if (instance == null) {
            instance = new PbVideoCallback();
        }
        return instance;
    }
}
