package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Quick trade from the quote pages: opens the order page of the trade type for the contract,
 * and keeps the order requests sent from a quote page (by request number) and the orders waiting
 * for auto-cancel.
 */
public class PbQuickTradeManager {

    private static PbQuickTradeManager instance;

    public final List<PbEntrustNum> mZDCDArrays = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, PbRequestItem> requests = new HashMap<>();
    private DialogInterface.OnDismissListener dismissListener;

    public static synchronized PbQuickTradeManager getInstance() {
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }
        return instance;
    }

    public synchronized void addReq(int reqNo, PbRequestItem item) {
        requests.put(reqNo, item);
    }

    public synchronized boolean containsReq(int reqNo) {
        return requests.containsKey(reqNo);
    }

    public synchronized PbRequestItem removeReq(int reqNo) {
        return requests.remove(reqNo);
    }

    /**
     * True while another request of the same split order is still waiting for its reply.
     */
    public synchronized boolean containChaiNO(int chaidanNo) {
        for (PbRequestItem item : requests.values()) {
            if (item.isChaidan && item.chaidanNo == chaidanNo) {
                return true;
            }
        }
        return false;
    }

    public void setDialogOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * The quick order from a detail page: the order page opens on the contract, with the side
     * chosen; the detail page is told when it closes.
     */
    public void quickTrade(boolean isBuy, PbStockRecord record, int pageId) {
        quickJumpTrade(isBuy, record, pageId);
    }

    /**
     * Opens the trade page (pageId of the trade type) on the contract, buying or selling.
     */
    public void quickJumpTrade(boolean isBuy, PbStockRecord record, int pageId) {
        Activity activity = PbMobileApplication.currentActivity();
        if (activity == null || record == null) {
            return;
        }
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.MarketID = record.MarketID;
        codeInfo.ContractID = record.ContractID;
        codeInfo.GroupFlag = record.GroupFlag;
        PbGlobalData.getInstance().setCurrentOption(codeInfo);
        Intent intent = new Intent();
        intent.putExtra("pageId", pageId);
        intent.putExtra("isBuy", isBuy);
        intent.putExtra("market", record.MarketID);
        intent.putExtra("code", record.ContractID);
        PbUIManager.getInstance().execUICommand(new PbUICommand(pageId, activity, intent, false));
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    /**
     * The positions changed (a fill came back): closing orders are matched against them again
     * when next sent, so the waiting auto-cancel orders that were filled are dropped.
     */
    public void refreshPCRecordStatus() {
        for (PbEntrustNum entrust : mZDCDArrays) {
            if (!entrust.isZDCD) {
                mZDCDArrays.remove(entrust);
            }
        }
    }
}
