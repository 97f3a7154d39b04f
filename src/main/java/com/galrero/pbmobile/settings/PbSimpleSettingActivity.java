package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * The plain form of the quote and chart setting pages: a title and a list of switches, each
 * kept under its key in the app's "MySettingConfig" preferences.
 */
public abstract class PbSimpleSettingActivity extends Activity {

    static final String PREF_NAME = "MySettingConfig";

    protected abstract String getSettingTitle();

    /**
     * Pairs of key and label, with the default of each switch.
     */
    protected abstract Object[][] getSwitches();

    /** The store that the readers' PbPreferenceEngine reads (the kit's context). */
    static SharedPreferences prefs() {
        return PbGlobalData.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, getSettingTitle());
        for (Object[] sw : getSwitches()) {
            final String key = (String) sw[0];
            CheckBox box = new CheckBox(this);
            box.setText((String) sw[1]);
            box.setChecked(prefs().getBoolean(key, (Boolean) sw[2]));
            box.setOnCheckedChangeListener((v, checked) -> prefs().edit().putBoolean(key, checked).apply());
            root.addView(box);
        }
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
