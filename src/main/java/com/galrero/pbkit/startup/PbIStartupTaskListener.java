/*
 * Receives a startup task's progress, with its step and state, and then its success or failure and
 * its end.
 */
package com.galrero.pbkit.startup;

/**
 * Progress and end of a startup task.
 */
public interface PbIStartupTaskListener {
    void onProcess(PbStartupController.STARTUP_ACTION action, PbStartupController.STARTUP_STATE state, int progress);

    void onFinish(PbStartupController.STARTUP_ACTION action);

    void onSuccess(PbStartupController.STARTUP_ACTION action);

    void onFailure(PbStartupController.STARTUP_ACTION action, int errorCode, String errorMsg);
}
