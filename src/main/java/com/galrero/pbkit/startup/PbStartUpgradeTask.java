/*
 * A startup task that starts the upgrade manager with its own listener, passes every state change
 * on to the given listener, and finishes only when state 1001 arrives.
 */
package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbIUpgradeStateListener;
import com.galrero.pbkit.upgrade.PbUpgradeManager;

/**
 * Startup task: runs the upgrade check; it is done when the upgrade reports its end (1001).
 */
public class PbStartUpgradeTask extends PbTask {
    private final PbIUpgradeStateListener listener;

    public PbStartUpgradeTask(String id, PbIUpgradeStateListener listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            // The given listener's onStart is called here, before the upgrade starts; the inner
            // listener's onStart does nothing.
            listener.onStart();
        }
        PbUpgradeManager.getInstance().startUpgrade(new PbIUpgradeStateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpgradeStateChanged(int state, String msg, PbUpgradeManager.PbUpdateInfo updateInfo, boolean force, int currentData) {
                if (listener != null) {
                    listener.onUpgradeStateChanged(state, msg, updateInfo, force, currentData);
                }
                // Other states only pass through and the task stays open, so tasks that come after
                // it keep waiting.
                if (state == 1001) {
                    finish();
                }
            }
        });
    }
}
