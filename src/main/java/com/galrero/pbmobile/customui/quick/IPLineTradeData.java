package com.galrero.pbmobile.customui.quick;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * What the line-trade window reads from and reports to its detail page.
 */
public interface IPLineTradeData {

    void onDataChange();

    void onQueryLineTradeOver();

    PbStockRecord getStockRecord();

    PbCodeInfo getCodeInfoForTrade();

    int getPageId();

    void showTradeLineWindow(boolean isShow);
}
