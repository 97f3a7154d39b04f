package com.galrero.pbkit.upgrade;

/**
 * Upgrade progress: onStart, then states 1002-1009 for the steps, 1010-1012 for the dialogs
 * and 1001 at the end.
 */
public interface PbIUpgradeStateListener {
    void onStart();

    void onUpgradeStateChanged(int state, String msg, PbUpgradeManager.PbUpdateInfo updateInfo, boolean force, int currentData);
}
