/*
 * Holds one price level, a double price and a BigInteger quantity, and copies both into a new
 * quote QuoteField.
 */
package com.star.mobile;

import com.zenbenia.data.quote.bean.QuoteField;
import java.math.BigInteger;

public class SQuoteFieldL2 {
    private double price;
    /**
     * Has no default, so it is null until set, unlike the zero-initialised quantities in the other
     * beans.
     */
    private BigInteger qty;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public BigInteger getQty() {
        return qty;
    }

    public void setQty(BigInteger qty) {
        this.qty = qty;
    }

    public QuoteField toQuoteField() {
        QuoteField field = new QuoteField();
        field.setPrice(price);
        field.setQty(qty);
        return field;
    }
}
