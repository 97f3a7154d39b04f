package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;

/**
 * Drawer menu of the stock option detail page; its cycle setting opens with "QQ", the cycles its charts read.
 */
public class PbMenuViewHolderGPQQ extends PbDefaultMenuViewHolder {

    public PbMenuViewHolderGPQQ(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected int getMenuInflaterId() {
        return R.layout.pb_detail_drawer_menu_gp;
    }
    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "QQ", PbMarketDetailActivity.GO_CYCLE_SETTING);
    }
}
