// Stand-in for the vendor SDK class com.qualerex.tool.CRLog (not available); written from its callers in this app.
package com.qualerex.tool;

import android.util.Log;

public class CRLog {
    private static final String TAG = "CRLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
