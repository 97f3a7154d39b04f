/*
 * Holds one contract number with a double value as set by the engine, and copies both into a
 * ContractSortData for the quote layer.
 */
package com.star.mobile;

import com.zenbenia.data.quote.bean.ContractSortData;

public class SContractSortData {
    private String contractNo;
    private double value;

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Each call returns a new object; later setter calls here do not change it.
     */
    public ContractSortData toContractSortData() {
        ContractSortData data = new ContractSortData();
        data.setContractNo(contractNo);
        data.setValue(value);
        return data;
    }
}
