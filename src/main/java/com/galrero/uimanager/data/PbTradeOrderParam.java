package com.galrero.uimanager.data;

/**
 * Order price parameters by price mode: price kind (jglb), validity (yxq) and fill kind (cjlx).
 * Mode 0 is a limit price; others are market-price kinds.
 */
public class PbTradeOrderParam {
    public char jglb = '0';
    public char yxq = '0';
    public char cjlx = '0';

    public static PbTradeOrderParam getPriceParam(int priceMode, boolean fok, boolean fak) {
        PbTradeOrderParam p = new PbTradeOrderParam();
        p.jglb = priceMode == 0 ? '0' : '1';
        p.yxq = (fok || fak) ? '1' : '0';
        p.cjlx = fok ? '2' : (fak ? '1' : '0');
        return p;
    }

    /** The futures market-order type of a price mode ('0' none for a limit price). */
    public static char getQhShwtType(int priceMode) {
        return priceMode == 0 ? '0' : (char) ('0' + Math.min(9, priceMode));
    }
}
