package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.galrero.pbmobile.customui.menu.PbMenuItemText;

/**
 * Drawer entry that opens a setting page: a titled row showing the current option on its right.
 */
public class PbHqDrawerMenuItemText extends PbMenuItemText {

    public PbHqDrawerMenuItemText(Context context) {
        super(context);
    }

    public PbHqDrawerMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptionText(String option) {
        setContentText(option);
    }
}
