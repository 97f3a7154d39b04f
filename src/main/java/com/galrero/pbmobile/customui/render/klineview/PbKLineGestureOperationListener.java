/*
 * Callback contract for K-line gestures: loading more data, switching orientation, a data-end
 * check and double taps.
 */
package com.galrero.pbmobile.customui.render.klineview;

/**
 * K线手势：滑到最左要更多数据、切横屏、双击
 */
public interface PbKLineGestureOperationListener {
    void requestMore();

    void switchToLandScape();

    boolean isDataEnd();

    void doubleClick();
}
