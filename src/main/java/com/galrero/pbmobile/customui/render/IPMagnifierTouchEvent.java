/*
 * Magnifier callbacks used by PbFFView's line-order drag: enter at a point with the source chart,
 * follow the moves, and leave on release.
 */
package com.galrero.pbmobile.customui.render;

import android.graphics.PointF;

/**
 * 放大镜：进入、移动、退出
 */
public interface IPMagnifierTouchEvent {
    void intoMagnifyMode(PointF point, PbFFView sourceView);

    void magnifying(PointF point);

    void quitMagnifyMode(PointF point);
}
