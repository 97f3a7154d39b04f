// Stand-in for the CFFEX (FM) terminal-information SDK (org.skylark.deepsupervise.UserApi): the
// collection answers at once (prepared, then completed with status 0 and the device's plain
// system data).
package org.skylark.deepsupervise;

import android.content.Context;
import android.os.Build;

public class UserApi {
    private static UserApi instance;

    public interface Listener {
        void onPrepared(int status, String certificate);

        void onCompleted(int status, String sysInfo);
    }

    public static synchronized UserApi getInstance(Context context) {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    public void cffexit_staticGetSystemInfo(Listener listener) {
        listener.onPrepared(0, "");
        listener.onCompleted(0, "Android " + Build.VERSION.RELEASE + "|" + Build.MODEL);
    }
}
