package com.galrero.pbmobile.settings;

/**
 * Which columns a quote list shows.
 */
public class PbTitleSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "列表标题设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_TITLE_SETTING_DEFAULT", "使用默认列", true}};
    }
}
