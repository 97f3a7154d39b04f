/*
 * Groups cycle view-type codes for each market into arrays: common cycles for the indicator bar,
 * cycles in the More list, and hidden cycles. Within one market, no code appears in two of its
 * arrays. Every common list starts with 1000.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 各市场默认的周期（视图类型，见 PbCycleBean）：指标栏常用周期、“更多”中的周期、默认隐藏的周期
 */
public class PbCycleConstants {
    /**
     * 期货、外盘：分时、日K、周K、月K、5分钟
     */
    public static final int[] commonTypes = {1000, 0, 5, 6, 2};
    /**
     * Futures keep every non-common code under More, so their hidden list is empty.
     */
    public static final int[] moreTypes = {1, 7, 8, 9, 10, 3, 11, 12, 13, 14, 15};
    public static final int[] hiddenType = {};

    /**
     * 贵金属：分时、日K、周K、1小时、5分钟
     */
    public static final int[] GJSCommonTypes = {1000, 0, 5, 3, 2};
    public static final int[] GJSMoreTypes = {6, 1, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    public static final int[] GJSHideTypes = {};

    /**
     * 期权：分时、日K、5分钟、盈亏分析、标的，其余在“更多”中
     */
    public static final int[] QQCommonTypes = {1000, 0, 2, 1001, 1003};
    public static final int[] QQMoreTypes = {5, 6, 1, 7, 8, 9, 10, 3};
    /**
     * Options hide codes 11 to 15 instead of listing them under More.
     */
    public static final int[] QQHideTypes = {11, 12, 13, 14, 15};

    /**
     * 股票：分时、日K、周K、月K、60分钟
     */
    public static final int[] GPCommonTypes = {1000, 0, 5, 6, 3};
    public static final int[] GPMoreTypes = {1, 2, 9, 10, 14, 15};
    /**
     * Stocks hide 7, 8, 11, 12 and 13, which futures show under More.
     */
    public static final int[] GPHideTypes = {7, 8, 11, 12, 13};
}
