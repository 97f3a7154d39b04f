/*
 * Holds a sort type, a count and an array of SContractSortData, and turns them into a
 * ContractSortInfo whose entries come from each element's toContractSortData.
 */
package com.star.mobile;

import com.zenbenia.data.quote.bean.ContractSortData;
import com.zenbenia.data.quote.bean.ContractSortInfo;

//行情用合约排序信息
public class SContractSortInfo {
    private char sortType;      //合约排序方式
    private int count;          //合约排序数量
    private SContractSortData[] sortData;

    public int getCount() {
        return count;
    }

    public SContractSortData[] getSortData() {
        return sortData;
    }

    public char getSortType() {
        return sortType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSortData(SContractSortData[] sortData) {
        this.sortData = sortData;
    }

    public void setSortType(char sortType) {
        this.sortType = sortType;
    }

    public ContractSortInfo toContractSortInfo() {
        ContractSortInfo contractSortInfo = new ContractSortInfo();
        contractSortInfo.setCount(this.getCount());
        contractSortInfo.setSortType(this.getSortType());

        // The output array is sized from sortData.length, not from count, so the two can differ.
        // sortData must be set and hold no null entries, or a NullPointerException is thrown.
        ContractSortData[] contractSortDataArray = new ContractSortData[this.sortData.length];
        for (int i = 0; i < contractSortDataArray.length; i++) {
            contractSortDataArray[i] = this.sortData[i].toContractSortData();
        }
        contractSortInfo.setSortData(contractSortDataArray);

        return contractSortInfo;
    }

}
