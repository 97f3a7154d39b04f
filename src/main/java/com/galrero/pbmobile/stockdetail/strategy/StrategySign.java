/*
 * A plain holder for one strategy signal, with every field kept as a string. toString prints all
 * seven fields, which helps when logging a signal.
 */
package com.galrero.pbmobile.stockdetail.strategy;

/**
 * 策略服务返回的一个K线信号
 */
public class StrategySign {
    public String instrument;
    public String color;
    public String price;
    public String orderTime;
    public String period;
    public String strategyId;
    public String tradingday;

    @Override
    public String toString() {
        return "StrategySign{instrument=" + instrument + ", color=" + color + ", price=" + price
                + ", orderTime=" + orderTime + ", period=" + period + ", strategyId=" + strategyId
                + ", tradingday=" + tradingday + '}';
    }
}
