package com.zenbenia.data.common.bean;

/**
 * Holds one exchange of the code table, identified by its exchange number.
 */
public class Exchange {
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
     * Equality and hashing use only exchangeNo, so two Exchange objects with the same number are
     * equal whatever their names; toString prints that number.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Exchange && java.util.Objects.equals(exchangeNo, ((Exchange) o).exchangeNo);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(exchangeNo);
    }

    @Override
    public String toString() {
        return exchangeNo;
    }
}
