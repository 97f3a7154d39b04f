package com.galrero.pbmobile.settings;

import android.os.Bundle;

import com.galrero.pbmobile.utils.PbSettingDataManager;

/**
 * Order of the trade ticks in the column right of the chart (由上至下: the newest at the top;
 * 由下至上: the newest at the bottom), kept by PbSettingDataManager where the column reads it.
 */
public class PbRightCJDetailSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "右侧逐笔成交排序";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[0][];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoices(PbSettingDataManager.sRightCjDetail, PbSettingDataManager.getRightCjDetailIndex(),
                PbSettingDataManager::saveRightCjDetailIndex);
    }
}
