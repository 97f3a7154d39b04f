/*
 * Declares what the option views read from their host: the activity, the underlying's record, up
 * and down option rows, a string list, column titles, the hot list and a position. It also
 * declares calls that build the hot list, open a long-tap menu and reorder the data.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.DialogInterface;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

/**
 * What the option T-quote and single-list views read from their host fragment.
 */
public interface IPQiQuanData {

    Activity getActivityContext();

    PbStockRecord getCurrentBiaoDiData();

    ArrayList<PbStockRecord> getQiQuanUpData();

    ArrayList<PbStockRecord> getQiQuanDownData();

    ArrayList<String> getXQJDataList();

    ArrayList<PbMyTitleSetting> getTitleSetting();

    ArrayList<PbStockRecord> getCurrentHotOptionList();

    int getPZPosition();

    void initHotOptionList();

    void qiquanViewItemLongClickMenu(PbCodeInfo info, DialogInterface.OnDismissListener onDismissListener);

    void changeDataViaAscendOrder(boolean ascendOrder, int type);
}
