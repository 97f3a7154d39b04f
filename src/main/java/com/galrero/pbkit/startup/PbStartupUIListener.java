/*
 * Callbacks the startup controller makes to the startup screen: progress, dialogs, the end of each
 * task and the end of startup.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.upgrade.PbUpgradeManager;

/**
 * The startup screen's side of PbStartupController.
 */
public interface PbStartupUIListener {
    void init(PbStartupController startupController);

    void onStartupProcess(PbStartupController.STARTUP_ACTION action, PbStartupController.STARTUP_STATE state, int progress);

    void showDialog(PbStartupController.Dialog dialog, String message, PbUpgradeManager.PbUpdateInfo info, boolean force, int updateKey);

    void onTaskFinish(String taskId);

    void onStartupFinish();

    /**
     * The last three methods have empty defaults, so a screen has to implement only the first
     * five.
     */
    default void dismissDialog(PbStartupController.Dialog dialog) {
    }

    default void onFailure(PbStartupController.STARTUP_ACTION action, int failureId, String errorMsg) {
    }

    default void showMainScreen() {
    }
}
