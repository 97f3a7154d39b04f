/*
 * Holds two BigInteger quantities that both start at zero, so a fresh instance reads as zero
 * rather than null.
 */
package com.zenbenia.data.trade.bean;

import java.math.BigInteger;

public class AvailableQty {
    /**
     * The setters store whatever is passed, null included, and that replaces the zero default.
     */
    private BigInteger available = BigInteger.ZERO;
    private BigInteger availableT = BigInteger.ZERO;

    public BigInteger getAvailable() {
        return available;
    }

    public void setAvailable(BigInteger available) {
        this.available = available;
    }

    public BigInteger getAvailableT() {
        return availableT;
    }

    public void setAvailableT(BigInteger availableT) {
        this.availableT = availableT;
    }
}
