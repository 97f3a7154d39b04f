package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;

/**
 * Outer-market (live) quote page: the market groups of PbOutsideConfigBean as tabs, each listing its contracts.
 */
public class PbWaiPanFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbOutsideConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801700;
    }

    @Override
    protected int getHQType() {
        return 18;
    }
}
