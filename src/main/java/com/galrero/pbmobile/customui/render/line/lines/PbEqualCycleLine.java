/*
 * Draws an equal-period line set. A vertical line goes at the first tap, and if a second tap
 * exists, further vertical lines repeat at a fixed number of bars in the direction of that tap.
 * The spacing in bars is the horizontal distance between the taps divided by the draw limit's
 * XScale, rounded. Only multiples that reach the visible rectangle are emitted. Each line gets a
 * label with its bar count in refStrings when tags are shown. Each line is also added as an edge
 * segment.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.Rect;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 等周期线
 */

public class PbEqualCycleLine extends PbLineItem
{
    public PbEqualCycleLine()
    {
        super(14);
        refStrings = new ArrayList<>();
    }

    public PbLineItem createNewItem()
    {
        return new PbEqualCycleLine();
    }

    @Override
    public int getTextPadding()
    {
        // Label padding of 2dp, converted to pixels.
        return PbViewTools.dip2px(2.0f);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit mPbDrawLimit,
                                               LinkedList<PbPoint> controlPoints, Path drawPath, Path textPath, Path tempPath, Path alphaPath, Path clipPath)
    {
        Rect rect = mPbDrawLimit.getRect();
        if (rect == null)
        {
            return;
        }

        drawPath.reset();
        // Clears labels and auxiliary paths each rebuild so that lines from earlier positions do
        // not linger.
        refStrings.clear();
        clipPath.reset();
        tempPath.reset();

        // 画线
        if (controlPoints.size() < 1)
        {
            return;
        }

        boolean hideTextOverlap = false; // 显示的标注是否重叠。默认不重叠，true则重叠不显示

        PbPoint startPoint = controlPoints.get(0);

        float xInterval = (float) mPbDrawLimit.XScale;
        float ft = rect.top;
        drawPath.moveTo(startPoint.x, rect.bottom);
        drawPath.lineTo(startPoint.x, rect.top);
        if (isTagShow())
        {
            refStrings.add(new PbLineRefText(0, startPoint.x, ft));
        }

        this.clearSegments();
        // The first line is both drawn and hit-tested even with a single point, labelled 0 at the
        // top edge.
        addEdgeSegment(startPoint.x, rect.bottom, startPoint.x, rect.top);
        if (controlPoints.size() == 2)
        {
            PbPoint endPoint = controlPoints.get(1);

            float interval = Math.abs(endPoint.x - startPoint.x);
            // Lines closer than 10dp keep drawing but drop their labels; the first line's label 0
            // has already been added.
            if (interval < PbViewTools.dip2px(10.0f))
            {
                hideTextOverlap = true;
            }
            // Converts the pixel gap to bars; below 0.99 bars nothing beyond the first line is
            // drawn.
            interval = interval / xInterval;

            PbLog.d("PbEqualCycleLine", "createPathFromControlPoints.  interval:" + interval);

            // 间隔不足一根K线时不画周期线
            if (interval < 0.99)
            {
                return;
            }

            // 标注每隔increment根k线显示一个标注
            int increment = Math.round(interval);

            int i, l, r, from, to;

            // 先画直线，再计算区域
            tempPath.moveTo(startPoint.x, startPoint.y);
            tempPath.lineTo(endPoint.x, endPoint.y);

            if (startPoint.x < endPoint.x)
            {
                // l and r are the visible edges in bars from the start, truncated toward zero.
                // With start.x 100 and rect 0..400, l is -10 and r is 30. That gives from -10 and
                // to 35, so i runs 5, 10, ..., 30 and lines fall at 150..400.
                l = (int) ((rect.left - startPoint.x) / xInterval);
                r = (int) ((rect.right - startPoint.x) / xInterval);
                from = l / increment * increment;
                to = (r / increment + 1) * increment;
                PbLog.d("PbEqualCycleLine", "createPathFromControlPoints.  start: " + l + " end:" + r + " increment : " + increment);
                // Starting at no less than increment keeps lines on the second tap's side and
                // skips the first line. When the start is off-screen, from jumps to the first
                // multiple near the visible edge; to adds one step past r so the right edge is
                // covered.
                for (i = Math.max(increment, from); i < to; i += increment)
                {
                    float fx = startPoint.x + i * xInterval;
                    PbLog.d("PbEqualCycleLine", "createPathFromControlPoints. increment: " + i + "  fx:" + fx);
                    drawPath.moveTo(fx, rect.bottom);
                    drawPath.lineTo(fx, rect.top);
                    addEdgeSegment(fx, rect.bottom, fx, rect.top);
                    if (isTagShow() && !hideTextOverlap)
                    {
                        refStrings.add(new PbLineRefText(i, fx, ft));
                    }
                }
                PbLog.d("PbEqualCycleLine", "createPathFromControlPoints. times:" + (r - l));
                // Clip region spans from the start line to the edge in the direction the lines
                // repeat.
                clipPath.addRect(startPoint.x, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            }
            else
            {
                // Mirror of the branch above: distances are measured leftwards from the start, and
                // lines are placed at start.x minus i bars.
                l = (int) ((startPoint.x - rect.right) / xInterval);
                r = (int) ((startPoint.x - rect.left) / xInterval);
                from = l / increment * increment;
                to = (r / increment + 1) * increment;
                PbLog.d("PbEqualCycleLine", "createPathFromControlPoints.  start: " + l + " end:" + r + " increment : " + increment);
                for (i = Math.max(increment, from); i < to; i += increment)
                {
                    float fx = startPoint.x - i * xInterval;
                    PbLog.d("PbEqualCycleLine", "createPathFromControlPoints. increment: " + i + "  fx:" + fx);
                    drawPath.moveTo(fx, rect.bottom);
                    drawPath.lineTo(fx, rect.top);
                    addEdgeSegment(fx, rect.bottom, fx, rect.top);
                    if (isTagShow() && !hideTextOverlap)
                    {
                        refStrings.add(new PbLineRefText(i, fx, ft));
                    }

                }
                PbLog.d("PbEqualCycleLine", "createPathFromControlPoints. times:" + (r - l));
                clipPath.addRect(startPoint.x, rect.top, rect.left, rect.bottom, Path.Direction.CW);
            }
        }
    }

    @Override
    public int getTotalSteps()
    {
        // Two taps: the anchor bar and the one that fixes the period.
        return 2;
    }

    @Override
    public boolean isDrawControlPoints()
    {
        return true;
    }
}
