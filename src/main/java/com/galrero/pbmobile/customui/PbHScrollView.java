/*
 * Horizontal scroll view, with its scrollbar hidden, that forwards every onScrollChanged step to
 * each registered listener in order of registration.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Horizontal scroll view that reports each scroll step to its listeners.
 */
public class PbHScrollView extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private final ArrayList<OnScrollChangedListener> mScrollListeners = new ArrayList<>();

    public PbHScrollView(Context context) {
        this(context, null);
    }

    public PbHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // step.
        if (listener != null && !mScrollListeners.contains(listener)) {
            mScrollListeners.add(listener);
        }
    }

    public void removeAllOnScrollChangedListener() {
        mScrollListeners.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterates over a copy, so a listener may register others or clear the list during its
        // callback without breaking the loop.
        for (OnScrollChangedListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
