/*
 * Supplier for the order-book panel of recent trade records, a description text, and the stock
 * record that holds the quotes.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.PbCJListData;

import java.util.ArrayList;

/**
 * 五档面板的成交明细来源
 */
public interface IPChengJiao {
    ArrayList<PbCJListData> getDeals();

    String getDescription();

    PbStockRecord getStockRecord();
}
