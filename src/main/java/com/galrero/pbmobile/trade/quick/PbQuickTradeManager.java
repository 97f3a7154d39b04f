package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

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
     * The quick order of a quote page, a dialog on the record: its side, the default quick amount
     * and the quick-trade price; 下单 sends it to open through the current trade account under the
     * caller's page id, whose replies come to the dialog while it shows (the others go on to the
     * page). Closed, the page has its replies again and the dismiss listener set for this order
     * is told.
     */
    public void quickTrade(boolean isBuy, PbStockRecord record, int pageId) {
        Activity activity = PbMobileApplication.currentActivity();
        DialogInterface.OnDismissListener listener = dismissListener;
        dismissListener = null;
        if (activity == null || record == null) {
            return;
        }
        double amount = PbTradeOrderDefaultCountUtil.getDefaultQuickTradeAmount();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle((isBuy ? "快买 " : "快卖 ") + record.ContractName)
                .setMessage("价格 " + quickPrice(record, isBuy) + "  数量 " + (long) amount)
                .setPositiveButton("下单", null)
                .setNegativeButton("取消", null)
                .create();
        PbUIListener page = PbUIManager.getInstance().getUIListener(pageId);
        Handler pageHandler = page.getHandler();
        int[] sent = {-1};
        Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (sent[0] >= 0 && msg.what == 1000 && data.getInt("requestNO") == sent[0]) {
                    JSONObject reply = (JSONObject) data.getSerializable("jData");
                    boolean failed = data.getLong("errorCode") < 0 && reply != null;
                    Toast.makeText(activity, failed ? reply.getAsString("2") : "委托已发送", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (pageHandler != null) {
                    pageHandler.sendMessage(Message.obtain(msg));
                }
            }
        };
        page.regHandler(replies);
        dialog.setOnDismissListener(d -> {
            if (page.getHandler() == replies) {
                page.regHandler(pageHandler);
            }
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (sent[0] >= 0) {
                return;
            }
            sent[0] = sendQuickOrder(isBuy, '0', amount, record, pageId);
            if (sent[0] < 0) {
                Toast.makeText(activity, "请先登录交易账户", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * The price of a quick order: the quick-trade price kind's (0 the opposite best price, 1 the
     * last price, 2 the own side's; 对手价超一 one price step beyond the opposite one), the last
     * price when that side of the book is empty.
     */
    public static String quickPrice(PbStockRecord record, boolean isBuy) {
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);
        String price = PbViewTools.getStringByFieldID(record, mode == 1 ? 5 : (mode == 2) == isBuy ? 72 : 73);
        if (PbSTD.StringToValue(price) <= 0) {
            price = PbViewTools.getStringByFieldID(record, 5);
        } else if (mode == 0 && PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false)) {
            price = PbViewTools.getPriceByStep(price, getPriceStep(record), isBuy, record.PriceDecimal);
        }
        return price;
    }

    /**
     * Sends a quick order of the record through the current trade account: buy or sell, open
     * ('0') or close ('1'), at quickPrice, owned by and answered to pageId; returns the request's
     * number, -1 when no trade account is logged in.
     */
    public int sendQuickOrder(boolean isBuy, char kpbz, double volume, PbStockRecord record, int pageId) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        if (data == null || !data.mTradeLoginFlag) {
            return -1;
        }
        return PbJYDataManager.getInstance().Request_WT(-1, pageId, pageId,
                PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset),
                data.GetTradeCodeFromHQCode(record.ContractID, record.ExchContractID, record.MarketID), isBuy ? '0' : '1', kpbz,
                String.valueOf(volume), quickPrice(record, isBuy), null, null, 0, '0', '0', '0', '0', '0', null, null, null);
    }

    /** The contract's price step as the account's tradable contracts give it (0.01 when they don't list it). */
    private static float getPriceStep(PbStockRecord record) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        String wtMarket = PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset);
        if (tradeData != null && tradeData.getCanTradeOptionList() != null) {
            for (PbTradeDataItem item : tradeData.getCanTradeOptionList()) {
                if (item.hqCode.equalsIgnoreCase(record.ContractID) && item.tradeMarket.equalsIgnoreCase(wtMarket)) {
                    return PbSTD.StringToValue(item.strMinPrice);
                }
            }
        }
        return 0.01f;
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
