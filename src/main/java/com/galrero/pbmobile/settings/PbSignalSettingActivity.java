package com.galrero.pbmobile.settings;

/**
 * Technical signals on the K-line: on or off overall, per breed and per cycle.
 */
public class PbSignalSettingActivity extends PbSimpleSettingActivity {

    public static boolean getShowTechSignalSetting() {
        return prefs().getBoolean("PREF_KEY_SHOW_TECH_SIGNAL", true);
    }

    public static boolean getSingleBreedSetting(String breed) {
        return prefs().getBoolean("PREF_KEY_TECH_SIGNAL_BREED_" + breed, true);
    }

    public static boolean getSingleCycleSetting(String cycle) {
        return prefs().getBoolean("PREF_KEY_TECH_SIGNAL_CYCLE_" + cycle, true);
    }

    @Override
    protected String getSettingTitle() {
        return "技术信号设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_SHOW_TECH_SIGNAL", "显示技术信号", true}};
    }
}
