package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's horizontal list (type tabs of the password page and the like).
 */
public class PbHorizontalListView extends HorizontalListView {

    public PbHorizontalListView(Context context) {
        super(context);
    }

    public PbHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
