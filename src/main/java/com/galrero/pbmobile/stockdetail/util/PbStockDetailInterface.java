/*
 * Callbacks a detail page receives when its contract changes, its position updates or a new quote
 * arrives.
 */
package com.galrero.pbmobile.stockdetail.util;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * 详情页的合约事件：切换合约、持仓更新、行情推送
 */
public interface PbStockDetailInterface {
    void onStockChange();

    void onChiCangUpdate(PbStockRecord hqData);

    void onHQPush(PbStockRecord hqData);
}
