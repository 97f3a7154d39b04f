/*
 * Holds one sort result: a type char, a count and an array of ContractSortData. The count is set
 * on its own, so nothing here ties it to the array's length.
 */
package com.zenbenia.data.quote.bean;

public class ContractSortInfo {
    private char sortType;
    private int count;
    private ContractSortData[] sortData;

    public char getSortType() {
        return sortType;
    }

    public void setSortType(char sortType) {
        this.sortType = sortType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ContractSortData[] getSortData() {
        return sortData;
    }

    public void setSortData(ContractSortData[] sortData) {
        this.sortData = sortData;
    }
}
