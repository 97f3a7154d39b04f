package com.galrero.pbmobile.trade;

/**
 * Exercise of a futures option position (page 802310, trade function 6030): contract code and quantity.
 */
public class PbQHQQTradeXingQuanFragment extends PbTradeRequestFormFragment {

    public PbQHQQTradeXingQuanFragment() {
        mPagerId = 802310;
    }

    @Override
    protected String[][] getFields() {
        return new String[][]{{"63", "期权代码"}, {"130", "行权数量"}};
    }

    @Override
    protected int getFunctionNo() {
        return 6030;
    }

    @Override
    protected String getSubmitText() {
        return "行权";
    }
}
