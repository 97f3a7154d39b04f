package com.galrero.pbmobile.hq;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbmobile.settings.PbQHBlockBreedsActivity;

/**
 * Futures quote page: the market groups of PbFuturesConfigBean as tabs, each listing its contracts,
 * less the breeds blocked in the drawer's 屏蔽品种.
 */
public class PbQiHuoFragment extends PbBankFragment {

    private String mBlockBreeds;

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

    /** Back from 屏蔽品种 (the drawer's page), a changed choice lists the group again. */
    @Override
    public void onResume() {
        super.onResume();
        String blocked = PbQHBlockBreedsActivity.getBlockBreeds();
        if (mBlockBreeds != null && !mBlockBreeds.equals(blocked) && !isHidden()) {
            procTitleClick(mCurrentPosition);
        }
        mBlockBreeds = blocked;
    }
}
