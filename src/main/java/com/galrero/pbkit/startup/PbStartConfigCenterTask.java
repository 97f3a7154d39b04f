/*
 * A startup task that requests the config center and ends when the ready callback arrives.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Startup task: fetches the config center and reports PB_CONFIG_CENTER when it is done.
 */
public class PbStartConfigCenterTask extends PbTask {
    private final PbIStartupTaskListener listener;

    public PbStartConfigCenterTask(String id, PbIStartupTaskListener listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public void run() {
        PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).requestConfigCenter(new PbConfigCenterUtils.OnConfigCenterCallback() {
            @Override
            public void onConfigCenterReady() {
                if (listener != null) {
                    listener.onSuccess(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER);
                    listener.onFinish(PbStartupController.STARTUP_ACTION.PB_CONFIG_CENTER);
                }
                // finish() runs even with no listener, so tasks waiting on this one still start;
                // the listener hears success, then finish, before that.
                finish();
            }
        });
    }
}
