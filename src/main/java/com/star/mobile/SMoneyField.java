/*
 * Pairs an int index with a double value and copies both into a new trade MoneyField on
 * toMoneyField.
 */
package com.star.mobile;

import com.zenbenia.data.trade.bean.MoneyField;

public class SMoneyField {
    /**
     * Stored as given, with no range check.
     */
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

    public MoneyField toMoneyField() {
        MoneyField field = new MoneyField();
        field.setIndex(index);
        field.setValue(value);
        return field;
    }
}
