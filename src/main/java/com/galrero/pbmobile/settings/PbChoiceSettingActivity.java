package com.galrero.pbmobile.settings;

/**
 * Choice settings of the detail page.
 */
public class PbChoiceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "选择设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_CHOICE_SETTING", "启用", true}};
    }
}
