package com.galrero.pbmobile.customui.hqmenu;

import android.app.Activity;
import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;

import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;

/**
 * Drawer menu of the futures option detail page; its cycle setting opens with "QQ", the cycles its charts read.
 */
public class PbMenuViewHolderQHQQ extends PbDefaultMenuViewHolder {

    public PbMenuViewHolderQHQQ(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected void commonCycleSettingClick() {
        super.commonCycleSettingClick();
        PbQhCycleSettingActivity.startActForResult((Activity) mContext, "QQ", 1221);
    }
}
