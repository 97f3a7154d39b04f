package com.zenbenia.ui.quote.champion;

/**
 * One contract of a member's position structure: the contract code, the quantity and the day's change.
 */
public class ChampionPositionStruct {

    private String code;
    private int qty;
    private int chg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getChg() {
        return chg;
    }

    public void setChg(int chg) {
        this.chg = chg;
    }
}
