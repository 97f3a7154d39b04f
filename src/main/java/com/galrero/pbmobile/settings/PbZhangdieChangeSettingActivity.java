package com.galrero.pbmobile.settings;

/**
 * Which base the change and change percentage of futures and options use: the previous
 * settlement, else the previous close (PbViewTools.getCustomZDPrice reads it).
 */
public class PbZhangdieChangeSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "涨跌幅基准设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_ZHANGDIE_BY_SETTLE", "以昨结算计算涨跌", true}};
    }
}
