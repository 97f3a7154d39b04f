// Stand-in for the vendor SDK class com.hundsun.base.HsSysInfoUtils (not available); written from its callers in this app.
package com.hundsun.base;

public class HsSysInfoUtils {
    private static HsSysInfoUtils instance;

    public static synchronized HsSysInfoUtils getInstance() {
        if (instance == null) {
            instance = new HsSysInfoUtils();
        }
        return instance;
    }
}
