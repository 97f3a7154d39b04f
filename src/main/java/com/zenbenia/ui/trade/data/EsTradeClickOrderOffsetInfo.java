package com.zenbenia.ui.trade.data;

/**
 * One leg of a ladder order: open ('O'), close ('C') or, for foreign contracts, no offset ('\0'), and its
 * lots.
 */
public class EsTradeClickOrderOffsetInfo {

    private char mOffset;
    private int mQty;

    public char getOffset() {
        return mOffset;
    }

    public void setOffset(char offset) {
        mOffset = offset;
    }

    public int getQty() {
        return mQty;
    }

    public void setQty(int qty) {
        mQty = qty;
    }
}
