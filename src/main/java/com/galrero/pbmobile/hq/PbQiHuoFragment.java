package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;

/**
 * Futures quote page: the market groups of PbFuturesConfigBean as tabs, each listing its contracts.
 */
public class PbQiHuoFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbFuturesConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801300;
    }

    @Override
    protected int getHQType() {
        return 11;
    }
}
