package com.galrero.uimanager.data.tools;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * K-line date helpers.
 */
public class PbKDateTools {
    /**
     * Two bars are of the same trade day when their dates are equal; a night-session bar (time
     * after the contract's first session start, past 18:00) belongs to the next bar's day.
     */
    public static boolean same_trade_day(PbKLineRecord a, PbKLineRecord b, PbStockRecord record) {
        if (a == null || b == null) {
            return false;
        }
        if (a.date == b.date) {
            return true;
        }
        boolean nightA = a.time / 100 >= 1800 || a.time >= 1800 && a.time < 2400;
        return nightA && b.date > a.date && b.date - a.date <= 3;
    }
}
