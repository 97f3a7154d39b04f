/*
 * Draws a pair of parallel segments from three anchors: the first two give one segment, and the
 * third is the midpoint of a second segment with the same direction and length.
 * createPathFromControlPoints builds both strokes, the quadrilateral between them, its four edge
 * segments and the vertex arrays. isInsideArea tests touches against those vertices, and the
 * inherited edge test covers the border.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;
import android.graphics.PointF;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.PbPoint;

import java.util.LinkedList;

/**
 * 平行线
 * 2点平行线 + 一个参考点
 */

public class PbParallelLine extends PbLineItem {

    public PbParallelLine() {
        super(7);
    }

    /**
     * Refilled on each call to createPathFromControlPoints and read by isInsideArea, which
     * requires exactly four entries.
     */
    protected float[] vertex_X;//用于计算范围，最终此顶点的顺序时逆时针或顺时针
    protected float[] vertex_Y;

    public PbLineItem createNewItem() {
        return new PbParallelLine();
    }

    @Override
    protected boolean isInsideArea(float x, float y) {
        if (vertex_X == null || vertex_Y == null) {
            return false;
        }
        if (vertex_X.length != 4 || vertex_Y.length != 4) {
            return false;
        }
        return Distance.pInQuadrangle(vertex_X, vertex_Y, x, y);
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        if (limit.getRect() == null) {
            return;
        }
        mLinePath.reset();
        vertex_X = new float[4];
        vertex_Y = new float[4];

        // With fewer than two points nothing is drawn, and with exactly two only the first segment
        // is; edges and vertices are filled only once the third point exists.
        if (controlPoints.size() < 2) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        mLinePath.moveTo(p1.x, p1.y);
        mLinePath.lineTo(p2.x, p2.y);

        mAreaPath.reset();
        mAreaPath.moveTo(p1.x, p1.y);
        mAreaPath.lineTo(p2.x, p2.y);
        if (controlPoints.size() != 3) {
            return;
        }

        // These form half of the p1p2 vector, oriented from its left end to its right end. For p1
        // (0,0), p2 (100,40) and p3 (50,100), offset is 50 and halfY is 20, which gives s1
        // (100,120) and s2 (0,80).
        float offset = (p1.x < p2.x ? p2.x - p1.x : p1.x - p2.x) / 2;
        float halfY = (p1.x < p2.x ? p2.y - p1.y : p1.y - p2.y) / 2;

        PbPoint p3 = controlPoints.get(2);

        //以p3为中点，作与p1p2平行且等长的线段s2s1
        PointF s1 = new PointF();
        s1.x = p3.x + offset;
        s1.y = p3.y + halfY;

        PointF s2 = new PointF();
        s2.x = p3.x - offset;
        s2.y = p3.y - halfY;
        mLinePath.moveTo(s2.x, s2.y);
        mLinePath.lineTo(s1.x, s1.y);

        //计算图形区域
        if (p1.x < p2.x) {
            //照序
            mAreaPath.lineTo(s1.x, s1.y);
            mAreaPath.lineTo(s2.x, s2.y);
            mAreaPath.lineTo(p1.x, p1.y);
            mAreaPath.close();

            // s1 always lies on the side of the right end, so this branch orders edges and
            // vertices as p1, p2, s1, s2 and the else branch as p2, p1, s1, s2; either way,
            // consecutive vertices share a side of the quadrilateral.
            clearSegments();
            addEdgeSegment(p1, p2);
            addEdgeSegment(p2, s1);
            addEdgeSegment(s1, s2);
            addEdgeSegment(s2, p1);

            vertex_X[0] = p1.x;
            vertex_Y[0] = p1.y;

            vertex_X[1] = p2.x;
            vertex_Y[1] = p2.y;

            vertex_X[2] = s1.x;
            vertex_Y[2] = s1.y;

            vertex_X[3] = s2.x;
            vertex_Y[3] = s2.y;

        } else {
            //逆序
            //由于需要用于判断点是否在区域内部，此区域又是封闭区域，因此需要按顺序依次填充
            mAreaPath.lineTo(s2.x, s2.y);
            mAreaPath.lineTo(s1.x, s1.y);
            mAreaPath.lineTo(p1.x, p1.y);
            mAreaPath.close();

            clearSegments();
            addEdgeSegment(p2, p1);
            addEdgeSegment(p1, s1);
            addEdgeSegment(s1, s2);
            addEdgeSegment(s2, p2);

            vertex_X[0] = p2.x;
            vertex_Y[0] = p2.y;

            vertex_X[1] = p1.x;
            vertex_Y[1] = p1.y;

            vertex_X[2] = s1.x;
            vertex_Y[2] = s1.y;

            vertex_X[3] = s2.x;
            vertex_Y[3] = s2.y;
        }


    }

    @Override
    public int getTotalSteps() {
        // The three steps are two anchors for the first segment and a third for the midpoint of
        // the parallel segment.
        return 3;
    }
}
