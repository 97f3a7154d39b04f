package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.function.IntConsumer;

/**
 * The plain form of the quote and chart setting pages: a title and a list of switches, each
 * kept under its key in the app's "MySettingConfig" preferences.
 */
public abstract class PbSimpleSettingActivity extends Activity {

    static final String PREF_NAME = "MySettingConfig";

    /** The title, then the page's rows. */
    private LinearLayout page;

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
        LinearLayout root = page = PbDisplayUtils.titledPage(this, getSettingTitle());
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

    /**
     * A choice of one among the labels under the switches: the one at index checked is on, and
     * a tap hands the index of the one tapped to onChoice.
     */
    protected RadioGroup addChoices(String[] labels, int checked, IntConsumer onChoice) {
        RadioGroup choices = new RadioGroup(this);
        for (int i = 0; i < labels.length; i++) {
            RadioButton choice = new RadioButton(this);
            choice.setId(i + 1);
            choice.setText(labels[i]);
            choices.addView(choice);
        }
        choices.check(checked + 1);
        choices.setOnCheckedChangeListener((group, checkedId) -> onChoice.accept(checkedId - 1));
        page.addView(choices);
        return choices;
    }

    /** The page scrolls, for rows that outgrow the screen. */
    protected void scrollRows() {
        ((ViewGroup) page.getParent()).removeView(page);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
