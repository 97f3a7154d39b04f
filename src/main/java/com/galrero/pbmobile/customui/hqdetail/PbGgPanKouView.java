package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * Order-book panel of the stock detail page (the futures panel's fields for a stock).
 */
public class PbGgPanKouView extends PbQhPanKouView {
    private PbStockBaseInfoRecord mBaseInfo;

    public PbGgPanKouView(Context context, boolean isLongClick) {
        super(context, isLongClick);
    }

    public void updateData(PbStockRecord record, PbStockRecord backupRecord, PbStockBaseInfoRecord baseInfo) {
        mBaseInfo = baseInfo;
        updateData(record, backupRecord);
    }

    public PbStockBaseInfoRecord getBaseInfo() {
        return mBaseInfo;
    }
}
