/*
 * Pairs a contract number with one double sort value; ContractSortInfo holds an array of these.
 */
package com.zenbenia.data.quote.bean;

public class ContractSortData {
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
}
