package com.galrero.pbmobile.sdk;

/**
 * Told when the app exits (PbActivityStack.AppExit), so a host can clean up.
 */
public interface PbOnAppExitCallback {
    void onAppExit();
}
