/*
 * Holds one row's trend records; SelfStockDataManager replaces trend on return, and clearData
 * empties it while keeping the list object.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;

import java.util.ArrayList;

/**
 * 分时数据项
 */
public class TrendDataBean {
    public PbStockRecord stockRecord;
    public ArrayList<PbTrendRecord> trend = new ArrayList<>();
    public boolean refresh = true;

    public void clearData() {
        if (trend != null) {
            trend.clear();
        }
    }
}
