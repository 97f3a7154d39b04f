/*
 * Static geometry helpers for drawn lines: plain distance between points, shortest distance from a
 * point to a segment, an even-odd point-in-polygon test, and the mean of a line item's control
 * points. None of them keep state, so they can be called in any order.
 */
package com.galrero.pbmobile.customui.render.line;

import android.graphics.PointF;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.lines.PbSegment;

/**
 * 画线用到的几何计算
 */
public class Distance {

    public static float distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 点到线段的最短距离
     */
    public static float pointToLine(float x, float y, PbSegment segment) {
        float x1 = segment.start.x, y1 = segment.start.y;
        float x2 = segment.end.x, y2 = segment.end.y;
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        // A zero-length segment is a single point, so measure to its start and avoid dividing by
        // zero.
        if (len2 == 0) {
            return (float) Math.hypot(x - x1, y - y1);
        }
        // Project the point onto the segment and clamp t to [0,1] so the nearest point stays on
        // the segment; e.g. segment (0,0)-(10,0) and point (15,3) give t=1.5, clamped to 1, so the
        // distance is to (10,0), hypot(5,3)≈5.83.
        float t = ((x - x1) * dx + (y - y1) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        float px = x1 + t * dx, py = y1 + t * dy;
        return (float) Math.hypot(x - px, y - py);
    }

    /**
     * 点是否在四边形内（顶点按顺时针或逆时针顺序）
     */
    public static boolean pInQuadrangle(float[] vx, float[] vy, float x, float y) {
        boolean inside = false;
        int n = Math.min(vx.length, vy.length);
        // Ray casting: every edge that crosses the horizontal line through y to the right of x
        // flips inside; j trails i so the last edge closes the shape, and extra entries in the
        // longer array are ignored.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            // The first test guarantees vy[i] and vy[j] differ, so the division below never
            // divides by zero.
            if (((vy[i] > y) != (vy[j] > y))
                    && (x < (vx[j] - vx[i]) * (y - vy[i]) / (vy[j] - vy[i]) + vx[i])) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * 画线所有控制点的中心
     */
    public static PointF calPelCenterPoint(PbLineItem item) {
        PointF center = new PointF();
        // A null item or null or empty control points give (0,0) instead of dividing by zero.
        if (item == null || item.controlPoints == null || item.controlPoints.isEmpty()) {
            return center;
        }
        float sx = 0, sy = 0;
        for (PbPoint point : item.controlPoints) {
            sx += point.x;
            sy += point.y;
        }
        center.set(sx / item.controlPoints.size(), sy / item.controlPoints.size());
        return center;
    }
}
