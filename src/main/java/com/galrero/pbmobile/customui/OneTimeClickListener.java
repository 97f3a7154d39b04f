package com.galrero.pbmobile.customui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on one click and drops the repeats of a quick double tap.
 */
public class OneTimeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MILLIS = 1000;

    private final View.OnClickListener mListener;
    private long mLastClickTime = -MIN_INTERVAL_MILLIS;

    public OneTimeClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL_MILLIS) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
