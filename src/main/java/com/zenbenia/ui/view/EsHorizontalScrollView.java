/*
 * A HorizontalScrollView that passes each onScrollChanged, with its new and old offsets, to one
 * listener of its own interface, so a caller can copy the position to other scroll views.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll position, so that rows can scroll together.
 */
public class EsHorizontalScrollView extends HorizontalScrollView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public EsHorizontalScrollView(Context context) {
        super(context);
    }

    public EsHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only one listener is kept: setting another replaces it, and null stops the callbacks.
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    /**
     * The listener receives only the offsets, not the view, so a listener shared by several scroll
     * views cannot tell which one moved.
     */
    public interface OnScrollChangeListener {
        void onScrollChange(int x, int y, int oldX, int oldY);
    }
}
