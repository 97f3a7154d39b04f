/*
 * Gives the contract that a detail page shows: its code, its quote record and a text description.
 */
package com.galrero.pbmobile.customui.render;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * 详情页当前合约
 */
public interface IPDetail {
    PbCodeInfo getCodeInfo();

    PbStockRecord getStockRecord();

    String getDescription();
}
