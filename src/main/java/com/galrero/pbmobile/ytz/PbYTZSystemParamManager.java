package com.galrero.pbmobile.ytz;

import com.galrero.pbmobile.register.PbRegisterManager;

/**
 * State of the cloud message (YTZ) service. The push service itself is not part of this build:
 * the service counts as ready once the user is signed in, and it has no unread messages.
 */
public class PbYTZSystemParamManager {

    private static PbYTZSystemParamManager instance;
    private boolean configLoaded = false;

    public static synchronized PbYTZSystemParamManager getInstance() {
        if (instance == null) {
            instance = new PbYTZSystemParamManager();
        }
        return instance;
    }

    public void reloadConfig() {
        configLoaded = true;
    }

    /** Registers the device for pushes (no push channel in this build). */
    public void registerXg() {
    }

    /** Checks the service when the app comes back to the foreground. */
    public void checkActive() {
        if (!configLoaded) {
            reloadConfig();
        }
    }

    /**
     * 1 when the service can be used (config loaded and a signed-in user), else 0.
     */
    public int IsServiceReady() {
        return configLoaded && !PbRegisterManager.getInstance().isVisitorWithoutToken() ? 1 : 0;
    }

    public int GetUnReadMsgCount() {
        return 0;
    }
}
