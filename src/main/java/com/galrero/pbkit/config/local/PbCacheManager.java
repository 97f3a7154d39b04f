package com.galrero.pbkit.config.local;

public class PbCacheManager {
    private static PbCacheManager instance;

    public static synchronized PbCacheManager getInstance() {
        if (instance == null) {
            instance = new PbCacheManager();
        }
        return instance;
    }
}
