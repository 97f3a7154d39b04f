/*
 * Builds a line through the first two control points that runs from one side of the drawing
 * rectangle to another. It yields both a path and one hit-test segment covering that whole span.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 直线：过两点，向两端延伸到区域边界
 */
public class PbNormalLine extends PbTwoPointLine {
    public PbNormalLine() {
        super(1);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        Rect rect = limit.getRect();
        mLinePath.reset();
        clearSegments();
        // With fewer than two points, the path stays reset and the segments stay cleared.
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        // Extending from each point past the other gives both ends. e1 lies beyond p2 and e2 lies
        // beyond p1, so the path runs edge to edge.
        float[] e1 = extendToRect(p1, p2, rect);
        float[] e2 = extendToRect(p2, p1, rect);
        mLinePath.moveTo(e2[0], e2[1]);
        mLinePath.lineTo(e1[0], e1[1]);
        addEdgeSegment(e2[0], e2[1], e1[0], e1[1]);
    }
}
