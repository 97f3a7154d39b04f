package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;

/**
 * Spot quote page: the market groups of PbSpotConfigBean as tabs, each listing its contracts.
 */
public class PbXianHuoFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbSpotConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801400;
    }

    @Override
    protected int getHQType() {
        return 13;
    }
}
