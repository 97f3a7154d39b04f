package com.zenbenia.ui.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Expiry profit and loss of a strategy: the texts of its maximum profit and maximum loss, and its
 * break-even prices, lowest first.
 */
public class EsOpProfitLoassData {

    private String maxProfit = "";
    private String maxLoss = "";
    private List<String> balancesPrices = new ArrayList<>();

    public String getMaxProfit() {
        return maxProfit;
    }

    public void setMaxProfit(String maxProfit) {
        this.maxProfit = maxProfit;
    }

    public String getMaxLoss() {
        return maxLoss;
    }

    public void setMaxLoss(String maxLoss) {
        this.maxLoss = maxLoss;
    }

    public List<String> getBalancesPrices() {
        return balancesPrices;
    }

    public void setBalancesPrices(List<String> balancesPrices) {
        this.balancesPrices = balancesPrices;
    }
}
