package com.galrero.pbmobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * The small floating window the app may show over other apps. HideFloat removes it when the main
 * page closes.
 */
public class PbFloatService extends Service {

    private static View floatView;
    private static WindowManager windowManager;

    public static void HideFloat() {
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
