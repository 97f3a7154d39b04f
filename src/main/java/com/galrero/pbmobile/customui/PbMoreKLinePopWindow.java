package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Pop-up of the further K-line cycles of a list page.
 */
public class PbMoreKLinePopWindow extends PopupWindow {

    public PbMoreKLinePopWindow(Context context) {
        super(context);
    }
}
