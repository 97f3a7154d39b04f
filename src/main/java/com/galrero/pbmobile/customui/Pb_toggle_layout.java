package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.galrero.pbmobile.customui.hqmenu.PbHqDrawerMenuItemToggle;

/**
 * Setting row with an on/off switch bound to a boolean preference (the drawer toggle in a
 * settings page).
 */
public class Pb_toggle_layout extends PbHqDrawerMenuItemToggle {

    public Pb_toggle_layout(Context context) {
        super(context);
    }

    public Pb_toggle_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuidePrefShowed() {
        setGuideShowed();
    }
}
