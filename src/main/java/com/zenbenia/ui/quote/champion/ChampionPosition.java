package com.zenbenia.ui.quote.champion;

/**
 * One member's row of a position ranking: its rank, name, quantity and the day's change; type 1
 * volume, 2 long positions, 3 short positions.
 */
public class ChampionPosition {

    private int rank;
    private String member;
    private int qty;
    private int chg;
    private int type;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
