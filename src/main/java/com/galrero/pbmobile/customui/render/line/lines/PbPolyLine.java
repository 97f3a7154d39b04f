/*
 * Joins the control points in list order into an open polyline and adds one hit-test segment for
 * each consecutive pair.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 多点折线：逐点连线，由“完成”结束绘制
 */
public class PbPolyLine extends PbLineItem {
    /**
     * 点数的上限，达到后自动结束
     */
    public static final int MAX_POINTS = 20;

    public PbPolyLine() {
        super(5);
    }

    @Override
    public int getTotalSteps() {
        return MAX_POINTS;
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        mLinePath.reset();
        clearSegments();
        // With a single point nothing is built, so a polyline in progress shows no stroke until
        // its second point.
        if (controlPoints.size() < 2) {
            return;
        }
        // last is null only for the first point, which starts the path with moveTo. Each later
        // point draws a lineTo from last, so three points give two segments.
        PbPoint last = null;
        for (PbPoint p : controlPoints) {
            if (last == null) {
                mLinePath.moveTo(p.x, p.y);
            } else {
                mLinePath.lineTo(p.x, p.y);
                addEdgeSegment(last, p);
            }
            last = p;
        }
    }
}
