package com.galrero.h5browser.data;

public class PbEWebStoreData {
    private static PbEWebStoreData instance;

    public static synchronized PbEWebStoreData getInstance() {
        if (instance == null) {
            instance = new PbEWebStoreData();
        }
        return instance;
    }
}
