/*
 * Shared base for ratio levels. The two control points and the setting's ratio list yield the
 * reference line in the sub path, one horizontal line per shown ratio in the main path, and one
 * label per level in refStrings.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import android.graphics.Path;

import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.data.Setting;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 按系数画水平价位线的公共部分（黄金分割、百分比线、波浪尺）：
 * 第一点为0，第二点为1，每个显示的系数r画在 y = y1 + (y2 - y1) * r，横跨两点之间，标注系数与价格
 */
abstract class PbRatioLine extends PbLineItem {

    PbRatioLine(int lineType) {
        super(lineType);
        // refStrings is given a list here, so the clear at the start of each path rebuild runs on
        // an existing list.
        refStrings = new ArrayList<>();
    }

    @Override
    public int getTotalSteps() {
        return 2;
    }

    @Override
    protected void createPathFromControlPoints(PbRenderView.PbDrawLimit limit, LinkedList<PbPoint> controlPoints,
                                               Path mLinePath, Path mSubLinePath, Path mControlPointPath, Path mAreaPath, Path mTextPath) {
        mLinePath.reset();
        mSubLinePath.reset();
        clearSegments();
        refStrings.clear();
        // Without two points or a ratio setting, all paths, segments and labels stay empty after
        // the resets above.
        if (controlPoints.size() < 2 || setting == null || setting.ratio == null) {
            return;
        }
        PbPoint p1 = controlPoints.get(0);
        PbPoint p2 = controlPoints.get(1);
        // 两点的连线作为参考虚线
        mSubLinePath.moveTo(p1.x, p1.y);
        mSubLinePath.lineTo(p2.x, p2.y);
        addEdgeSegment(p1, p2);

        // Levels span only the x range between the two points, whichever point was placed first.
        float left = Math.min(p1.x, p2.x);
        float right = Math.max(p1.x, p2.x);
        for (Setting.Ratio ratio : setting.ratio) {
            if (!ratio.show) {
                continue;
            }
            // With p1.y = 100, p2.y = 300 and ratio 0.618, y = 100 + 200 * 0.618 = 223.6. Ratios
            // above 1 or below 0 land outside the two points.
            float y = p1.y + (p2.y - p1.y) * ratio.value;
            mLinePath.moveTo(left, y);
            mLinePath.lineTo(right, y);
            addEdgeSegment(left, y, right, y);
            // Each label carries the ratio value itself and sits at the left or right end, as
            // isTagShowLeft chooses.
            refStrings.add(new PbLineRefText(ratio.value, isTagShowLeft() ? left : right, y));
        }
    }
}
