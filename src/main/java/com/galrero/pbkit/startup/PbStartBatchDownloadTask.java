/*
 * A startup task that asks the config-center helper to download the native data batch, and ends
 * when the ready callback arrives.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Startup task: downloads the native resource batch and reports PB_BATCH_DOWNLOAD when done.
 */
public class PbStartBatchDownloadTask extends PbTask {
    private final PbIStartupTaskListener listener;

    public PbStartBatchDownloadTask(String id, PbIStartupTaskListener listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public void run() {
        PbConfigCenterUtils.getInstance(PbGlobalData.getInstance().getContext()).batDownloadNativeData(new PbConfigCenterUtils.OnBatNativeCallback() {
            @Override
            public void onBatNativeReady() {
                if (listener != null) {
                    listener.onSuccess(PbStartupController.STARTUP_ACTION.PB_BATCH_DOWNLOAD);
                    listener.onFinish(PbStartupController.STARTUP_ACTION.PB_BATCH_DOWNLOAD);
                }
                // finish() runs even with no listener, so tasks waiting on this one still start;
                // the listener hears success, then finish, before that.
                finish();
            }
        });
    }
}
