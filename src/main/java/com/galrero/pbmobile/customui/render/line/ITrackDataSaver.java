/*
 * Receiver of gesture-tracking results: stores the newly drawn line, attaches K-line data to
 * points, checks bounds, and holds the line being drawn and the selected line.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

/**
 * 手势跟踪结果的保存方
 */
public interface ITrackDataSaver {
    void saveNewLineItem(PbLineItem newLineItem);

    PbLineItem getNewLine();

    PbPoint attachKlineInfoToPoint(PbPoint point);

    boolean isOutOfBoundary(float x, float y);

    void setDrawFinish();

    void setDrawingPel(PbLineItem pel);

    PbLineItem getSelected();

    void findSelectedLine(PbLineItem hitItem);
}
