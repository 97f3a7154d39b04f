package com.zenbenia.ui.common.bean;

/**
 * One leg of an option strategy: its operate type (3 buy call, 4 sell call, 5 buy put, 6 sell put),
 * strike, option contract and premium (the contract's price).
 */
public class EsOpConOperate {

    private int tacticOperate;
    private double strikePrice;
    private String contractNo;
    private double money;

    public EsOpConOperate(int tacticOperate, double strikePrice, String contractNo, double money) {
        this.tacticOperate = tacticOperate;
        this.strikePrice = strikePrice;
        this.contractNo = contractNo;
        this.money = money;
    }

    public int getTacticOperate() {
        return tacticOperate;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    /** Buy legs (3, 5) pay the premium, sell legs (4, 6) receive it. */
    public boolean isBuy() {
        return tacticOperate == 3 || tacticOperate == 5;
    }

    public boolean isCall() {
        return tacticOperate == 3 || tacticOperate == 4;
    }
}
