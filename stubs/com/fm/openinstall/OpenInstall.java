// Stand-in for the install-attribution SDK (not available here; no server is reached).
// An install here was attributed to no channel, so getInstall answers with empty data; reports go nowhere.
package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void getInstall(AppInstallAdapter adapter) {
        adapter.onInstall(new AppData("", ""));
    }

    public static void reportEffectPoint(String pointId, long pointValue) {
    }

    public static void reportRegister() {
    }
}
