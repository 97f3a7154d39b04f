package com.galrero.h5browser.engine.impl;

import android.os.Bundle;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.PbKitMain;

/**
 * Helpers of the H5 bridge.
 */
public class PbH5Utils {
    /**
     * Puts the parameters of one of the app's page links (pageId=900003&url=...&closeBefore=1
     * after the scheme) into the bundle: pageId as an int (-1 when it is missing), the video
     * page's maxTime (ms) as the long it reads, the others as strings.
     */
    public static void putIntoBundle(String url, Bundle bundle) {
        int pageId = -1;
        if (url != null) {
            int colon = url.indexOf(':');
            String query = colon >= 0 ? url.substring(colon + 1) : url;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if ("pageId".equals(key)) {
                    pageId = value.isEmpty() ? -1 : PbSTD.StringToInt(value);
                } else if ("maxTime".equals(key)) {
                    bundle.putLong(key, PbSTD.StringToLong(value));
                } else {
                    bundle.putString(key, value);
                }
            }
        }
        bundle.putInt("pageId", pageId);
    }

    /** The kit module registered under the name, or null. */
    public static Object queryModule(String name) {
        PbModuleObject obj = new PbModuleObject();
        PbKitMain.getInstance().queryModule(name, 0, obj);
        return obj.mModuleObj;
    }
}
