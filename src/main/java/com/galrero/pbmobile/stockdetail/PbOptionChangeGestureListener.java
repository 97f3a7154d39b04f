/*
 * A gesture listener that turns a mainly vertical fling into a contract switch through the
 * VerticalChange callbacks. onFling checks, in this order: that a listener is set and the fling
 * passes isVerticalFling, that the start point is outside every disabled rect, and that the
 * listener allows switching now. Only then does it call onUp for an upward fling or onDown
 * otherwise, and it returns true to consume the gesture.
 */
package com.galrero.pbmobile.stockdetail;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 详情页上下滑动切换合约：竖直方向为主的快速滑动，向上切到下一个合约，向下切到上一个合约
 */
public class PbOptionChangeGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The distance threshold is in raw screen pixels and the velocity threshold is in pixels per
     * second.
     */
    private static final float MIN_FLING_DISTANCE = 120;
    private static final float MIN_FLING_VELOCITY = 200;

    public interface VerticalChange {
        void onUp();

        void onDown();

        boolean enableVerticalChange();

        /**
         * 不响应切换的区域，可为null
         */
        Rect[] getDisableVerticalChangeRect();
    }

    private VerticalChange verticalChange;

    public void setVerticalChangeListener(VerticalChange verticalChange) {
        this.verticalChange = verticalChange;
    }

    /**
     * 竖直位移大于水平位移的滑动
     */
    public static boolean isVerticalScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only the magnitudes are compared, and e1 and e2 are unused. For example, distanceX 10
        // with distanceY -30 counts as vertical.
        return Math.abs(distanceY) > Math.abs(distanceX);
    }

    public static boolean isVerticalFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Android can pass a null start event to onFling, so this returns false instead of
        // throwing.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getRawX() - e1.getRawX();
        float dy = e2.getRawY() - e1.getRawY();
        // Example: dy -150, dx 40 and velocityY -900 pass, because 150 > 40, 150 > 120 and 900 >
        // 200. A dy of 100 fails the distance test.
        return Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > MIN_FLING_DISTANCE && Math.abs(velocityY) > MIN_FLING_VELOCITY;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (verticalChange == null || !isVerticalFling(e1, e2, velocityX, velocityY)) {
            return false;
        }
        Rect[] disabled = verticalChange.getDisableVerticalChangeRect();
        if (disabled != null) {
            for (Rect rect : disabled) {
                // Each rect is tested against the fling's start point in the same raw screen
                // coordinates used above. A null rect is skipped.
                if (rect != null && rect.contains((int) e1.getRawX(), (int) e1.getRawY())) {
                    return false;
                }
            }
        }
        // This check runs after the rects, so enableVerticalChange is asked only about flings that
        // would otherwise switch.
        if (!verticalChange.enableVerticalChange()) {
            return false;
        }
        // Screen y grows downward, so a smaller end y means an upward fling.
        if (e2.getRawY() < e1.getRawY()) {
            verticalChange.onUp();
        } else {
            verticalChange.onDown();
        }
        return true;
    }
}
