package com.galrero.pbmobile.startup;

import com.galrero.pbkit.startup.PbStartupController;

/**
 * Told of each startup step and its progress in percent (PbStartupUIController reports them).
 */
public interface PbStartTaskCallback {
    void onStartupProcess(PbStartupController.STARTUP_ACTION action, PbStartupController.STARTUP_STATE state, int percent);
}
