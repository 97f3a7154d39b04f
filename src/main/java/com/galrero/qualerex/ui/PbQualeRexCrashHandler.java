package com.galrero.qualerex.ui;

import com.galrero.commutils.fileutils.PbLog;

/**
 * Keeps a crash on the video thread from ending the app: the error is logged.
 */
public class PbQualeRexCrashHandler {
    public static void initThreadCrashHandler(boolean catchAll) {
        final Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            PbLog.e("PbQualeRexCrashHandler", t.getName() + ": " + e);
            if (!catchAll && previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }
}
