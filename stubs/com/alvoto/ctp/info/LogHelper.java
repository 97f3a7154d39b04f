// Stand-in for the CTP terminal-info SDK's logger (com.alvoto.ctp.info.LogHelper): writes to the
// Android log.
package com.alvoto.ctp.info;

public class LogHelper {
    public static final LogHelper logger = new LogHelper();

    public void log(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
