/*
 * Draws an axis-aligned rectangle with the two control points as opposite corners. It fills both
 * the outline and the fill paths and registers its four sides for hit testing.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 矩形：两点为对角，内部填充
 */
public class PbRectLine extends PbTwoPointLine {
    public PbRectLine() {
        super(10);
    }

    /**
     * Uses the rectangle test for the area check instead of the inherited one.
     */
    @Override
    protected boolean isInsideArea(float x, float y) {
        return isInRectArea(x, y);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        mLinePath.reset();
        mAreaPath.reset();
        clearSegments();
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        // Min and max normalise the corners, so any drag direction gives l ≤ r and t ≤ b. For
        // example, (50,80) and (10,20) give l=10, t=20, r=50, b=80.
        float l = Math.min(p1.x, p2.x), r = Math.max(p1.x, p2.x);
        float t = Math.min(p1.y, p2.y), b = Math.max(p1.y, p2.y);
        mLinePath.addRect(l, t, r, b, Path.Direction.CW);
        mAreaPath.addRect(l, t, r, b, Path.Direction.CW);
        // Sides are added clockwise from the top edge, the same direction as the paths.
        addEdgeSegment(l, t, r, t);
        addEdgeSegment(r, t, r, b);
        addEdgeSegment(r, b, l, b);
        addEdgeSegment(l, b, l, t);
    }
}
