/*
 * Draws a vertical line at the first control point's x, spanning the drawing rectangle from top to
 * bottom, with that span as its hit-test edge.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 垂直线：过一点，纵贯区域
 */
public class PbVerticalLine extends PbLineItem {
    public PbVerticalLine() {
        super(8);
    }

    /**
     * A single placed point completes this line.
     */
    @Override
    public int getTotalSteps() {
        return 1;
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        Rect rect = limit.getRect();
        mLinePath.reset();
        clearSegments();
        if (controlPoints.size() < 1) {
            return;
        }
        PbPoint p = controlPoints.get(0);
        // Only x is taken from the point and its y is ignored, so vertical movement does not shift
        // the line.
        mLinePath.moveTo(p.x, rect.top);
        mLinePath.lineTo(p.x, rect.bottom);
        addEdgeSegment(p.x, rect.top, p.x, rect.bottom);
    }
}
