/*
 * Holds one row's k-line records and a request flag; setRequest also stamps the time, and
 * inRequestState returns false once more than 8 seconds (8 * 1000 ms) have passed since that
 * stamp, even if the flag is still set.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;

/**
 * k线数据项
 */
public class KLineDataBean {
    public int mKLineNumFromTrend;
    public PbStockRecord stockRecord;
    public ArrayList<PbKLineRecord> kLineRecords = new ArrayList<>();
    public boolean refresh = true;
    boolean requesting;
    long requestTime;

    public void setRequest(boolean requesting) {
        this.requesting = requesting;
        requestTime = System.currentTimeMillis();
    }

    private boolean isRequestTimedOut() {
        return System.currentTimeMillis() - requestTime > 8 * 1000;
    }

    public boolean inRequestState() {
        return requesting && !isRequestTimedOut();
    }

    /**
     * Empties the records but keeps the same list object, so any holder of kLineRecords sees the
     * cleared list.
     */
    public void clearData() {
        if (kLineRecords != null) {
            kLineRecords.clear();
        }
    }

}
