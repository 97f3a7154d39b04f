package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;

import com.galrero.hqunit.data.PbStockRecord;

/**
 * Drawer menu of the futures option detail page: the futures menu, whose trade row the page sets,
 * with the cycle setting opened with "QQ", the cycles its charts read.
 */
public class PbMenuViewHolderQHQQ extends PbMenuViewHolderQH {

    public PbMenuViewHolderQHQQ(Context context, PbStockRecord stockRecord) {
        super(context, stockRecord);
    }

    @Override
    protected String getCycleMarket() {
        return "QQ";
    }
}
