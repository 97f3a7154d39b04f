/*
 * Lays out a title beside a two-button radio group, all built in code, with the title taken from
 * the pbMenuTitle attribute. A user's pick stores value0 or value1 under the preference name and
 * key when both are set, and then tells the listener the index. Selections made in code go through
 * setSelection, which raises settingSelection so the group callback skips both steps. A theme
 * change recolours the title and both buttons.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Drawer entry with a choice of two, optionally bound to an int preference: the first button
 * stores value0 and the second value1. The listener hears the chosen index.
 */
public class PbHqDrawerMenuItemSwitch extends LinearLayout implements PbOnThemeChangedListener {

    public interface OnRadioButtonCheckedListener {
        void onChecked(int index);
    }

    private final TextView titleView;
    private final RadioButton firstButton;
    private final RadioButton secondButton;
    private String prefName;
    private String prefKey;
    private int value0;
    private int value1;
    private OnRadioButtonCheckedListener checkedListener;
    /**
     * True only while setSelection checks a button. Without it, restoring a stored value would
     * write that value back to the preferences and notify the listener.
     */
    private boolean settingSelection = false;

    public PbHqDrawerMenuItemSwitch(Context context) {
        this(context, null);
    }

    public PbHqDrawerMenuItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        firstButton = new RadioButton(context);
        secondButton = new RadioButton(context);
        group.addView(firstButton);
        group.addView(secondButton);
        addView(group, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        titleView.setText(ta.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle));
        ta.recycle();
        // RadioGroup calls this for every change, including those made by setChecked in code.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (settingSelection) {
                return;
            }
            // Any id other than the second button's maps to index 0, including the -1 the group
            // reports when it is cleared.
            int index = checkedId == secondButton.getId() ? 1 : 0;
            if (prefName != null && prefKey != null) {
                // With value0 = 5 and value1 = 10, tapping the second button stores 10.
                PbPreferenceEngine.getInstance().saveInt(prefName, prefKey, index == 0 ? value0 : value1);
            }
            if (checkedListener != null) {
                checkedListener.onChecked(index);
            }
        });
        onThemeChanged();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setButtonText(String first, String second) {
        firstButton.setText(first);
        secondButton.setText(second);
    }

    /**
     * Shows the stored value (defValue when unset) without telling the listener.
     */
    public void setPrefAttrs(String prefName, String prefKey, int value0, int value1, int defValue) {
        this.prefName = prefName;
        this.prefKey = prefKey;
        this.value0 = value0;
        this.value1 = value1;
        int stored = PbPreferenceEngine.getInstance().getInt(prefName, prefKey, defValue);
        // Any stored value other than value1 selects the first button: with value0 = 5, value1 =
        // 10 and a stored 7, button 0 is shown.
        setSelection(stored == value1 ? 1 : 0);
    }

    /**
     * Checks button 0 or 1 without telling the listener.
     */
    public void setSelection(int index) {
        // The flag is raised only around setChecked, which runs the group callback immediately, so
        // the callback sees it set. Any index other than 1 checks the first button.
        settingSelection = true;
        (index == 1 ? secondButton : firstButton).setChecked(true);
        settingSelection = false;
    }

    public void setOnRadioButtonCheckedListener(OnRadioButtonCheckedListener listener) {
        checkedListener = listener;
    }

    @Override
    public void onThemeChanged() {
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        firstButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        secondButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
    }
}
