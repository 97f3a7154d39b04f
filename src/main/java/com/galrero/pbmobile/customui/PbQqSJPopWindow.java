package com.galrero.pbmobile.customui;

/**
 * Price types of the order pages per exchange. Each list starts with the five common types
 * (0 对手价 bid/ask, 1 最新价 last, 2 挂单价 own side, 3 涨停价 limit up, 4 跌停价 limit down);
 * the exchange's market-order types follow. sKjbjModeXX gives the order mode of each entry of
 * sKjbjTypesXX, and sKjbjTypesSH, whose modes equal its indexes, names a mode.
 */
public class PbQqSJPopWindow {

    /** Shanghai stock options. */
    public static final String[] sKjbjTypesSH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价",
            "市价剩余转限价", "市价剩余撤销", "全额成交或撤销", "本方最优价", "最优五档剩余撤销"};
    public static final int[] sKjbjModeSH = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /** Shenzhen stock options. */
    public static final String[] sKjbjTypesSZ = {"对手价", "最新价", "挂单价", "涨停价", "跌停价",
            "对手方最优价", "本方最优价", "即时成交剩余撤销", "最优五档剩余撤销", "全额成交或撤销"};
    public static final int[] sKjbjModeSZ = {0, 1, 2, 3, 4, 15, 16, 17, 18, 19};

    /** Shanghai futures exchange (no market orders). */
    public static final String[] sKjbjTypesSHQH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价"};
    public static final int[] sKjbjModeSHQH = {0, 1, 2, 3, 4};

    /** Dalian commodity exchange. */
    public static final String[] sKjbjTypesDLQH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价", "市价"};
    public static final int[] sKjbjModeDLQH = {0, 1, 2, 3, 4, 31};

    /** Zhengzhou commodity exchange futures. */
    public static final String[] sKjbjTypesZZQH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价", "市价"};
    public static final int[] sKjbjModeZZQH = {0, 1, 2, 3, 4, 31};

    /** Zhengzhou commodity exchange options. */
    public static final String[] sKjbjTypesZZQHQQ = {"对手价", "最新价", "挂单价", "涨停价", "跌停价", "市价"};
    public static final int[] sKjbjModeZZQHQQ = {0, 1, 2, 3, 4, 31};

    /** China financial futures exchange. */
    public static final String[] sKjbjTypesZJQH = {"对手价", "最新价", "挂单价", "涨停价", "跌停价",
            "最优五档剩余转限价", "最优五档剩余撤销"};
    public static final int[] sKjbjModeZJQH = {0, 1, 2, 3, 4, 31, 32};

    /** Shanghai international energy exchange (no market orders). */
    public static final String[] sKjbjTypesSHNYZX = {"对手价", "最新价", "挂单价", "涨停价", "跌停价"};
    public static final int[] sKjbjModeSHNYZX = {0, 1, 2, 3, 4};

    /** Shanghai and Shenzhen bonds. */
    public static final String[] sKjbjTypesSHZQ = {"对手价", "最新价", "挂单价"};
    public static final int[] sKjbjModeSHZQ = {0, 1, 2};
    public static final String[] sKjbjTypesSZZQ = {"对手价", "最新价", "挂单价"};
    public static final int[] sKjbjModeSZZQ = {0, 1, 2};
}
