/*
 * Carries an exchange's number and name from the engine; toExchange copies both into a new common
 * Exchange bean.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.Exchange;

public class SExchange {
    private String exchangeNo;
    private String exchangeName;

    public String getExchangeNo() {
        return exchangeNo;
    }

    public void setExchangeNo(String exchangeNo) {
        this.exchangeNo = exchangeNo;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    /**
     * Null fields are copied as null; nothing is filled in or checked.
     */
    public Exchange toExchange() {
        Exchange exchange = new Exchange();
        exchange.setExchangeNo(exchangeNo);
        exchange.setExchangeName(exchangeName);
        return exchange;
    }
}
