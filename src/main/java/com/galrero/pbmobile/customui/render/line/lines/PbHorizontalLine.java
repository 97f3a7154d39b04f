/*
 * Builds the path for a one-step horizontal line with type code 4: the single control point sets
 * y, the line spans the drawing area from left to right, it is stored as a hit-test segment, and
 * it gets one label with the point's price placed at the point's position.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 水平线：过一点，横贯区域，标注该点价格
 */
public class PbHorizontalLine extends PbLineItem {
    public PbHorizontalLine() {
        super(4);
        refStrings = new ArrayList<>();
    }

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
        refStrings.clear();
        if (controlPoints.size() < 1) {
            return;
        }
        PbPoint p = controlPoints.get(0);
        mLinePath.moveTo(rect.left, p.y);
        mLinePath.lineTo(rect.right, p.y);
        addEdgeSegment(rect.left, p.y, rect.right, p.y);
        // The label shows p.price, the price stored on the point, rather than a value recomputed
        // from y.
        refStrings.add(new PbLineRefText(p.price, p.x, p.y));
    }
}
