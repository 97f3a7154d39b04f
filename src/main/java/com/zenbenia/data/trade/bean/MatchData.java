/*
 * Records one match: account keys, match and order numbers, contract, side flags, price, quantity,
 * time, fee, a match-way flag and premium. It is a plain holder: values go in through setters and
 * come out unchanged, and nothing checks the order number here against any order object.
 */
package com.zenbenia.data.trade.bean;

import java.math.BigInteger;

public class MatchData {
    private String companyNo;
    private String userNo;
    private String addressNo;
    private String matchNo;
    private String orderNo;
    private String contractNo;
    /**
     * direct, offset and hedge are single chars that read as the char value 0 until set; their
     * codes pass through untouched.
     */
    private char direct;
    private char offset;
    private char hedge;
    private double matchPrice;
    /**
     * Unlike the quantity fields in the other trade beans, this one has no initializer, so it is
     * null until set and callers reading it must allow for that.
     */
    private BigInteger matchQty;
    /**
     * Date and time are one String, stored as given; no parsing or format check happens here.
     */
    private String matchDateTime;
    /**
     * Price, fee and premium are double primitives that read 0.0 until set.
     */
    private double matchFee;
    private char matchWay;
    private double premium;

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

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public char getOffset() {
        return offset;
    }

    public void setOffset(char offset) {
        this.offset = offset;
    }

    public char getHedge() {
        return hedge;
    }

    public void setHedge(char hedge) {
        this.hedge = hedge;
    }

    public double getMatchPrice() {
        return matchPrice;
    }

    public void setMatchPrice(double matchPrice) {
        this.matchPrice = matchPrice;
    }

    public BigInteger getMatchQty() {
        return matchQty;
    }

    public void setMatchQty(BigInteger matchQty) {
        this.matchQty = matchQty;
    }

    public String getMatchDateTime() {
        return matchDateTime;
    }

    public void setMatchDateTime(String matchDateTime) {
        this.matchDateTime = matchDateTime;
    }

    public double getMatchFee() {
        return matchFee;
    }

    public void setMatchFee(double matchFee) {
        this.matchFee = matchFee;
    }

    public char getMatchWay() {
        return matchWay;
    }

    public void setMatchWay(char matchWay) {
        this.matchWay = matchWay;
    }

    public double getPremium() {
        return premium;
    }

    public void setPremium(double premium) {
        this.premium = premium;
    }
}
