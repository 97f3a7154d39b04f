/*
 * Plain holder for one futures or option position row. String fields start empty, so the
 * CharSequence getters give "" rather than null unless a caller assigns null. Numeric fields start
 * at zero. Every getter returns its field exactly as stored, with no formatting or derivation.
 */
package com.galrero.uimanager.data;

/**
 * A futures or option position row of the trade screens.
 */
public class PbFutureOption {
    public String hyName = "";
    public double kyNum;
    public String originalAveragePrice = "";
    public String ccNum = "";
    public boolean mmbz;
    public boolean qhqq;
    /**
     * qhqq and gzqq are separate flags; nothing here keeps them mutually exclusive.
     */
    public boolean gzqq;
    public String dueDate = "";
    public String baoZJ = "";
    public double nowPrice;
    public double fdyk;

    public CharSequence getHyName() {
        return hyName;
    }

    public double getKyNum() {
        return kyNum;
    }

    public CharSequence getOriginalAveragePrice() {
        return originalAveragePrice;
    }

    public CharSequence getCcNum() {
        return ccNum;
    }

    public boolean getMMBZ() {
        return mmbz;
    }

    public boolean isQHQQ() {
        return qhqq;
    }

    public boolean isGZQQ() {
        return gzqq;
    }

    public CharSequence getDueDate() {
        return dueDate;
    }

    public CharSequence getBaoZJ() {
        return baoZJ;
    }

    public double getNowPrice() {
        return nowPrice;
    }

    public double getFDYK() {
        return fdyk;
    }
}
