package com.galrero.pbmobile.home;

import android.widget.LinearLayout;

import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * Widths of a quote list's header: the name column, the font switch and the right-hand items.
 */
public interface PbHQHeadAttrListener {
    int getSwitchFontViewWidth(int total_width);

    int getHeadWidth(int total_width);

    int getRightHeadItemsWidth(int total_width);

    void resetRightHeadItemsLayout(ArrayList<PbMyTitleSetting> title_items, LinearLayout head_container);
}
