/*
 * Vertical ScrollView that only passes its two constructors through, adding no behaviour, so it
 * scrolls and lays out exactly as a plain ScrollView.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroller around the option T-quote's lists.
 */
public class PbPbPullableScrollView extends ScrollView {

    public PbPbPullableScrollView(Context context) {
        super(context);
    }

    public PbPbPullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
