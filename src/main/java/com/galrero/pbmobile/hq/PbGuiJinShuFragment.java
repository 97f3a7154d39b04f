package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;

/**
 * Gold and forex quote page: the market groups of PbGoldConfigBean as tabs, each listing its contracts.
 */
public class PbGuiJinShuFragment extends PbBankFragment {

    @Override
    protected PbBaseMarketConfigBean getMarketConfig() {
        return PbGoldConfigBean.getInstance();
    }

    @Override
    protected int getHQPageId() {
        return 801500;
    }

    @Override
    protected int getHQType() {
        return 14;
    }
}
