package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Header half of the option T-quote: moved only by the body scrollers, it takes no touches of
 * its own.
 */
public class PbTHScrollViewNoDispatch extends PbTHScrollView {

    public PbTHScrollViewNoDispatch(Context context) {
        this(context, null);
    }

    public PbTHScrollViewNoDispatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
