/*
 * Draws a channel from three taps. The first two points set a base segment, and the third sets
 * where a parallel segment of equal length is centred. That parallel segment is then mirrored
 * across the base line to give the channel's other side. The four corner points are kept in
 * vertex_X and vertex_Y for hit-testing in isInsideArea, and are also added as edge segments.
 * alphaPath gets the filled quadrangle.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.PointF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 通道线
 */

public class PbChannelLine extends PbLineItem
{

    /**
     * Corner coordinates in the order point2, point3, point0, point1, filled by
     * createPathFromControlPoints once three points exist.
     */
    protected float[] vertex_X;
    protected float[] vertex_Y;

    public PbChannelLine()
    {
        super(6);
    }

    public PbLineItem createNewItem()
    {
        return new PbChannelLine();
    }

    @Override
    protected boolean isInsideArea(float fx, float fy)
    {
        if ((null == vertex_X) || (null == vertex_Y))
        {
            return false;
        }

        // Hit-testing needs a full quadrangle; any other array length is reported as outside.
        if ((4 == vertex_X.length) && (4 == vertex_Y.length))
        {
            return Distance.pInQuadrangle(vertex_X, vertex_Y, fx, fy);
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit mPbDrawLimit,
                                               LinkedList<PbPoint> controlPoints, Path drawPath, Path textPath, Path tempPath, Path alphaPath, Path clipPath)
    {
        // Nothing is drawn or reset until the draw limit has a rectangle.
        if (mPbDrawLimit.getRect() == null)
        {
            return;
        }

        drawPath.reset();
        // New arrays on every rebuild, so the corners always match the current control points.
        // With fewer than three points they remain zero.
        vertex_X = new float[4];
        vertex_Y = new float[4];

        if (controlPoints.size() >= 2)
        {
            PbPoint startPoint = controlPoints.get(0);
            PbPoint middlePoint = controlPoints.get(1);
            drawPath.moveTo(startPoint.x, startPoint.y);
            drawPath.lineTo(middlePoint.x, middlePoint.y);
            alphaPath.reset();

            if (controlPoints.size() == 3)
            {
                double distance;
                float offsetX, offsetY;
                float kofPerLine;

                // 计算直线斜率
                kofPerLine = (middlePoint.y - startPoint.y) / (middlePoint.x - startPoint.x);
                PbPoint endPoint = controlPoints.get(2);

                distance = Distance.distance(middlePoint, startPoint);
                // offsetX, offsetY is half of the base segment, pointing towards larger x. Since
                // distance equals |dx|*sqrt(k*k+1), offsetX comes out as |dx|/2. A vertical base
                // uses the ternaries instead, so the slope from a zero dx is never used.
                offsetX = (middlePoint.x == startPoint.x) ? 0.0f
                        : (float) (distance / 2.d / Math.sqrt(kofPerLine * kofPerLine + 1.0f));
                offsetY = (middlePoint.x == startPoint.x) ? (startPoint.y - middlePoint.y) / 2.0f
                        : kofPerLine * offsetX;

                PointF point0 = new PointF();
                PointF point1 = new PointF();
                PointF point2 = new PointF();
                PointF point3 = new PointF();

                // point0 and point1 form the parallel segment centred on the third tap. For start
                // (0,0), middle (4,0) and end (2,2): k is 0 and offset is (2,0), giving point0
                // (4,2) and point1 (0,2).
                point0.x = endPoint.x + offsetX;
                point0.y = endPoint.y + offsetY;
                point1.x = endPoint.x - offsetX;
                point1.y = endPoint.y - offsetY;

                // The base endpoint with the smaller x pairs with point1 and the other with
                // point0, so each corner is reflected through the nearer base end. Continuing the
                // example, point2 = (0,-2) and point3 = (4,-2), giving a channel from y=-2 to y=2.
                if (startPoint.x < middlePoint.x)
                {
                    // 知道中心点和起始点的坐标，后一起始点和中心点坐标 = 中心点坐标*2 - 前一起始点
                    point2.x = startPoint.x * 2.0f - point1.x;
                    point2.y = startPoint.y * 2.0f - point1.y;

                    point3.x = middlePoint.x * 2.0f - point0.x;
                    point3.y = middlePoint.y * 2.0f - point0.y;
                }
                else
                {
                    point2.x = middlePoint.x * 2.0f - point1.x;
                    point2.y = middlePoint.y * 2.0f - point1.y;

                    point3.x = startPoint.x * 2.0f - point0.x;
                    point3.y = startPoint.y * 2.0f - point0.y;
                }

                // 平行线
                drawPath.moveTo(point1.x, point1.y);
                drawPath.lineTo(point0.x, point0.y);

                // 第2次扩展
                drawPath.moveTo(point2.x, point2.y);
                drawPath.lineTo(point3.x, point3.y);

                if (startPoint.x < middlePoint.x)
                {
                    alphaPath.moveTo(point0.x, point0.y);
                    alphaPath.lineTo(point1.x, point1.y);
                    alphaPath.lineTo(point2.x, point2.y);
                    alphaPath.lineTo(point3.x, point3.y);
                    alphaPath.lineTo(point0.x, point0.y);
                    alphaPath.close();

                    // Edge segments are rebuilt only once the channel is complete; they include
                    // the base segment and the four sides of the quadrangle.
                    this.clearSegments();
                    addEdgeSegment(startPoint, middlePoint);
                    addEdgeSegment(point0, point1);
                    addEdgeSegment(point1, point2);
                    addEdgeSegment(point2, point3);
                    addEdgeSegment(point3, point0);

                    vertex_X[0] = point2.x;
                    vertex_Y[0] = point2.y;
                    vertex_X[1] = point3.x;
                    vertex_Y[1] = point3.y;
                    vertex_X[2] = point0.x;
                    vertex_Y[2] = point0.y;
                    vertex_X[3] = point1.x;
                    vertex_Y[3] = point1.y;
                }
                else
                {
                    alphaPath.moveTo(point0.x, point0.y);
                    alphaPath.lineTo(point1.x, point1.y);
                    alphaPath.lineTo(point2.x, point2.y);
                    alphaPath.lineTo(point3.x, point3.y);
                    alphaPath.lineTo(point0.x, point0.y);
                    alphaPath.close();

                    this.clearSegments();
                    addEdgeSegment(middlePoint, startPoint);
                    addEdgeSegment(point0, point1);
                    addEdgeSegment(point1, point2);
                    addEdgeSegment(point2, point3);
                    addEdgeSegment(point3, point0);

                    vertex_X[0] = point2.x;
                    vertex_Y[0] = point2.y;
                    vertex_X[1] = point3.x;
                    vertex_Y[1] = point3.y;
                    vertex_X[2] = point0.x;
                    vertex_Y[2] = point0.y;
                    vertex_X[3] = point1.x;
                    vertex_Y[3] = point1.y;

                }
            }
        }
    }

    /**
     * One step for each control point: two for the base, one for the channel offset.
     */
    @Override
    public int getTotalSteps()
    {
        return 3;
    }

}
