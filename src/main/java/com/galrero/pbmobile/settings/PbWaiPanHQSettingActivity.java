package com.galrero.pbmobile.settings;

/**
 * Outer-market quote settings.
 */
public class PbWaiPanHQSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "外盘行情设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_WP_HQ_DELAY", "使用延时行情", false}};
    }
}
