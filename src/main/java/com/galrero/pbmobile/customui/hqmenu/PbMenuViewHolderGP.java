package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * Drawer menu of the stock and index detail page; its cycle setting opens with the cycles that the
 * page's charts read: "ZS" for an index, else "GP".
 */
public class PbMenuViewHolderGP extends PbDefaultMenuViewHolder {

    public PbMenuViewHolderGP(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_gp;
    }
    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();
        boolean index = PbDataTools.isStockIndex(mStockRecord.MarketID, mStockRecord.GroupFlag);
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, index ? PbCycleManager.ZS : PbCycleManager.GP, PbMarketDetailActivity.GO_CYCLE_SETTING);
    }
}
