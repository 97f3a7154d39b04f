/*
 * Groups two contracts under one strike price kept as a string, so the strike keeps the caller's
 * text and is never compared as a number here; both contracts are null until set.
 */
package com.zenbenia.data.common.bean;

public class OptionContractPair {
    private String strikePrice;
    private Contract contract1;
    private Contract contract2;

    public String getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public Contract getContract1() {
        return contract1;
    }

    public void setContract1(Contract contract1) {
        this.contract1 = contract1;
    }

    public Contract getContract2() {
        return contract2;
    }

    public void setContract2(Contract contract2) {
        this.contract2 = contract2;
    }
}
