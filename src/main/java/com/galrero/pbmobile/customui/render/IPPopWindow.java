/*
 * Info pop-up shown at a chart point for a record with extra values; PbFFView reads its width to
 * place it beside the cross.
 */
package com.galrero.pbmobile.customui.render;

import android.graphics.Point;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * 图表十字光标处的信息弹窗
 */
public interface IPPopWindow {
    void popWindow(Point point, PbStockRecord stockRecord, Object... params);

    void dismiss();

    int getPopInfoWidth();

    int getX();

    boolean isPopped();
}
