package com.galrero.pbmobile;

import android.app.Application;
import android.content.Intent;

/**
 * The galrero part's application state. APP_STATUS is 1 once startup has run in this process;
 * a page opened before that (after the process was killed) sends the app back to startup.
 * When the host's manifest names another Application, getInstance() gives that one.
 */
public class PbMobileApplication extends Application {

    public static int APP_STATUS = -1;
    public static boolean mIsForBrowser = false;

    private static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Application getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sInstance;
    }

    public static boolean isAppNormal() {
        return APP_STATUS == 1;
    }

    /**
     * Starts the app again from its startup page, in a fresh task.
     */
    public static void reInitApp() {
        Application app = getInstance();
        Intent intent = new Intent();
        intent.setClassName(app, "com.galrero.pbmobile.startup.PbStartupActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }
}
