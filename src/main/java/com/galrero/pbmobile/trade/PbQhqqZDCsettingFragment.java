package com.galrero.pbmobile.trade;

/**
 * Self-hedge setting of futures options (page 802311, trade function 6031): contract code and whether to hedge (1 or 0).
 */
public class PbQhqqZDCsettingFragment extends PbTradeRequestFormFragment {

    public PbQhqqZDCsettingFragment() {
        mPagerId = 802311;
    }

    @Override
    protected String[][] getFields() {
        return new String[][]{{"63", "合约代码"}, {"990", "是否自对冲(1/0)"}};
    }

    @Override
    protected int getFunctionNo() {
        return 6031;
    }

    @Override
    protected String getSubmitText() {
        return "保存设置";
    }
}
