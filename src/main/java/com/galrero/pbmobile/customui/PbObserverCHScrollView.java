/*
 * Horizontal scroller that reports its scroll type and its edges to one listener. A touch move
 * sets TOUCH_SCROLL. Lifting or cancelling sets FLING and starts a check every 50 ms that compares
 * the scroll position with the last one; once the position stays the same, it reports IDLE and a
 * stop. Each scroll change also reports whether the view is at the left edge, at the right edge or
 * between them.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Column scroller that also tells whether it is being dragged, flung or idle, when it stops,
 * and when it reaches either edge.
 */
public class PbObserverCHScrollView extends PbCHScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType);

        void onScrollStoped();

        void onScrollToLeftEdge();

        void onScrollToRightEdge();

        void onScrollToMiddle();
    }

    private static final int IDLE_CHECK_MILLIS = 50;

    private ScrollViewListener mScrollViewListener;
    private ScrollType mScrollType = ScrollType.IDLE;
    /**
     * -1 means no position has been recorded yet; every finger lift sets it from getScrollX before
     * the check starts.
     */
    private int mLastCheckedX = -1;

    private final Runnable mIdleCheck = new Runnable() {
        @Override
        public void run() {
            // An unchanged position over one interval means the fling has ended; otherwise the new
            // position is stored and the check runs again.
            if (getScrollX() == mLastCheckedX) {
                setScrollType(ScrollType.IDLE);
                if (mScrollViewListener != null) {
                    mScrollViewListener.onScrollStoped();
                }
            } else {
                mLastCheckedX = getScrollX();
                postDelayed(this, IDLE_CHECK_MILLIS);
            }
        }
    };

    public PbObserverCHScrollView(Context context) {
        this(context, null);
    }

    public PbObserverCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollStopListner(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    private void setScrollType(ScrollType type) {
        // Only a real change of type reaches the listener, so a stream of moves reports
        // TOUCH_SCROLL once.
        if (mScrollType != type) {
            mScrollType = type;
            if (mScrollViewListener != null) {
                mScrollViewListener.onScrollChanged(type);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A new drag cancels any pending idle check, so no stop is reported in the middle
                // of a drag.
                removeCallbacks(mIdleCheck);
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollType(ScrollType.FLING);
                mLastCheckedX = getScrollX();
                // Removing before posting keeps at most one check queued, even after repeated
                // lifts.
                removeCallbacks(mIdleCheck);
                postDelayed(mIdleCheck, IDLE_CHECK_MILLIS);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener == null) {
            return;
        }
        // One of the three calls is made on every scroll change, repeats included. The left edge
        // is x 0 or less; the right edge is reached when the visible right side meets the child's
        // width. For example, a 300 px view over a 900 px child is at the right edge from x 600.
        if (l <= 0) {
            mScrollViewListener.onScrollToLeftEdge();
        } else if (getChildCount() > 0 && l + getWidth() >= getChildAt(0).getWidth()) {
            mScrollViewListener.onScrollToRightEdge();
        } else {
            mScrollViewListener.onScrollToMiddle();
        }
    }
}
