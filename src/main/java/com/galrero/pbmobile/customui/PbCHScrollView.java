package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.galrero.pbmobile.home.PbOnHScrollListener;

/**
 * Horizontal scroller of a quote list's right-hand columns. The one the user touches becomes the
 * listener's touched view, and its scroll is handed to the listener, which moves the header and
 * the other rows to match.
 */
public class PbCHScrollView extends HorizontalScrollView {
    protected PbOnHScrollListener mHScrollListener;

    public PbCHScrollView(Context context) {
        this(context, null);
    }

    public PbCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setHScrollListener(PbOnHScrollListener listener) {
        mHScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHScrollListener != null) {
            mHScrollListener.setTouchedView(this);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHScrollListener != null && mHScrollListener.getTouchView() == this) {
            mHScrollListener.onHScrollChanged(l, t, oldl, oldt);
        }
    }
}
