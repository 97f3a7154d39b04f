/*
 * Builds a horizontal row in code: a title that takes the spare width, a small red guide spot and
 * a check box. Two preference pairs drive it. setPrefAttrs sets the switch state, and
 * setGuidePrefAttrs sets whether the spot shows. A user tap goes through onToggled, which writes
 * the switch preference, clears the guide spot for good and only then calls the listener. Setting
 * the state in code through setPrefAttrs fires none of this.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Drawer entry with an on/off switch bound to a boolean preference: the switch shows the stored
 * value, and a tap stores the new value before the listener hears it.
 */
public class PbHqDrawerMenuItemToggle extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * Receives the new state after it has been stored, so reading the bound preference inside
     * onChecked gives the same value when setPrefAttrs has bound one.
     */
    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    private final TextView titleView;
    private final View redSpotView;
    private final CheckBox switchView;
    /**
     * Null until setPrefAttrs. While either is null, a tap changes only the switch and the
     * listener still hears it, but nothing is stored.
     */
    private String prefName;
    private String prefKey;
    /**
     * Null until setGuidePrefAttrs. While either is null, clearing the spot only hides it and
     * stores no flag.
     */
    private String guidePrefName;
    private String guidePrefKey;
    private OnCheckedListener checkedListener;

    public PbHqDrawerMenuItemToggle(Context context) {
        this(context, null);
    }

    public PbHqDrawerMenuItemToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Twelve density-independent pixels in device pixels, used for the padding and halved for
        // the spot: at density 2.0 that is 24 px of padding and a 12 px square spot.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        redSpotView = new View(context);
        redSpotView.setBackgroundColor(0xFFE53935);
        redSpotView.setVisibility(GONE);
        addView(redSpotView, new LayoutParams(pad / 2, pad / 2));
        switchView = new CheckBox(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The title comes from the layout attribute. The typed array is recycled as soon as it has
        // been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        titleView.setText(ta.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle));
        ta.recycle();
        // A click listener, not a checked-change listener: it fires only on user taps, and by then
        // the check box has already flipped, so isChecked gives the new state. The setChecked call
        // in setPrefAttrs therefore stores nothing and notifies no one.
        switchView.setOnClickListener(v -> onToggled(switchView.isChecked()));
        // Applies the theme colour once at creation. Later calls recolour only the title.
        onThemeChanged();
    }

    private void onToggled(boolean checked) {
        if (prefName != null && prefKey != null) {
            PbPreferenceEngine.getInstance().saveBoolean(prefName, prefKey, checked);
        }
        // Every toggle counts as having seen the guide.
        setGuideShowed();
        if (checkedListener != null) {
            checkedListener.onChecked(checked);
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Binds the switch to prefName/prefKey; defValue is shown while nothing is stored.
     */
    public void setPrefAttrs(String prefName, String prefKey, boolean defValue) {
        this.prefName = prefName;
        this.prefKey = prefKey;
        switchView.setChecked(PbPreferenceEngine.getInstance().getBoolean(prefName, prefKey, defValue));
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        checkedListener = listener;
    }

    /**
     * The red spot shows while the stored flag is false (defState when unset).
     */
    public void setGuidePrefAttrs(String prefName, String prefKey, boolean defState) {
        guidePrefName = prefName;
        guidePrefKey = prefKey;
        // A stored true means the guide was seen, so the spot stays hidden. For example, defState
        // false with nothing stored shows the spot.
        boolean showed = PbPreferenceEngine.getInstance().getBoolean(prefName, prefKey, defState);
        redSpotView.setVisibility(showed ? GONE : VISIBLE);
    }

    public void setGuideShowed() {
        // Returns at once when the spot is already hidden, so the flag is written only while a
        // spot is shown. It is never written when setGuidePrefAttrs was not called, because the
        // spot starts GONE.
        if (redSpotView.getVisibility() != VISIBLE) {
            return;
        }
        redSpotView.setVisibility(GONE);
        if (guidePrefName != null && guidePrefKey != null) {
            // Storing true makes the next setGuidePrefAttrs with these keys keep the spot hidden.
            PbPreferenceEngine.getInstance().saveBoolean(guidePrefName, guidePrefKey, true);
        }
    }

    @Override
    public void onThemeChanged() {
        titleView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
    }
}
