/*
 * Builds the paths for a two-step line with type code 15: a vertical line through the first point,
 * a guide segment to the second point, and more verticals at Fibonacci multiples of their
 * horizontal distance until one falls outside the area. Each vertical is also stored as a hit-test
 * segment and gets a label at the top edge.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 斐波那契线：第一点为起点，两点的水平距离为单位，在1、2、3、5、8、13...个单位处画竖线，标注对应的数
 */
public class PbFibonacciLine extends PbLineItem {
    public PbFibonacciLine() {
        super(15);
        refStrings = new ArrayList<>();
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        Rect rect = limit.getRect();
        // Everything is rebuilt on each call, so the paths, segments and labels are cleared first.
        mLinePath.reset();
        mSubLinePath.reset();
        clearSegments();
        refStrings.clear();
        if (controlPoints.size() < 1) {
            return;
        }
        PbPoint start = controlPoints.get(0);
        mLinePath.moveTo(start.x, rect.top);
        mLinePath.lineTo(start.x, rect.bottom);
        addEdgeSegment(start.x, rect.top, start.x, rect.bottom);
        refStrings.add(new PbLineRefText(0, start.x, rect.top));
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint end = controlPoints.get(1);
        mSubLinePath.moveTo(start.x, start.y);
        mSubLinePath.lineTo(end.x, end.y);
        float unit = end.x - start.x;
        // A gap under one pixel would crowd the multiples together and take many steps to leave
        // the area, so stop after the guide segment.
        if (Math.abs(unit) < 1) {
            return;
        }
        // fib runs 1, 2, 3, 5, 8, ...; e.g. start.x=100 and end.x=120 give unit 20 and lines at
        // 120, 140, 160, 200, 260 until x passes the edge. A negative unit walks left.
        int fib = 1, next = 2;
        while (true) {
            float x = start.x + unit * fib;
            if (x < rect.left || x > rect.right) {
                break;
            }
            mLinePath.moveTo(x, rect.top);
            mLinePath.lineTo(x, rect.bottom);
            addEdgeSegment(x, rect.top, x, rect.bottom);
            refStrings.add(new PbLineRefText(fib, x, rect.top));
            int sum = fib + next;
            fib = next;
            next = sum;
        }
    }
}
