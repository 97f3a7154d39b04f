package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * One half of the option T-quote's horizontal scroller. The call half rests scrolled to its
 * right end (leftToRight false), the put half at its left end; sleftouched tells whether the
 * user is dragging this half, so that only the dragged half moves the others.
 */
public class PbTHScrollView extends PbHScrollView {
    public boolean sleftouched = false;
    protected boolean mLeftToRight = true;
    protected int mContentWidth = 0;
    protected PbTHScrollView mRelatedScrollView;
    /**
     * The list's head row, scrolled along with this view when set.
     */
    public android.view.View mListHead;

    public PbTHScrollView(Context context) {
        this(context, null);
    }

    public PbTHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRelatedScrollView(PbTHScrollView related) {
        mRelatedScrollView = related;
    }

    public void setLeftToRight(boolean leftToRight) {
        mLeftToRight = leftToRight;
    }

    /**
     * @param width the width of the scrolled content, used for the right-end rest position
     */
    public void setWidth(int width) {
        mContentWidth = width;
    }

    private int getDefaultX() {
        if (mLeftToRight) {
            return 0;
        }
        int content = mContentWidth;
        if (getChildCount() > 0 && getChildAt(0).getWidth() > 0) {
            content = getChildAt(0).getWidth();
        }
        return Math.max(0, content - getWidth());
    }

    public void resetToDefaultPos() {
        scrollTo(getDefaultX(), 0);
    }

    public void resetToDefaultPosWithDelay(int delayMillis) {
        postDelayed(this::resetToDefaultPos, delayMillis);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListHead != null && mListHead.getScrollX() != l) {
            mListHead.scrollTo(l, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                sleftouched = true;
                if (mRelatedScrollView != null) {
                    mRelatedScrollView.sleftouched = false;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
