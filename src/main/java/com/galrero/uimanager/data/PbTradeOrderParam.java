package com.galrero.uimanager.data;

/**
 * Order price parameters by price mode: price kind (jglb), validity (yxq) and fill kind (cjlx).
 * Modes up to 4 (-1 a typed price, 0 to 4 a price taken from the quote) are limit prices ('0');
 * the others are market-price kinds ('2').
 */
public class PbTradeOrderParam {
    public char jglb = '0';
    public char yxq = '0';
    public char cjlx = '0';

    public static PbTradeOrderParam getPriceParam(int priceMode, boolean fok, boolean fak) {
        PbTradeOrderParam p = new PbTradeOrderParam();
        p.jglb = priceMode <= 4 ? '0' : '2';
        p.yxq = (fok || fak) ? '1' : '0';
        p.cjlx = fok ? '2' : (fak ? '1' : '0');
        return p;
    }

    /** The futures market-order type of a price mode ('0' none for a limit price). */
    public static char getQhShwtType(int priceMode) {
        return priceMode <= 4 ? '0' : (char) ('0' + Math.min(9, priceMode));
    }
}
