/*
 * Base for lines fixed by two points. It needs two steps and supplies the ray extension used to
 * stretch such lines to the drawing area.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.line.PbPoint;

/**
 * 两点确定的线的公共计算：把过两点的直线裁到区域边界
 */
abstract class PbTwoPointLine extends PbLineItem {

    PbTwoPointLine(int lineType) {
        super(lineType);
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }

    /**
     * 从p1出发经过p2方向延伸到区域边界的点
     */
    static float[] extendToRect(PbPoint p1, PbPoint p2, Rect rect) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        // Identical points return p2, which avoids dividing by zero below.
        if (dx == 0 && dy == 0) {
            return new float[]{p2.x, p2.y};
        }
        // t is the smallest parameter at which the ray from p1 meets a rectangle side. For
        // example, p1 (0,0), p2 (10,5), right 100 and bottom 200 give t = min(10, 40) = 10, so the
        // end is (100,50).
        float t = Float.MAX_VALUE;
        if (dx > 0) {
            t = Math.min(t, (rect.right - p1.x) / dx);
        } else if (dx < 0) {
            t = Math.min(t, (rect.left - p1.x) / dx);
        }
        if (dy > 0) {
            t = Math.min(t, (rect.bottom - p1.y) / dy);
        } else if (dy < 0) {
            t = Math.min(t, (rect.top - p1.y) / dy);
        }
        // Clamping t to 1 keeps the end no nearer than p2, even when p2 lies outside the
        // rectangle.
        if (t < 1) {
            t = 1;
        }
        return new float[]{p1.x + dx * t, p1.y + dy * t};
    }
}
