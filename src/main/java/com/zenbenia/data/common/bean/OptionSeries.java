/*
 * Describes an option series: its number, an expiry date held as a long, the days to expiry as an
 * int, the commodity and the target contract. The date and the day count are separate fields, so
 * nothing here keeps them in step: setting one leaves the other as it was.
 */
package com.zenbenia.data.common.bean;

public class OptionSeries {
    private String seriesNo;
    private long expiryDate;
    private int expiryDays;
    private Commodity commodity;
    private Contract targetContract;

    public String getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(String seriesNo) {
        this.seriesNo = seriesNo;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(long expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getExpiryDays() {
        return expiryDays;
    }

    public void setExpiryDays(int expiryDays) {
        this.expiryDays = expiryDays;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public Contract getTargetContract() {
        return targetContract;
    }

    public void setTargetContract(Contract targetContract) {
        this.targetContract = targetContract;
    }
}
