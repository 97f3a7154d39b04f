package com.galrero.qualerex.data;

public class PbVideoSDKHelper {
    private static PbVideoSDKHelper instance;

    public static synchronized PbVideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new PbVideoSDKHelper();
        }
        return instance;
    }
}
