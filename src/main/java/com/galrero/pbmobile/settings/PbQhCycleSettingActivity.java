package com.galrero.pbmobile.settings;

/**
 * The K-line cycles offered for one market (extra "market": QH, GJS, WP, ...).
 */
public class PbQhCycleSettingActivity extends PbSimpleSettingActivity {

    public static void startActForResult(android.app.Activity activity, String market, int requestCode) {
        android.content.Intent intent = new android.content.Intent(activity, PbQhCycleSettingActivity.class);
        intent.putExtra("market", market);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getSettingTitle() {
        return "周期设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{{"PREF_KEY_CYCLE_SHOW_MORE", "显示更多周期", true}};
    }
}
