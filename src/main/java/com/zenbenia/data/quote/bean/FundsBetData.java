package com.zenbenia.data.quote.bean;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;

import java.util.Locale;

/**
 * Capital flow of a contract: its turnover signed by the day's price change (money flowing in
 * when the price is up), and for a commodity index, its main contract.
 */
public class FundsBetData {
    private String contractNo;
    private String mainContractNo;
    private double totalTurnOver;

    /**
     * Returns false when the contract has no quote.
     */
    public boolean setContractData(Contract contract) {
        if (contract == null) {
            return false;
        }
        QuoteBetData betData = new QuoteBetData(contract);
        if (!betData.isValid()) {
            return false;
        }
        contractNo = contract.getContractNo();
        totalTurnOver = Math.signum(betData.calculateDiffPrice()) * betData.getTurnover();
        Contract main = EsDataApi.getRealContract(getCommodityNo('Z') + "|MAIN");
        mainContractNo = main == null ? null : main.getContractNo();
        return true;
    }

    public String getContractNo() {
        return contractNo;
    }

    /**
     * The commodity number of the contract with its type field replaced, e.g. "SHFE|F|CU|2501"
     * with 'Z' gives "SHFE|Z|CU".
     */
    public String getCommodityNo(char type) {
        if (contractNo == null) {
            return "";
        }
        String[] parts = contractNo.split("\\|");
        if (parts.length < 3) {
            return contractNo;
        }
        return parts[0] + "|" + type + "|" + parts[2];
    }

    public String getMainContractNo() {
        return mainContractNo;
    }

    public double getTotalTurnOver() {
        return totalTurnOver;
    }

    /**
     * In units of ten thousand, e.g. 1234567 gives "123.46".
     */
    public String getTotalTurnOverString() {
        return String.format(Locale.US, "%.2f", totalTurnOver / 10000);
    }
}
