/*
 * Supplies the drawn lines to show for a contract at a given chart cycle.
 */
package com.galrero.pbmobile.customui.render.klineview;

import com.galrero.hqunit.data.PbStockRecord;

import java.util.List;

/**
 * 合约在某周期下要画出的画线
 */
public interface IPDrawingLineData {
    List getDrawLines(PbStockRecord stockRecord, int cycle);
}
