/*
 * Holds the contract and the four limits of a price warning, an upper and lower price and an upper
 * and lower growth width. Each limit is a double that starts at UNSET, and the setters store
 * values as given, with no range check.
 */
package com.zenbenia.data.common.bean;

/**
 * A price warning as set: a limit left at UNSET (4294967295) is not watched.
 */
public class MonitorOrderInsert {
    private String contractNo;
    /**
     * Using UNSET here, above its declaration, works because it is a static constant that exists
     * before any instance is built.
     */
    private double priceMax1 = UNSET;
    private double priceMin1 = UNSET;
    private double growthWidthMax = UNSET;
    private double growthWidthMin = UNSET;

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public double getPriceMax1() {
        return priceMax1;
    }

    public void setPriceMax1(double priceMax1) {
        this.priceMax1 = priceMax1;
    }

    public double getPriceMin1() {
        return priceMin1;
    }

    public void setPriceMin1(double priceMin1) {
        this.priceMin1 = priceMin1;
    }

    public double getGrowthWidthMax() {
        return growthWidthMax;
    }

    public void setGrowthWidthMax(double growthWidthMax) {
        this.growthWidthMax = growthWidthMax;
    }

    public double getGrowthWidthMin() {
        return growthWidthMin;
    }

    public void setGrowthWidthMin(double growthWidthMin) {
        this.growthWidthMin = growthWidthMin;
    }

    /**
     * A limit is read as unwatched by comparing it with this constant, so setting a limit to
     * exactly this value makes it unwatched again.
     */
    public static final double UNSET = 4.294967295E9;
}
