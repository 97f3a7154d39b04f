package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;

/**
 * Stock quote page: the market groups of PbStockConfigBean as tabs, each listing its contracts.
 */
public class PbGuPiaoFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbStockConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801100;
    }

    @Override
    protected int getHQType() {
        return 10;
    }
}
