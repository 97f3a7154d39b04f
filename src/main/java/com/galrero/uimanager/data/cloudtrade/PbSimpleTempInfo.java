package com.galrero.uimanager.data.cloudtrade;

/**
 * 简单止损止盈单的最新状态：当前止损价
 */
public class PbSimpleTempInfo {
    public String id = "";
    public float CurrStopLossPrice;
}
