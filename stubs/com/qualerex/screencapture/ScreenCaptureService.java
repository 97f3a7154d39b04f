// Stand-in for the video SDK's foreground service kept while the screen is shared.
package com.qualerex.screencapture;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenCaptureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
