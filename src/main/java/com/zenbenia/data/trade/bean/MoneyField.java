/*
 * One index-value pair from a MoneyData array; both start at zero and are stored without checks.
 */
package com.zenbenia.data.trade.bean;

public class MoneyField {
    private int index;
    private double value;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
