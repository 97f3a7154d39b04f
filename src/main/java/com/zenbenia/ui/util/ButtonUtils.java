package com.zenbenia.ui.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards against repeated taps and too frequent list refreshes.
 */
public final class ButtonUtils {

    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static final long REFRESH_INTERVAL = 1000;

    private static long sLastClickTime;
    private static int sLastClickId = -1;
    private static final Map<Integer, Long> sLastRefreshTime = new HashMap<>();

    private ButtonUtils() {
    }

    /**
     * True when the same view was tapped again within half a second.
     */
    public static synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.uptimeMillis();
        boolean fast = viewId == sLastClickId && now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        sLastClickId = viewId;
        return fast;
    }

    /**
     * True when the list of this tab was refreshed less than a second ago; the caller then redraws it once,
     * delayed, instead of at every update.
     */
    public static synchronized boolean isFastRefresh(int tabIndex) {
        long now = SystemClock.uptimeMillis();
        Long last = sLastRefreshTime.get(tabIndex);
        sLastRefreshTime.put(tabIndex, now);
        return last != null && now - last < REFRESH_INTERVAL;
    }
}
