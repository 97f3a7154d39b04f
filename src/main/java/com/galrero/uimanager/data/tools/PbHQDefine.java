package com.galrero.uimanager.data.tools;

/**
 * Quote definitions shared by the kit and the screens: the market ids of the quote engine and the
 * contract attributes.
 */
public class PbHQDefine {
    public static final int MARKET_SH = 1000;
    public static final int MARKET_SZ = 1001;
    public static final int MARKET_BK = 1002;
    public static final int MARKET_SHFE = 2000;
    public static final int MARKET_DCE = 2001;
    public static final int MARKET_CZCE = 2002;
    public static final int MARKET_CFFEX = 2003;
    public static final int MARKET_INE = 2004;
    public static final int MARKET_FUTURE_VIRTUAL = 2099;
    public static final int MARKET_SHFE_QHQQ = 2100;
    public static final int MARKET_DCE_QHQQ = 2101;
    public static final int MARKET_CZCE_QHQQ = 2102;
    public static final int MARKET_SGE = 3000;
    public static final int MARKET_XH = 4000;
    public static final int MARKET_WH = 5000;
    public static final int MARKET_WP = 6000;
    public static final int MARKET_GLOBAL_INDEX = 6900;
    public static final int MARKET_SHGPQQ = 9000;
    public static final int MARKET_SZGPQQ = 9001;
    public static final int MARKET_GZQQ = 9002;

    /** Group flags in the stock markets. */
    public static final int GROUP_STOCK = 0;
    public static final int GROUP_INDEX = 1;
    public static final int GROUP_BOND = 3;

    /** Contract attributes: normal, or a stock with two names (main|sub, "TL"). */
    public static final class STOCK_ATTR {
        public static final int STOCK_NORMAL = 0;
        public static final int STOCK_TL = 1;
    }
}
