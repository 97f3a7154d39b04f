package com.galrero.uimanager.data.cloudtrade;

/**
 * A cloud conditional order drawn on the chart (line trade): contract, direction, open/close,
 * volume, trigger operator and value, order price kind, time condition, state.
 */
public class PbLineTradeModel {
    public String id = "";
    public String tjdName = "";
    public String contractName = "";
    public String tradeMarket = "";
    public String tradeCode = "";
    public String direction = "";
    public String kpbz = "";
    public int volume;
    public String operator = "";
    public String value = "";
    public String limitPriceType = "";
    public String limitPrice = "";
    public int limitPriceOffset;
    public int timeCondition;
    public String status = "";
    public float StopLossPrice;
    /** Stop-loss that follows the price ("flow") given as an absolute price offset. */
    public boolean absoluteStopLossFlow;

    public boolean isAbsoluteStopLossFlow() {
        return absoluteStopLossFlow;
    }
}
