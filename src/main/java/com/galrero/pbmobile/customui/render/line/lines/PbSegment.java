/*
 * Mutable pair of PointF ends for one edge. The setters overwrite the existing points in place
 * rather than allocating new ones.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.PointF;

/**
 * 画线的一条边，用于点选判断
 */
public class PbSegment {
    public PointF start = new PointF();
    public PointF end = new PointF();

    public void setStart(float x, float y) {
        start.set(x, y);
    }

    public void setEnd(float x, float y) {
        end.set(x, y);
    }

    @Override
    public String toString() {
        return "PbSegment{" + start + " -> " + end + '}';
    }
}
