package com.galrero.pbmobile.settings;

/**
 * Indicator settings of the K-line chart.
 */
public class PbIndicatorSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "指标设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_INDICATOR_SHOW_PARAMS", "显示指标参数", true}};
    }
}
