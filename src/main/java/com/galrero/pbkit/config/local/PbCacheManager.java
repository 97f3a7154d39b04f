/*
 * Gives the path of a pbmobile folder inside the app's cache directory. PbGlobalData's context
 * must be set before this is called.
 */
package com.galrero.pbkit.config.local;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;

/**
 * The app's cache directory.
 */
public class PbCacheManager {
    private static PbCacheManager instance;

    public static synchronized PbCacheManager getInstance() {
        if (instance == null) {
            instance = new PbCacheManager();
        }
        return instance;
    }

    public String getPbMobileCacheDir() {
        File dir = new File(PbGlobalData.getInstance().getContext().getCacheDir(), "pbmobile");
        // mkdirs does nothing when the folder exists, so calling this repeatedly is harmless.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
