package com.galrero.pbmobile.customui.quick;

import android.content.DialogInterface;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;

/**
 * What the quick-trade window reads from its detail page: the page id it answers under, who to
 * tell when an order dialog closes, the quote shown and the contract to trade.
 */
public interface IPQuickTradeData {

    int getPageId();

    DialogInterface.OnDismissListener getDismissListener();

    PbStockRecord getStockRecord();

    PbCodeInfo getCodeInfoForTrade();
}
