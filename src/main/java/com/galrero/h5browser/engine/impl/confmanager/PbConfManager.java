package com.galrero.h5browser.engine.impl.confmanager;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;

/**
 * The H5 resources' configuration: which copy of a page to open.
 */
public class PbConfManager {
    private static PbConfManager instance;

    public static synchronized PbConfManager getInstance() {
        if (instance == null) {
            instance = new PbConfManager();
        }
        return instance;
    }

    /**
     * A page path ("web1/modules/x/index.html#/y") as a file URL of the copy under the files
     * directory (pbres/web1 is the updated copy, pbres/web0 the bundled one); full URLs are kept.
     */
    public String getValidUrl(String url) {
        if (url == null || url.contains("://")) {
            return url;
        }
        String path = url;
        String anchor = "";
        int hash = path.indexOf('#');
        if (hash >= 0) {
            anchor = path.substring(hash);
            path = path.substring(0, hash);
        }
        File files = PbGlobalData.getInstance().getContext().getFilesDir();
        File updated = new File(files, "pbres/" + path);
        if (!updated.exists() && path.startsWith("web1/")) {
            File bundled = new File(files, "pbres/web0/" + path.substring(5));
            if (bundled.exists()) {
                updated = bundled;
            }
        }
        return "file://" + updated.getAbsolutePath() + anchor;
    }
}
