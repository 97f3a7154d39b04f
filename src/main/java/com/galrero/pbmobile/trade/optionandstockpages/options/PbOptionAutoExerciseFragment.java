package com.galrero.pbmobile.trade.optionandstockpages.options;

import com.galrero.pbmobile.trade.PbTradeRequestFormFragment;

/**
 * Automatic exercise of stock options (page 802209, trade function 6033): contract code and the quantity to exercise at expiry.
 */
public class PbOptionAutoExerciseFragment extends PbTradeRequestFormFragment {

    public PbOptionAutoExerciseFragment() {
        mPagerId = 802209;
    }

    @Override
    protected String[][] getFields() {
        return new String[][]{{"63", "期权代码"}, {"130", "自动行权数量"}};
    }

    @Override
    protected int getFunctionNo() {
        return 6033;
    }

    @Override
    protected String getSubmitText() {
        return "提交";
    }
}
