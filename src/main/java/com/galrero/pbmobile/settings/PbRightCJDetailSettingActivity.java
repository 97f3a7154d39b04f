package com.galrero.pbmobile.settings;

/**
 * Whether the trade ticks show on the right of the trend chart.
 */
public class PbRightCJDetailSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "成交明细设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_RIGHT_CJ_DETAIL", "右侧显示成交明细", true}};
    }
}
