package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;

/**
 * Outer-market (delayed) quote page: the market groups of PbOutsideDelayConfigBean as tabs, each listing its contracts.
 */
public class PbWaiPanDelayFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbOutsideDelayConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801705;
    }

    @Override
    protected int getHQType() {
        return 23;
    }
}
