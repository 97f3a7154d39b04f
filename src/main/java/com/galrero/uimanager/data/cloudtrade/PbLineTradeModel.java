package com.galrero.uimanager.data.cloudtrade;

/**
 * 云端条件单（划线下单、止损止盈、价格条件单）：合约、触发条件、委托参数和状态
 */
public class PbLineTradeModel {
    public String id = "";
    public String contractName = "";
    public String tjdName = "";
    public String tradeMarket = "";
    public String tradeCode = "";
    /**
     * 1 当日有效，2 长期有效
     */
    public int timeCondition;
    public String direction = "";
    public String kpbz = "";
    public int volume;
    /**
     * 触发条件的比较符（>=、<=）与触发价
     */
    public String operator = "";
    public String value;
    public String limitPrice = "";
    public String limitPriceType = "";
    public int limitPriceOffset;
    public String status = "";
    /**
     * 止损单的止损价；浮动止损时随行情更新
     */
    public float StopLossPrice;
    /**
     * 浮动止损，按绝对价差跟随
     */
    public boolean StopLossFlow;
    public boolean StopLossAbsolute;

    public boolean isAbsoluteStopLossFlow() {
        return StopLossFlow && StopLossAbsolute;
    }

    @Override
    public String toString() {
        return "PbLineTradeModel{id=" + id + ", contract=" + tradeMarket + "/" + tradeCode + ", operator=" + operator
                + ", value=" + value + ", direction=" + direction + ", kpbz=" + kpbz + ", volume=" + volume
                + ", status=" + status + ", stopLoss=" + StopLossPrice + '}';
    }
}
