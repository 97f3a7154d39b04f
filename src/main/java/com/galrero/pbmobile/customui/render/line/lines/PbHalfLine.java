/*
 * Builds the path for a ray with type code 2: it runs from the first control point through the
 * second, is extended to the edge of the drawing area by extendToRect, and is stored as one
 * hit-test segment.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 射线：从第一点出发，经第二点延伸到区域边界
 */
public class PbHalfLine extends PbTwoPointLine {
    public PbHalfLine() {
        super(2);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        Rect rect = limit.getRect();
        mLinePath.reset();
        clearSegments();
        // With fewer than two points the path and segments stay empty.
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        // e holds the boundary end point, x first and then y.
        float[] e = extendToRect(p1, p2, rect);
        mLinePath.moveTo(p1.x, p1.y);
        mLinePath.lineTo(e[0], e[1]);
        addEdgeSegment(p1.x, p1.y, e[0], e[1]);
    }
}
