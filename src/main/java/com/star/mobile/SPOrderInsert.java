/*
 * Holds the fields the engine takes for a price monitor order: a contract number, two prices and
 * two growth widths, each a double that stays 0.0 until set.
 */
package com.star.mobile;

/**
 * A price monitor order as sent to the engine.
 */
public class SPOrderInsert {
    private String contractNo;
    /**
     * Nothing ties priceMax1 to priceMin1; any ordering is stored as given.
     */
    private double priceMax1;
    private double priceMin1;
    /**
     * The growth widths likewise are stored without a range check.
     */
    private double growthWidthMax;
    private double growthWidthMin;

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
}
