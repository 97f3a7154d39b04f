package com.galrero.pbmobile.customui;

/**
 * Gestures of the trend chart handed to its page: a pinch (started or ended, zooming in or
 * out), a double tap and the switch button.
 */
public interface PbOnCallBackListener {

    void pinchGestureCallBack(boolean isStart, boolean isZoomIn);

    void callbackDoubleClick();

    void callbackSwitchClick();
}
