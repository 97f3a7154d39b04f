/*
 * Opens the shared cycle setting page from the futures detail drawer, passing a market code that
 * subclasses may change.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;

import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;

/**
 * Drawer menu of the futures detail page; its cycle setting opens with getCycleMarket(), "QH".
 */
public class PbMenuViewHolderQH extends PbDefaultMenuViewHolder {

    public PbMenuViewHolderQH(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    /**
     * Subclasses override this to open the page on another cycle set. PbMenuViewHolderQHQQ returns
     * "QQ".
     */
    protected String getCycleMarket() {
        return "QH";
    }

    @Override
    protected void commonCycleSettingClick() {
        // The base click handling runs before the setting page is started.
        super.commonCycleSettingClick();
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, getCycleMarket(), PbMarketDetailActivity.GO_CYCLE_SETTING);
    }
}
