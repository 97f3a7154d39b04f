/*
 * Describes one position: account keys, position number, contract, side and hedge chars, a price,
 * four BigInteger quantities and several double amounts. Nothing is calculated here. Each value is
 * stored and returned exactly as a caller sets it, so this class keeps no relation between fields.
 */
package com.zenbenia.data.trade.bean;

import java.math.BigInteger;

public class PositionData {
    private String companyNo;
    private String userNo;
    private String addressNo;
    private String positionNo;
    private String contractNo;
    private char direct;
    private char hedge;
    /**
     * positionPrice is a double that reads 0.0 until set; this class never updates it from match
     * data.
     */
    private double positionPrice;
    /**
     * All four quantities start at BigInteger.ZERO, so none is null on a fresh instance; the
     * setters accept any value, null included.
     */
    private BigInteger positionQty = BigInteger.ZERO;
    private BigInteger prePositionQty = BigInteger.ZERO;
    /**
     * frozenQty and canCoverQty are stored independently; this class derives neither from
     * positionQty or from the other, so callers must set each one.
     */
    private BigInteger frozenQty = BigInteger.ZERO;
    private BigInteger canCoverQty = BigInteger.ZERO;
    /**
     * The two float-profit values are held in separate doubles and are not derived from each other
     * or from the prices here.
     */
    private double floatProfit;
    private double floatProfitTBT;
    /**
     * The two calc prices and the deposit are doubles that read 0.0 until set, so an unset value
     * looks the same as a zero one.
     */
    private double depositCalcPrice;
    private double profitCalcPrice;
    private double deposit;

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getPositionNo() {
        return positionNo;
    }

    public void setPositionNo(String positionNo) {
        this.positionNo = positionNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public char getDirect() {
        return direct;
    }

    public void setDirect(char direct) {
        this.direct = direct;
    }

    public char getHedge() {
        return hedge;
    }

    public void setHedge(char hedge) {
        this.hedge = hedge;
    }

    public double getPositionPrice() {
        return positionPrice;
    }

    public void setPositionPrice(double positionPrice) {
        this.positionPrice = positionPrice;
    }

    public BigInteger getPositionQty() {
        return positionQty;
    }

    public void setPositionQty(BigInteger positionQty) {
        this.positionQty = positionQty;
    }

    public BigInteger getPrePositionQty() {
        return prePositionQty;
    }

    public void setPrePositionQty(BigInteger prePositionQty) {
        this.prePositionQty = prePositionQty;
    }

    public BigInteger getFrozenQty() {
        return frozenQty;
    }

    public void setFrozenQty(BigInteger frozenQty) {
        this.frozenQty = frozenQty;
    }

    public BigInteger getCanCoverQty() {
        return canCoverQty;
    }

    public void setCanCoverQty(BigInteger canCoverQty) {
        this.canCoverQty = canCoverQty;
    }

    public double getFloatProfit() {
        return floatProfit;
    }

    public void setFloatProfit(double floatProfit) {
        this.floatProfit = floatProfit;
    }

    public double getFloatProfitTBT() {
        return floatProfitTBT;
    }

    public void setFloatProfitTBT(double floatProfitTBT) {
        this.floatProfitTBT = floatProfitTBT;
    }

    public double getDepositCalcPrice() {
        return depositCalcPrice;
    }

    public void setDepositCalcPrice(double depositCalcPrice) {
        this.depositCalcPrice = depositCalcPrice;
    }

    public double getProfitCalcPrice() {
        return profitCalcPrice;
    }

    public void setProfitCalcPrice(double profitCalcPrice) {
        this.profitCalcPrice = profitCalcPrice;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }
}
