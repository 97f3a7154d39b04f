/*
 * Pairs two option contracts under one strike price string and turns them into an
 * OptionContractPair. The price multiple comes from the first contract's commodity. When that
 * multiple differs from 1, the strike is parsed, multiplied by it and reformatted with
 * EsDataApi.formatPrice; otherwise the string passes through unchanged.
 */
package com.star.mobile;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.OptionContractPair;

public class SOptionContractPair {
    private String  strikePrice;
    private SContract Contract1;
    private SContract Contract2;

    public SContract getContract1() {
        return Contract1;
    }

    public SContract getContract2() {
        return Contract2;
    }

    public String getStrikePrice() {
        return strikePrice;
    }

    public void setContract1(SContract contract1) {
        Contract1 = contract1;
    }

    public void setContract2(SContract contract2) {
        Contract2 = contract2;
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public OptionContractPair toOptionContractPair() {
        OptionContractPair optionContractPair = new OptionContractPair();

        SCommodity commodity = Contract1 == null ? null : Contract1.getCommodity();
        String strikePriceNew = strikePrice;

        if (null != commodity) {
            double priceMultiple = commodity.getPriceMultiple();
            // A multiple within 0.000001 of 1 counts as 1. Example: strike "2500" with multiple
            // 0.5 gives 1250.0 before formatting. In the scaled case strikePrice must parse as a
            // double, or NumberFormatException is thrown.
            if (priceMultiple != 1 && Math.abs(priceMultiple - 1) > 0.000001f) {
                double price = Double.parseDouble(strikePrice);
                price *= priceMultiple;
                strikePriceNew = EsDataApi.formatPrice(commodity.toCommodity(), price);
            }
        }

        optionContractPair.setStrikePrice(strikePriceNew);
        optionContractPair.setContract1(Contract1 == null ? null : Contract1.toContract());
        optionContractPair.setContract2(Contract2 == null ? null : Contract2.toContract());

        return optionContractPair;
    }
}
