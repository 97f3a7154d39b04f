/*
 * Draws the finite segment between the first two control points, with that same segment as its
 * only hit-test edge.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 线段：两点之间
 */
public class PbSegmentLine extends PbTwoPointLine {
    public PbSegmentLine() {
        super(3);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        mLinePath.reset();
        clearSegments();
        // Until a second point exists, the path is reset and no edge remains, so a half-drawn
        // segment shows nothing.
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        mLinePath.moveTo(p1.x, p1.y);
        mLinePath.lineTo(p2.x, p2.y);
        addEdgeSegment(p1, p2);
    }
}
