/*
 * Describes one chart area's indicator binding: the selectable indicator beans, the implementation
 * that computes the current one, and the selected position with setters to choose it or step
 * onward.
 */
package com.galrero.pbmobile.customui.render.index;

import com.galrero.pbmobile.customui.render.index.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;

import java.util.ArrayList;

/**
 * 一个绘图区绑定的指标：可选指标列表、当前选中的指标及其计算实现
 */
public interface IPAbsIndexData {
    ArrayList<PbIndexBean> getSelectedIndexes();

    IndexDrawInterface getIndexImpls();

    int getIndexPosition();

    void setSelectedPosition(int pos);

    void setNext();
}
