package com.galrero.pbkit.startup;

import com.galrero.pbkit.startup.task.PbTask;
import com.galrero.pbkit.upgrade.PbHomePageConfigUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Startup task: asks for the H5 home page decoration; nothing waits for its answer.
 */
public class PbStartHomeDecorateTask extends PbTask {
    public PbStartHomeDecorateTask(String id) {
        super(id);
    }

    @Override
    public void run() {
        PbHomePageConfigUtils.getInstance(PbGlobalData.getInstance().getContext()).requestH5HomepageConfig();
        finish();
    }
}
