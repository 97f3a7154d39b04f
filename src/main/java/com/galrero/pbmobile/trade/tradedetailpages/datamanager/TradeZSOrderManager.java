/*
 * Holds the state behind a stop-loss order screen: the chosen contract and its quote record, the
 * price mode, FOK/FAK flags, request codes and contract search lists. It turns screen input into
 * price text, stop-loss and take-profit figures, and trade requests. On resume,
 * updateOptionDataForResume picks the current contract and fills mOptionData, through the quote
 * cache or the name table in setStockData. It then subscribes to pushes, reloads margin and tick
 * size, and asks the view holder to set its amounts. getMarket or setPriceEditContent set
 * marketKind, which getMCurrentKJBJContent reads to map a list pick to mSellWTPriceMode. requestWT
 * sends an order, split across the worker thread when it exceeds the account cap; requestYunZSKC
 * posts a JSON condition order.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeZSOrderFragment;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnFOKFAKChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeZSOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTradeOrderParam;
import com.galrero.uimanager.data.PbTradeZJRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class TradeZSOrderManager implements OnHandlerMsgListener {

    /**
     * 1 when the stored order UI style preference equals 1, otherwise 0; reloaded by
     * getTradeSettings.
     */
    public int mKeysMode = 0;
    /**
     * Direction of the stop-loss order: 0 is the buy-open side (isZSOrderModeBuyOpen). The loss
     * and gain methods use it to pick price side '0' or '1' and the sign of the spread.
     */
    public int m2Key3CheckModule = 0;
    public boolean mbTradeModeAuto = false;
    /**
     * Allocated with four slots in initDefaults.
     */
    public int mKMSL[];
    /**
     * Replaced wholesale by updateZJData with the current trade data's money object.
     */
    public JSONObject mMoney;
    public PbCodeInfo mOptionCodeInfo = null;
    public PbStockRecord mOptionData = null;
    /**
     * Copied unchanged into every order built by requestWT, both single and split.
     */
    public char mMMLB;
    /**
     * Copied into orders next to mMMLB.
     */
    public char mKPBZ;
    /**
     * Order price sent by requestWT; the caller must set it before ordering.
     */
    public String mWTPrice;
    public String mSJPrice;
    /**
     * Quantity of the last order sent as a single request; a split order does not update it.
     */
    public String mCurrentWTSL;
    /**
     * The three local records are created in initDefaults, so they are non-null after
     * construction.
     */
    public PbTradeLocalRecord mTradeRecordZDWT;
    public PbTradeLocalRecord mTradeRecordZDWTPC;
    public PbTradeLocalRecord mTradeRecordZDWTPJ;
    public List<PbTradeZJRecord> m_ZJDataList = new ArrayList<PbTradeZJRecord>();
    /**
     * Fed with mbFak into PbTradeOrderParam.getPriceParam to derive jglb, yxq and cjlx for each
     * order. resetFOKFAKStatus clears both, and setPriceEditContent clears both for special price
     * modes.
     */
    public boolean mbFok = false;
    public boolean mbFak = false;
    /**
     * Label of the price mode last chosen through getMCurrentKJBJContent; set to "" when the pick
     * is out of range.
     */
    public String mCurrentKJBJContent = "";
    /**
     * Set to "1" at construction and passed to account lookups, KMSL requests and orders.
     */
    public String mTbbz;
    /**
     * Both lists are cleared at the start of each requestWT call.
     */
    public ArrayList<String> mTradeWTBHArray;
    public ArrayList<String> mTradeWTSLArray;
    /**
     * Request code to chunk quantity for a split order. sendBatchWT fills it from the worker
     * thread after requestWT has returned.
     */
    public HashMap<Integer, String> mWTRequestCodeArray;
    public boolean mIsWTCDSucess;
    public float mDWBZJ;
    /**
     * -1 means no preset price mode. 0 to 4 are modes whose price getEntrustPriceText reads from
     * quote fields, and any other value disables FOK/FAK and the price step buttons. It is set
     * from preferences or from the price mode tables.
     */
    public int mSellWTPriceMode = -1;
    /**
     * Loaded from the DefaultOrderMode_CHAOYI_QH preference by loadSurplusMode and getIsSurplus.
     */
    public boolean mbIsChaoYiUse = false;
    public int mStatusPC = 0;
    public int mStatusInCC = 0;
    /**
     * Reset to 0.01 by refreshDWBZJ, then replaced by the contract's tick when a matching tradable
     * item is found.
     */
    public float mMinPriceStep = 0.01f;
    public String mStrMinStep = "";
    /**
     * Decimal places passed to getPriceByStep in the price helpers.
     */
    public int mPriceDotLen = 2;
    /**
     * Quantity step read from the DefaultOrderCount_AddNum_QH preference, 1 if unset.
     */
    public int mAmountChangeNum = 1;
    public ArrayList<Integer> mKJFSRequestCodeArray;
    /**
     * Results that getSearchResult and getRawSearchResult index into by position.
     */
    public ArrayList<PbStockSearchDataItem> mSearchResultList = new ArrayList<PbStockSearchDataItem>();
    /**
     * Built by initSearchStockList and pruned by removeTasSupportedStocks.
     */
    public ArrayList<PbStockSearchDataItem> mSearchStockList = new ArrayList<PbStockSearchDataItem>();
    public boolean mIsJC = false;
    public boolean mbKJFSRuning = false;
    public boolean mIsWTBack = true;
    public boolean mbInitInputAmount = false;
    /**
     * Twenty request code slots. Slot 1 holds the quote subscription, slot 5 a single order, and
     * slots 6 and 8 the long and short KMSL requests.
     */
    public int[] mRequestCode;
    /**
     * Market family code set by setPriceEditContent and getMarket and read by
     * getMCurrentKJBJContent. Values 2 to 10 and 14 each pick one pair of type and mode tables. If
     * neither setter matched the market, it keeps its last value.
     */
    private int marketKind = 2;
    private OnFOKFAKChangeListener fokFakListener;
    private TradeDetailHandler tradeDetailHandler;
    private int tradeId;
    private int moduleCode;
    /**
     * Created on first use by submitTask, so tasks submitted through it run one at a time in
     * order.
     */
    private ExecutorService singleExecutor;
    /**
     * Supplied by the constructor; split orders run on it.
     */
    protected ExecutorService mWorkerThread;

    /**
     * initDefaults runs before the ids are stored. It only reads preferences and allocates
     * containers, so it does not depend on tradeId or moduleCode.
     */
    public TradeZSOrderManager(int tradeId, int moduleCode, ExecutorService executorService) {
        initDefaults();
        this.tradeId = tradeId;
        this.moduleCode = moduleCode;
        this.mWorkerThread = executorService;
    }

    /**
     * Allocates every container the other methods index into without null checks, such as
     * mRequestCode, and then loads the screen settings.
     */
    private void initDefaults() {
        mRequestCode = new int[20];
        mWTRequestCodeArray = new HashMap<Integer, String>();
        mKJFSRequestCodeArray = new ArrayList<>();
        mKMSL = new int[4];
        mMoney = new JSONObject();
        // The fields are still null during construction, so each of the three records is created
        // here.
        if (mTradeRecordZDWTPC == null) {
            mTradeRecordZDWTPC = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWTPJ == null) {
            mTradeRecordZDWTPJ = new PbTradeLocalRecord();
        }
        if (mTradeRecordZDWT == null) {
            mTradeRecordZDWT = new PbTradeLocalRecord();
        }
        mTradeWTBHArray = new ArrayList<String>();
        mTradeWTSLArray = new ArrayList<String>();
        mTbbz = String.valueOf('1');
        PbLog.d("TaoBao", "trade data manager init. tbbz:" + mTbbz);


        getTradeSettings();
    }

    /**
     * Returns true for every message without looking at its contents; the other listener callbacks
     * below are empty.
     */
    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {
        return true;
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo) {

    }

    /**
     * Registers this object with the handler, using 0 as the second argument. The handler is also
     * passed to PbYunJYManager in the Yun count getters, so call this before them.
     */
    public void setHandler(TradeDetailHandler handler) {
        tradeDetailHandler = handler;
        tradeDetailHandler.addOnMsgListeners(this, 0);
    }

    /**
     * Preference reads run on the calling thread. QHOrderUiStyle falls back to the global default
     * futures trade mode.
     */
    public void getTradeSettings() {
        if (PbPreferenceEngine.getInstance().getInt("MySettingConfig", "QHOrderUiStyle",
                PbGlobalData.getInstance().getDefaultQhTradeMode()) == 1) {
            mKeysMode = 1;
        } else {
            mKeysMode = 0;
        }

        mAmountChangeNum = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_QH", 1);
        mbTradeModeAuto = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig","Is_AUTO_STORAGE_SET_QH",false);
    }

    /**
     * Returns the default price for priceType 0 to 4 as text, or "" for any other type. In case 0,
     * for wtfx '1' it reads field 72, and for any other wtfx it reads field 73. When the over-one
     * preference for quan-ping or KJFS is on, that value goes through getPriceByStep with the tick
     * and decimals.
     */
    public String getPriceBySettings(int priceType, PbStockRecord stockRecord, char wtfx, boolean isQuanPing) {
        String result = "";
        boolean isChaoYiTrade = false;

        switch (priceType) {
            case 0:
                // isQuanPing selects which of two over-one preferences applies; both default to
                // false.
                if (isQuanPing) {
                    isChaoYiTrade = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultQuanPingMode_CHAOYI_QH", false);
                } else {
                    isChaoYiTrade = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKJFSMode_CHAOYI_QH", false);
                }
                if (wtfx == '1') {
                    result = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (isChaoYiTrade) {
                        // The direction flag passed to getPriceByStep is false for side '1' and
                        // true otherwise, mirroring the field choice above.
                        result = PbViewTools.getPriceByStep(result, mMinPriceStep, false, mPriceDotLen);
                    }
                } else {
                    result = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (isChaoYiTrade) {
                        result = PbViewTools.getPriceByStep(result, mMinPriceStep, true, mPriceDotLen);
                    }

                }

                break;
            case 1:
                result = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2:
                // Case 2 reads the opposite fields from case 0: field 73 for side '1' and field 72
                // otherwise.
                result = wtfx == '1' ? PbViewTools.getStringByFieldID(stockRecord, 73) :
                        PbViewTools.getStringByFieldID(stockRecord, 72);

                break;
            case 3:
                result = PbViewTools.getStringByFieldID(stockRecord, 70);

                break;
            case 4:
                result = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;

            // Unknown price types fall through with the initial empty string.
            default:
                break;
        }

        return result;
    }

    public int getKeyMode() {
        return mKeysMode;
    }

    public int getTradeAmountChangeNum() {
        return mAmountChangeNum;
    }

    public int getOrderMode() {
        return m2Key3CheckModule;
    }

    public boolean isZSOrderModeBuyOpen() {
        return m2Key3CheckModule == 0;
    }

    public void setOrderMode(int mode) {
        m2Key3CheckModule = mode;
    }

    /**
     * Reads the stored default price mode into mSellWTPriceMode, 0 if unset.
     */
    public void loadEntrustPriceMode() {
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
    }

    public void loadSurplusMode() {
        mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
    }

    /**
     * PbYunJYManager receives tradeDetailHandler, which is null until setHandler runs.
     */
    public int getYunTradeTjdNum() {
        return PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeTjdNum();
    }

    public int getYunTradeZszyNum() {
        return PbYunJYManager.getInstance(tradeDetailHandler).getYunTradeZszyNum();
    }

    /**
     * Clears both flags. Callers such as requestWT then refresh the view so the toggles match.
     */
    public void resetFOKFAKStatus() {
        mbFak = false;
        mbFok = false;
    }

    /**
     * Converts a search row to a PbCodeInfo, copying only code, market, group offset and name. It
     * returns null when the position is out of range.
     */
    public PbCodeInfo getSearchResult(int position) {
        PbStockSearchDataItem item = this.getRawSearchResult(position);
        if (item == null)
            return null;

        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;

        return codeInfo;
    }

    public PbStockSearchDataItem getRawSearchResult(int position) {
        // An empty or null list yields null before any index is checked.
        if (PbTradeDetailUtils.isListEmpty(mSearchResultList))
            return null;

        // Rejects negative positions and positions at or past size; for a list of 3, positions 0
        // to 2 are accepted.
        if (position < 0 || position > mSearchResultList.size() - 1)
            return null;

        return mSearchResultList.get(position);
    }

    /**
     * Re-reads the preference on each call, which overwrites any mode chosen from the price list
     * since the last read.
     */
    public int getSellEntrustPriceMode() {
        mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        return mSellWTPriceMode;
    }

    /**
     * Creates the single-thread executor lazily, so the first submit pays the creation cost and
     * later tasks queue behind earlier ones.
     */
    private void submitTask(Runnable task) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(task);
    }

    /**
     * Requests funds for this trade and module id, with empty strings for the two last arguments.
     */
    public void requestZJ() {
        PbJYDataManager.getInstance().Request_Money(-1, this.tradeId, this.moduleCode, "", "");
    }

    /**
     * An empty trade code shows a modal alert on the current activity that cannot be dismissed by
     * touching outside, and the method returns false. Any other code returns true without a
     * dialog.
     */
    private boolean checkContractSupported(String code) {
        boolean supported = true;

        if (TextUtils.isEmpty(code)) {
            supported = false;
            PbAlertDialog dialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("该合约暂不支持交易")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("确认", v -> onDialogConfirm(v));
            dialog.show();
        }

        return supported;
    }

    private static void onDialogConfirm(View v) {

    }

    /**
     * Translates the current price mode into the market order type char that orders carry.
     */
    public char getSJType() {
        return PbTradeOrderParam.getQhShwtType(mSellWTPriceMode);
    }

    /**
     * Does nothing unless a trade session exists, is logged in, and stockData is non-null. Market,
     * account and seat come from stockData; the exchange contract id comes from mOptionData, so
     * that must also be set.
     */
    public void requestKMSL(String longDJ, String shortDJ, PbStockRecord stockData, char bdFlag) {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
            return;

        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            return;

        if (stockData == null)
            return;

        String wtMarket = PbTradeData.GetTradeMarketFromHQMarket(stockData.MarketID, stockData.GroupOffset);
        String gdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(wtMarket, mTbbz);
        String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(wtMarket);
        // Fixed to "0"; only its first char is sent.
        String tradeMMLB = "0";
        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = param.jglb;
        char yxq = param.yxq;
        char cjlx = param.cjlx;

        String wtcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(stockData.ContractID, mOptionData.ExchContractID,
                stockData.MarketID);

        // Because && binds tighter than ||, the long request goes out when longDJ is neither "0"
        // nor "----" (case ignored), or when bdFlag is '1' whatever the price. For example, longDJ
        // "----" with bdFlag '0' sends nothing.
        if (!longDJ.equalsIgnoreCase("0") && !longDJ.equalsIgnoreCase("----") || bdFlag == '1') {
            // Long side, direction '0', stored in slot 6; the short request below uses direction
            // '1' and slot 8.
            mRequestCode[6] = PbJYDataManager.getInstance().Request_KMSL(-1, tradeId, moduleCode, wtMarket, wtcode,
                    '0', tradeMMLB.charAt(0), longDJ, gdzh, xwh, 0, bdFlag, jglb, yxq, cjlx, null, mTbbz);
        }

        if (!shortDJ.equalsIgnoreCase("0") && !shortDJ.equalsIgnoreCase("----") || bdFlag == '1') {
            mRequestCode[8] = PbJYDataManager.getInstance().Request_KMSL(-1, tradeId, moduleCode, wtMarket, wtcode,
                    '1', tradeMMLB.charAt(0), shortDJ, gdzh, xwh, 0, bdFlag, jglb, yxq, cjlx, null, mTbbz);
        }
    }

    /**
     * Reloads the preference first, so the result reflects the latest saved setting.
     */
    public boolean getIsSurplus() {
        loadSurplusMode();
        return mbIsChaoYiUse;
    }

    /**
     * Sets marketKind from the contract's market, then looks up content in that market's type
     * table. A match sets mSellWTPriceMode from the mode table at the same index; empty or unknown
     * text sets it to -1. It then writes the text to the field and enables or disables FOK/FAK,
     * price steps and over-one on the keyboard and holder. It returns early when no contract is
     * chosen.
     */
    public void setPriceEditContent(String content, EditText kjbjContent,
                                    PbTradeOrderCodePriceKeyBoard keyboard, PbTradeZSOrderViewHolder holder) {
        if (mOptionCodeInfo == null) {
            return;
        }
        // The CZCE branch checks the options sub-market first, so CZCE options get 14 and other
        // CZCE markets get 6. A market that matches no branch leaves marketKind at its last value.
        if (PbDataTools.isMarketIdSZGPQQ(mOptionCodeInfo.MarketID)) {
            marketKind = 3;
        } else if (PbDataTools.isMarketIdSHGPQQ(mOptionCodeInfo.MarketID)) {
            marketKind = 2;
        } else if (PbDataTools.isMarketIdSHFE(mOptionCodeInfo.MarketID)) {
            marketKind = 4;
        } else if (PbDataTools.isMarketIdDCE(mOptionCodeInfo.MarketID)) {
            marketKind = 5;
        } else if (PbDataTools.isMarketIdCZCE(mOptionCodeInfo.MarketID)) {
            if (PbDataTools.isMarketIdCZCE_QHQQ(mOptionCodeInfo.MarketID)) {
                marketKind = 14;
            } else {
                marketKind = 6;
            }
        } else if (PbDataTools.isMarketIdCFFEX(mOptionCodeInfo.MarketID)) {
            marketKind = 7;
        } else if (PbDataTools.isMarketIdINE(mOptionCodeInfo.MarketID)) {
            marketKind = 10;
        }
        // Each branch reads a type table and a mode table of the same family by the same index, so
        // the two tables must stay aligned entry by entry.
        if (marketKind == 3) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSZ, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 2) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 4) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 5) { //大连
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesDLQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        }  else if (marketKind == 6) { //郑州
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 14) { //郑州期权
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZZQHQQ, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 7) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesZJQH, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
            } else {
                mSellWTPriceMode = -1;
            }
        } else if (marketKind == 10) {
            int index = PbSTD.IsHave(PbQqSJPopWindow.sKjbjTypesSHNYZX, content);
            if (!content.isEmpty() && index >= 0) {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[index];
            } else {
                mSellWTPriceMode = -1;
            }
        }

        // With over-one enabled and a preset mode, the text's last character is dropped and the
        // over-one suffix added, so a 3-character label becomes 2 characters plus the suffix. The
        // isEmpty check keeps substring from getting a negative end.
        if (mbIsChaoYiUse && mSellWTPriceMode != -1 && !content.isEmpty()) {
            String substring = content.substring(0, content.length() - 1);
            content = substring + "超一";
        }

        kjbjContent.setText(content);

        // True only for preset modes outside 0 to 4 with over-one off. Those modes clear FOK/FAK,
        // grey out the keyboard toggles and disable the price plus and minus buttons. Every other
        // case re-enables them and clears the keyboard's list selection.
        if (mSellWTPriceMode != -1 && mSellWTPriceMode != 0 && mSellWTPriceMode != 1 && mSellWTPriceMode != 2
                && mSellWTPriceMode != 3 && mSellWTPriceMode != 4 && !mbIsChaoYiUse) {
            mbFok = false;
            mbFak = false;

            holder.showFOK(mbFok, keyboard);
            holder.showFAK(mbFak, keyboard);

            if (keyboard != null) {
                keyboard.setFOKFAKEnabled(false);
            }

            holder.setPriceAddAndMinusBtnEnable(false);

        } else {
            if (keyboard != null) {
                keyboard.setFOKFAKEnabled(true);
                keyboard.setSJListAdapterSelectIndex(-1);
            }
            holder.setPriceAddAndMinusBtnEnable(true);
        }

        // Over-one cannot be combined with modes 0 to 4 on the keyboard, so its toggle is disabled
        // there.
        if (mSellWTPriceMode == 0 || mSellWTPriceMode == 1 || mSellWTPriceMode == 2
                || mSellWTPriceMode == 3 || mSellWTPriceMode == 4) {
            if (mbIsChaoYiUse && keyboard != null) {
                keyboard.setChaoYiEnable(false);
            }
        }
    }

    /**
     * Gives the order price text for the current mode, or "" without a quote record. With over-one
     * on, modes 0 and 2 step the side's quote, field 73 for a bid or else 72, each falling back to
     * the other. Mode 1 steps field 5, falling back to 73. With mode -1 and over-one off, the
     * typed text is used as is.
     */
    private String getEntrustPriceText(EditText kjbjContent, Boolean isBid) {
        String result = "";
        String editString = "";

        if (mOptionData == null)
            return result;

        if (mSellWTPriceMode == -1 || mbIsChaoYiUse) {
            if (mbIsChaoYiUse) {
                if (mSellWTPriceMode == 0 || mSellWTPriceMode == 2) {

                    if (isBid) {
                        String price = PbViewTools.getStringByFieldID(mOptionData, 73);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(mOptionData, 72);
                        }
                        result = PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                    } else {
                        String price = PbViewTools.getStringByFieldID(mOptionData, 72);

                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(mOptionData, 73);
                        }
                        result = PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                    }
                } else if (mSellWTPriceMode == 1) {
                    String price = PbViewTools.getStringByFieldID(mOptionData, 5);
                    if (price.isEmpty()) {
                        price = PbViewTools.getStringByFieldID(mOptionData, 73);
                    }

                    if (isBid) {
                        result = PbViewTools.getPriceByStep(price, mMinPriceStep, true, mPriceDotLen);
                    } else {
                        result = PbViewTools.getPriceByStep(price, mMinPriceStep, false, mPriceDotLen);
                    }
                }

            } else {
                result = kjbjContent.getText().toString();
            }
        } else {
            // Without over-one, preset modes return raw quote fields without stepping. Modes 3 and
            // 4 have no fallback and may return "", as may unknown modes.
            switch (mSellWTPriceMode) {
                case 0:
                case 2:
                    editString = kjbjContent.getText().toString();

                    if (isBid) {
                        result = PbViewTools.getStringByFieldID(mOptionData, 73);
                        if (result.isEmpty()) {
                            result = PbViewTools.getStringByFieldID(mOptionData, 72);
                        }
                    } else {
                        result = PbViewTools.getStringByFieldID(mOptionData, 72);
                        if (result.isEmpty()) {
                            result = PbViewTools.getStringByFieldID(mOptionData, 73);
                        }
                    }
                    break;
                case 1:
                    result = PbViewTools.getStringByFieldID(mOptionData, 5);
                    if (result.isEmpty()) {
                        result = PbViewTools.getStringByFieldID(mOptionData, 73);
                    }
                    break;
                case 3:
                    result = PbViewTools.getStringByFieldID(mOptionData, 70);
                    break;

                case 4:
                    result = PbViewTools.getStringByFieldID(mOptionData, 71);
                    break;

                default:
                    break;
            }

        }


        return result;
    }

    public void setFokfakListener(OnFOKFAKChangeListener listener) {
        fokFakListener = listener;
    }

    /**
     * Fills record from the quote cache and returns whether data was found. The record must be
     * non-null, and market id 0 or an empty code gives false. This overload passes the contract's
     * group flag; bIsModifyMarket is not read.
     */
    public boolean getQHStockHQData(PbStockRecord record, PbCodeInfo codeInfo, boolean bIsModifyMarket) {
        short marketId = codeInfo.MarketID;
        String code = codeInfo.ContractID;

        if (record == null) return false;

        if (marketId == 0 || code == null || code.isEmpty())
            return false;

        return PbHQDataManager.getInstance().getHQData(record, marketId, code, codeInfo.GroupFlag);
    }

    /**
     * Same checks as above, but the cache lookup always passes group flag 0.
     */
    public boolean getQHStockHQData(PbStockRecord record, short marketId, String code, boolean bIsModifyMarket) {

        if (record == null) return false;

        if (marketId == 0 || code == null || code.isEmpty())
            return false;

        return PbHQDataManager.getInstance().getHQData(record, marketId, code, 0);
    }

    /**
     * Market id, a '$', then the lowercased code; for example 1000 and "AbC" give "1000$abc". code
     * must be non-null.
     */
    private String buildCacheKey(int marketId, String code) {
        return marketId + "$" + code.toLowerCase();
    }

    /**
     * Subscribes to quote pushes for list plus the current contract and stores the request code in
     * slot 1. A non-null codeInfo first replaces mOptionCodeInfo. Note that the caller's list is
     * modified by the append.
     */
    public void requestHQPushData(PbCodeInfo codeInfo, ArrayList<PbCodeInfo> list) {

        if (list == null) {
            list = new ArrayList<>();
        }
        if (codeInfo != null) {
            mOptionCodeInfo = codeInfo;
        }
        if (mOptionCodeInfo != null && mOptionCodeInfo.ContractID != null) {
            list.add(mOptionCodeInfo);
        }

        PbJSONArray contractArray = new PbJSONArray();

        for (int i = 0; i < list.size(); i++) {
            PbCodeInfo curCodeInfo = list.get(i);

            PbJSONObject jsObj = new PbJSONObject();
            // Each contract becomes an object with key "2" holding the market id as text and key
            // "3" holding the code. The array goes under key "1"; one contract gives one entry.
            jsObj.put("2", PbSTD.IntToString(curCodeInfo.MarketID), false);
            jsObj.put("3", curCodeInfo.ContractID, false);

            contractArray.add(jsObj.getString());
        }

        PbJSONObject object = new PbJSONObject();
        object.put("1", contractArray.getString(), true);

        String strRequest = object.toJSONString();
        mRequestCode[1] = PbHQController.getInstance().HQSubscribe(this.tradeId, this.moduleCode, 0, strRequest);
    }

    /**
     * Null until a quote record is loaded.
     */
    public String getTradeMarketCode() {
        if (mOptionData == null)
            return null;

        return PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
    }

    /**
     * Needs both a trade session and a quote record; otherwise null.
     */
    public String getTradeStockCode() {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null)
            return null;

        if (mOptionData == null)
            return null;

        return PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
    }

    /**
     * An empty tbbz counts as default, like one equal to mTbbz ignoring case.
     */
    private boolean isDefaultTbbz(String tbbz) {
        return tbbz.equalsIgnoreCase(mTbbz) || TextUtils.isEmpty(tbbz);
    }

    /**
     * Fills mOptionData when the quote cache has no data for model. It scans the market's name
     * table for the contract and copies its static fields into a fresh record, then adds group and
     * market info. When the cache lookup succeeds, the filled record stays local and mOptionData
     * is left unchanged.
     */
    public void setStockData(PbCodeInfo model) {
        if (model == null)
            return;

        PbStockRecord record = new PbStockRecord();
        boolean result = this.getQHStockHQData(record, model, false);
        if (!result) {
            mOptionData = null;
            ArrayList<PbNameTableItem> itemArray = PbHQDataManager.getInstance().getNameTableArray(model.MarketID);
            if (itemArray != null) {
                int count = itemArray.size();
                PbNameTableItem item;

                // The first row with the same market and a case-insensitive code match wins; null
                // rows are skipped.
                for (int i = 0; i < count; i++) {
                    item = itemArray.get(i);
                    if (item == null)
                        continue;
                    if (item.MarketID == model.MarketID) {
                        if (model.ContractID.equalsIgnoreCase(item.ContractID)) {
                            mOptionData = record;
                            mOptionData.PriceDecimal = item.PriceDecimal;
                            mOptionData.PriceRate = item.PriceRate;
                            mOptionData.VolUnit = item.VolUnit;
                            mOptionData.ContractName = item.ContractName;
                            mOptionData.ContractID = item.ContractID;
                            mOptionData.MarketID = item.MarketID;
                            mOptionData.GroupCode = item.GroupCode;
                            mOptionData.GroupOffset = item.GroupOffset;
                            mOptionData.ExchContractID = item.ExchContractID;
                            mOptionData.GroupOffset = item.GroupOffset;
                            mOptionData.GroupFlag = item.GroupFlag;

                            break;
                        }
                    }
                }
            }

            // With no matching row, mOptionData stays null and the group and market info below
            // is skipped.
            if (mOptionData == null)
                return;

            // Group info supplies trade fields, session start and end, and the group flag. The
            // group flag overrides the one copied from the name table.
            PbGroupInfoRecord infoRecord = PbHQDataManager.getInstance().searchMarketGroupInfo(mOptionData.MarketID, mOptionData.ContractID);

            PbMarketInfoRecord marketRecord = PbHQDataManager.getInstance().getMarketInfoByMarket(mOptionData.MarketID);
            if (marketRecord != null) {
                mOptionData.MarketCode = marketRecord.Code;
            }

            if (infoRecord != null) {
                mOptionData.TradeFields = infoRecord.TradeFields;
                // Copies four entries each of Start and End into the record's own arrays.
                PbSTD.memcpy(mOptionData.Start, infoRecord.Start, 4);
                PbSTD.memcpy(mOptionData.End, infoRecord.End, 4);
                mOptionData.GroupFlag = infoRecord.Flag;
            } else {
                PbLog.e("MyApp", "ERROR: MarketInfo.search failed,marketId=" + mOptionData.HQRecord.MarketID + "," + "code=" + mOptionData.HQRecord.ContractID);
            }
        }
    }

    /**
     * Fills mSearchStockList from one of two sources. When the trade session already caches a
     * search list, its non-SP contracts are copied after clearing. Otherwise the global code list
     * is filtered and each kept item is also added to the session cache, so later calls take the
     * first branch. Both paths end by dropping TAS-only contracts.
     */
    public void initSearchStockList() {
        PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
        if (trade == null) return;

        ArrayList<PbStockSearchDataItem> list = trade.getSearchStockList();
        if (list != null && list.size() > 0) {
            mSearchStockList.clear();
            for (int i = 0; i < list.size(); i++) {
                PbStockSearchDataItem item = list.get(i);
                if (PbDataTools.isSPContract(item.code))
                    continue;
                mSearchStockList.add(item);
            }
        } else {
            // This branch appends to mSearchStockList without clearing it first.
            ArrayList<PbStockSearchDataItem> searchStockArray = null;

            try {
                searchStockArray = PbGlobalData.getInstance().getSearchCodeArray();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ArrayList<PbTradeDataItem> listTrade = trade.getCanTradeOptionList();
            if (listTrade != null && !listTrade.isEmpty() && searchStockArray != null && !searchStockArray.isEmpty()) {

                int count = searchStockArray.size();
                PbStockSearchDataItem hqItem = null;
                // Lowercased quote code to trade market for every tradable option; a repeated code
                // keeps the last market.
                HashMap<String, String> canTradeMap = new HashMap<String, String>();

                for (PbTradeDataItem tradeItem : listTrade) {
                    canTradeMap.put(tradeItem.hqCode.toLowerCase(), tradeItem.tradeMarket);
                }

                for (int i = 0; i < count; i++) {
                    hqItem = searchStockArray.get(i);
                    boolean isGroupIndex = false;
                    // Options, indexes, sector indexes, bonds, spot, gold spot, gold T+D and SP
                    // contracts are skipped.
                    if (PbDataTools.isStockQiQuan(hqItem.market) || PbDataTools.isStockIndex(hqItem.market, hqItem.groupFlag) || PbDataTools.isStockBKIndex(hqItem.market, hqItem.groupFlag) ||
                            PbDataTools.isStockZQ(hqItem.market, hqItem.groupFlag) ||
                            PbDataTools.isStockXH(hqItem.market, hqItem.groupFlag) || PbDataTools.isStockSHGoldXH(hqItem.market, hqItem.groupFlag) ||
                            PbDataTools.isStockSHGoldTD(hqItem.market, hqItem.groupFlag) || PbDataTools.isSPContract(hqItem.code)) {
                        isGroupIndex = true;
                    }
                    if (isGroupIndex) continue;

                    //code 过滤为可交易的市场
                    String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(hqItem.market, 0);
                    String curTradeMarket = canTradeMap.get(hqItem.code.toLowerCase());
                    // An item is kept only when the code is tradable and its tradable market
                    // matches the market derived from the item's quote market (group offset 0),
                    // ignoring case.
                    if (curTradeMarket == null || !curTradeMarket.equalsIgnoreCase(tradeMarket)) {
                        continue;
                    }

                    trade.addStockIntoSearchList(hqItem);
                    mSearchStockList.add(hqItem);
                }
            }
        }
        removeTasSupportedStocks();
    }

    /**
     * Walks backwards so that remove(i) shifts only entries already checked. Items are removed
     * when isSupportTAS returns 2 for either the uppercased code or the uppercased extended code.
     */
    private void removeTasSupportedStocks() {
        if (this.mSearchStockList == null)
            return;

        PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
        if (trade == null) return;

        int count = this.mSearchStockList.size();

        for (int i = count - 1; i >= 0; i--) {
            PbStockSearchDataItem item = this.mSearchStockList.get(i);
            if (item == null) continue;

            String code = item.code;
            if (!TextUtils.isEmpty(code))
                code = code.toUpperCase();

            String extCode = item.extcode;
            if (!TextUtils.isEmpty(extCode))
                extCode = extCode.toUpperCase();

            if (trade.isSupportTAS(item.tradeMarket, code) == 2 || trade.isSupportTAS(item.tradeMarket, extCode) == 2) {
                this.mSearchStockList.remove(i);
            }
        }
    }

    /**
     * The fresh object replaces mMoney; this needs a current trade session.
     */
    public void updateZJData() {
        if (mMoney == null) {
            mMoney = new JSONObject();
        }
        mMoney = PbJYDataManager.getInstance().getCurrentTradeData().GetMoney();
    }

    /**
     * Sends an order for wtSl lots at mWTPrice for the current contract. It first builds a local
     * record and checks the trade connection and the trade code. When the account's order cap is
     * positive and below the quantity, the order is split on the worker thread; otherwise one
     * request goes out and its code is stored in slot 5. With bReset, FOK/FAK are cleared
     * afterwards.
     */
    public void requestWT(boolean bReset, String wtSl, PbTradeZSOrderFragment holder) {
        if (mOptionData == null)
            return;

        if (mTradeWTBHArray != null)
            mTradeWTBHArray.clear();
        if (mTradeWTSLArray != null)
            mTradeWTSLArray.clear();

        String wtMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // Without a trade session, code, account and seat stay null; the empty code then stops the
        // order at checkContractSupported.
        String wtcode = tradeData == null ? null : tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID,
                mOptionData.MarketID);
        String gdzh = tradeData == null ? null : tradeData.GetGDZHFromMarket(wtMarket, mTbbz);
        String xwh = tradeData == null ? null : tradeData.GetXWHFromMarket(wtMarket);

        PbTradeOrderParam param = PbTradeOrderParam.getPriceParam(mSellWTPriceMode, mbFok, mbFak);
        char jglb = param.jglb;
        char yxq = param.yxq;
        char cjlx = param.cjlx;

        // Parsed once for the cap check and the split; the single-order path sends the original
        // string.
        int requestWTSL = PbSTD.StringToInt(wtSl);

        PbTradeLocalRecord localRecord = new PbTradeLocalRecord();
        localRecord.mMarketCode = wtMarket;
        localRecord.mStockCode = wtcode;
        localRecord.mGDZH = gdzh;
        localRecord.mXWH = xwh;
        localRecord.mMMLB = mMMLB;
        localRecord.mKPBZ = mKPBZ;
        localRecord.mWTSL = wtSl;
        localRecord.mWTPrice = mWTPrice;
        localRecord.mSJType = getSJType();
        localRecord.mBDFlag = 0;
        localRecord.mTBBZ = mTbbz;

        // The connection check runs after the record is built but before anything is sent, so a
        // lost connection sends nothing.
        if (!wtPrehandleTradeConnected())
            return;

        if (!checkContractSupported(localRecord.mStockCode))
            return;

        int accountMaxOrderNumber = 0;
        if (tradeData != null) {
            // Price category '2' asks the session for the cap under quote pricing; the cap may
            // differ from the normal one.
            boolean isQuotePrice = jglb == '2';
            accountMaxOrderNumber = tradeData.getMaxOrderNum(wtMarket, wtcode, isQuotePrice);
        }

        // For example, 25 lots with a cap of 10 are split into 10, 10 and 5. A cap of 0 or less
        // means no limit is applied and one request is sent.
        if (accountMaxOrderNumber > 0 && accountMaxOrderNumber < requestWTSL) {
            if (mWTRequestCodeArray == null)
                mWTRequestCodeArray = new HashMap<Integer, String>();
            // Clearing first leaves only this order's chunk codes in the map.
            mWTRequestCodeArray.clear();

            submitBatchWT(mWTRequestCodeArray, requestWTSL, accountMaxOrderNumber, localRecord, jglb, yxq, cjlx, '1', "0", "6");

            // Saves the full requested quantity, not a chunk size, as the next default.
            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(requestWTSL);

            if (holder != null) {
                holder.showProgress();
            }
        } else {
            mRequestCode[5] = PbJYDataManager.getInstance().Request_WT(-1, tradeId, moduleCode, wtMarket, wtcode, mMMLB, mKPBZ, wtSl, mWTPrice,
                    gdzh, xwh, 0, getSJType(),
                    jglb, yxq, cjlx, '1', "0", mTbbz, "6");
            mCurrentWTSL = wtSl;

            PbTradeOrderDefaultCountUtil.saveDefaultQuickTradeAmount(PbSTD.StringToInt(wtSl));

            if (holder != null) {
                holder.showProgress();
            }

        }

        // Runs for both paths, right after sending or queuing.
        if (bReset) {
            this.resetFOKFAKStatus();

            if (holder != null)
                holder.invalidateFAKFOK();
        }
    }

    /**
     * Queues the split on mWorkerThread and returns at once. The request codes appear in codeArray
     * only after the worker has sent each chunk.
     */
    private void submitBatchWT(HashMap codeArray, int total, int delta, PbTradeLocalRecord localRecord, final char jglb, final char yxq, final char cjlx, final char bdFlag, final String bdCode, final String wtSource) {

        mWorkerThread.execute(() -> sendBatchWT(total, delta, localRecord, jglb, yxq, cjlx, bdFlag, bdCode, wtSource, codeArray));
    }

    /**
     * Sends chunks of delta lots until total is used up; the last chunk holds the remainder. For
     * total 25 and delta 10, restCount goes 25, 15, 5, 0 with chunks 10, 10, 5. A delta of 0 or
     * less with a positive total would not reduce restCount.
     */
    private void sendBatchWT(int total, int delta, PbTradeLocalRecord localRecord, final char jglb, final char yxq, final char cjlx, final char bdFlag, final String bdCode, final String wtSource, HashMap codeArray) {
        int restCount = total;
        int funLevelWTSL = 0;

        while (restCount > 0) {
            funLevelWTSL = restCount > delta ? delta : restCount;
            restCount -= funLevelWTSL;

            String wtsl = PbSTD.IntToString(funLevelWTSL);
            int requestCode = PbJYDataManager.getInstance().Request_WT(-1,
                    tradeId,
                    moduleCode,
                    localRecord.mMarketCode,
                    localRecord.mStockCode,
                    localRecord.mMMLB,
                    localRecord.mKPBZ,
                    wtsl,
                    localRecord.mWTPrice,
                    localRecord.mGDZH,
                    localRecord.mXWH,
                    localRecord.mBDFlag,
                    localRecord.mSJType,
                    jglb,
                    yxq,
                    cjlx,
                    bdFlag,
                    bdCode,
                    localRecord.mTBBZ,
                    wtSource);

            // Records each chunk's request code with its quantity text, for example "10".
            codeArray.put(requestCode, wtsl);
            PbLog.d("CDLOG", " new wt cd:" + requestCode + " size:" + codeArray.size());

            // Waits 10 ms between chunk requests. An interrupt is logged and the loop carries on
            // with the next chunk.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets margin and tick first, so a contract not found in the tradable list gets 0 margin, a
     * 0.01 tick and an empty tick text.
     */
    public void refreshDWBZJ() {
        mDWBZJ = 0;
        mMinPriceStep = 0.01f;
        mStrMinStep = "";

        if (mOptionData == null)
            return;

        String wtMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupOffset);
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;
        ArrayList<PbTradeDataItem> listOption = tradeData.getCanTradeOptionList();

        if (listOption != null && listOption.size() > 0) {
            for (PbTradeDataItem item : listOption) {
                // Matches by quote code and trade market, both ignoring case; the first match is
                // used.
                if (item.hqCode.equalsIgnoreCase(mOptionData.ContractID) && item.tradeMarket.equalsIgnoreCase(wtMarket)) {
                    mDWBZJ = PbSTD.StringToValue(item.strDWBZJ);
                    mMinPriceStep = PbSTD.StringToValue(item.strMinPrice);
                    // The tick text has trailing zeros and a trailing dot removed for display.
                    mStrMinStep = PbSTD.subZeroAndDot(item.strMinPrice);
                    break;
                }
            }
        }
    }

    /**
     * The global current option, when set, replaces mOptionCodeInfo. A contract that is not a
     * normal stock attribute clears the selection and returns, leaving mOptionData as it was.
     * Otherwise both branches subscribe, reload margin and ask the holder for amounts, so holder
     * must be non-null. They differ only in how the quote record is filled.
     */
    public void updateOptionDataForResume(PbTradeZSOrderViewHolder holder) {
        if (PbGlobalData.getInstance().getCurrentOption() != null)
            mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();

        if (mOptionCodeInfo != null && PbHQDefine.STOCK_ATTR.STOCK_NORMAL != PbDataTools.getStockAttr("", mOptionCodeInfo.ContractID)) {
            mOptionCodeInfo = null;
            return;
        }

        if (mOptionCodeInfo != null) {
            PbStockRecord record = new PbStockRecord();
            boolean result = this.getQHStockHQData(record, mOptionCodeInfo, false);
            if (result) {
                mOptionData = record;
                this.requestHQPushData(mOptionCodeInfo, null);
                this.refreshDWBZJ();
                holder.initKMSLAmount();
            } else {
                this.setStockData(mOptionCodeInfo);
                this.requestHQPushData(mOptionCodeInfo, null);
                this.refreshDWBZJ();
                holder.initKMSLAmount();
            }
        }
    }

    /**
     * Returns the price mode labels for a market from table index 5 onward and sets marketKind, as
     * in setPriceEditContent. Markets 1000 and 1001 have their own bond tables. A market matching
     * no branch returns an empty list and leaves marketKind unchanged.
     */
    public ArrayList<String> getMarket(int marketId) {
        int i = 0;

        ArrayList<String> marketList = new ArrayList<>();
        marketList.clear();
        if (PbDataTools.isMarketIdSHGPQQ(marketId)) {
            marketKind = 2;

            while (i < PbQqSJPopWindow.sKjbjTypesSH.length) {
                // Entries 0 to 4 are left out, so list position p matches table index p + 5;
                // getMCurrentKJBJContent relies on this.
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSH[i]);
                }
                i++;
            }

        } else if (PbDataTools.isMarketIdSZGPQQ(marketId)) {
            marketKind = 3;

            while (i < PbQqSJPopWindow.sKjbjTypesSZ.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSZ[i]);
                }
                i++;
            }
        } else if (PbDataTools.isMarketIdSHFE(marketId)) {
            marketKind = 4;
            while (i < PbQqSJPopWindow.sKjbjTypesSHQH.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHQH[i]);
                }
                i++;
            }
        } else if (PbDataTools.isMarketIdDCE(marketId)) {
            marketKind = 5;
            // DCE options set marketKind 5 but get an empty list.
            boolean qhqq = PbDataTools.isMarketIdDCE_QHQQ(marketId);
            if (!qhqq) {
                // This loop is bounded by the DCE mode table, while the labels come from the DCE
                // type table.
                while (i < PbQqSJPopWindow.sKjbjModeDLQH.length) {
                    if (i > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesDLQH[i]);
                    }
                    i++;
                }
            }
        } else if (PbDataTools.isMarketIdCZCE(marketId)) {
            if (PbDataTools.isMarketIdCZCE_QHQQ(marketId)) {
                marketKind = 14;
                while (i < PbQqSJPopWindow.sKjbjTypesZZQHQQ.length) {
                    if (i > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesZZQHQQ[i]);
                    }
                    i++;
                }
            } else {
                marketKind = 6;
                while (i < PbQqSJPopWindow.sKjbjTypesZZQH.length) {
                    if (i > 4) {
                        marketList.add(PbQqSJPopWindow.sKjbjTypesZZQH[i]);
                    }
                    i++;
                }
            }
        } else if (PbDataTools.isMarketIdCFFEX(marketId)) {
            marketKind = 7;
            // These two CFFEX market ids return an empty list after marketKind is set to 7.
            if (marketId == 2390 || marketId == 2302) {
                return marketList;
            }
            while (i < PbQqSJPopWindow.sKjbjTypesZJQH.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesZJQH[i]);
                }
                i++;
            }
        } else if (marketId == 1000) {
            marketKind = 8;
            while (i < PbQqSJPopWindow.sKjbjTypesSHZQ.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHZQ[i]);
                }
                i++;
            }
        } else if (marketId == 1001) {
            marketKind = 9;
            while (i < PbQqSJPopWindow.sKjbjTypesSZZQ.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSZZQ[i]);
                }
                i++;
            }
        } else if (PbDataTools.isMarketIdINE(marketId)) {
            marketKind = 10;
            while (i < PbQqSJPopWindow.sKjbjTypesSHNYZX.length) {
                if (i > 4) {
                    marketList.add(PbQqSJPopWindow.sKjbjTypesSHNYZX[i]);
                }
                i++;
            }
        }
        return marketList;
    }

    /**
     * Maps a position in the list from getMarket back to the full tables by adding 5. It sets
     * mSellWTPriceMode and the label and returns the label. For example, select 0 reads index 5.
     * An index past the mode table gives "" and keeps the old mode. An unmatched marketKind
     * returns the previous label.
     */
    public String getMCurrentKJBJContent(int select) {
        if (marketKind == 3) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSZ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZ[index];
            }
        } else if (marketKind == 2) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSH[index];
            }
        } else if (marketKind == 4) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHQH[index];
            }
        } else if (marketKind == 5) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeDLQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeDLQH[index]; ////获取到商品期货，大连的报价方式
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesDLQH[index];
            }
        } else if (marketKind == 6) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZZQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQH[index]; //获取到商品期货，郑州的报价方式
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQH[index];
            }
        } else if (marketKind == 14) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZZQHQQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZZQHQQ[index]; //获取到商品期货期权郑州的报价方式
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZZQHQQ[index];
            }
        } else if (marketKind == 7) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeZJQH.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeZJQH[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesZJQH[index];
            }
        } else if (marketKind == 8) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHZQ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHZQ[index];
            }
        } else if (marketKind == 9) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSZZQ.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSZZQ[index];
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSZZQ[index];
            }
        } else if (marketKind == 10) {
            int index = select + 5;
            if (index >= PbQqSJPopWindow.sKjbjModeSHNYZX.length) {
                mCurrentKJBJContent = "";
            } else {
                mSellWTPriceMode = PbQqSJPopWindow.sKjbjModeSHNYZX[index]; //获取到上海能源的报价方式
                mCurrentKJBJContent = PbQqSJPopWindow.sKjbjTypesSHNYZX[index];
            }
        }
        return mCurrentKJBJContent;
    }

    /**
     * Reads mOptionData directly, so a contract must be loaded first.
     */
    public boolean hasContractId() {
        return !TextUtils.isEmpty(mOptionData.ContractID);
    }

    /**
     * Checks the connection for the id the trade data manager reports as current.
     */
    public boolean wtPrehandleTradeConnected() {
        int connectedTradeId = PbJYDataManager.getInstance().getCurrentCid();
        return PbTradeReconnectManager.getInstance().wtPrehandleTradeConnected(connectedTradeId);
    }

    /**
     * "" without a contract; otherwise the tick text from refreshDWBZJ, which may also be "".
     */
    public String getMinStep() {
        if (mOptionData == null)
            return "";
        return mStrMinStep;
    }

    /**
     * Estimates the stop-loss amount as spread times contract multiplier times lots, with 2
     * decimals. For example, a spread of 2, a multiplier of 10 and 3 lots give 60.00. Modes 5, 6,
     * 7, 9, 15 to 19, 31 and 32 return "". So do a missing contract, no logged-in session, empty
     * lots, or a spread that is empty or "0".
     */
    public String getLoss(PbTradeZSOrderViewHolder holder) {
        switch (mSellWTPriceMode) {
            case 5:
            case 6:
            case 7:
            case 9:
                return "";
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return "";
            case 31:
            case 32:
                return "";

        }

        if (mOptionData != null) {
            String diff = holder.getEtStopLossPriceDiff().getText().toString();
            String amount = holder.getTradeAmount().getText().toString();

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData == null) return "";

            if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
                return "";

            if (TextUtils.isEmpty(amount))
                return "";

            // The trade market here is derived with the group flag, while requestWT uses the group
            // offset.
            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
            String wtcode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
            int mssl = getMSSL(tradeMarket, wtcode);

            if (TextUtils.isEmpty(diff) || "0".equals(diff))
                return "";

            // Text that does not parse falls to whatever StringToValue and StringToInt return; the
            // result is formatted with 2 decimals.
            float amountValue = PbSTD.StringToValue(diff) * mssl * PbSTD.StringToInt(amount) * 1.0f;
            return PbViewTools.getStringByFloatPrice(amountValue, 2);
        }

        return "";
    }

    /**
     * Gives the stop-loss trigger price. In buy-open mode it is the side '0' price minus the
     * spread; otherwise the side '1' price plus the spread. For example, 3500 and a spread of 20
     * give 3480 in buy-open mode. It is formatted to the contract's decimals, and a zero price, no
     * contract, or an empty or "0" spread give "".
     */
    public String getLossPrice(PbTradeZSOrderViewHolder holder) {
        String diff = holder.getEtStopLossPriceDiff().getText().toString();

        if (m2Key3CheckModule == 0) {
            float price = PbSTD.StringToValue(holder.getPriceEditContent('0'));
            if (price != 0 && mOptionData != null) {
                if (TextUtils.isEmpty(diff) || "0".equals(diff))
                    return "";

                return PbViewTools.getStringByFloatPrice(price - PbSTD.StringToValue(diff), mOptionData.PriceDecimal);
            }
        } else {
            float price = PbSTD.StringToValue(holder.getPriceEditContent('1'));
            if (price != 0 && mOptionData != null) {
                if (TextUtils.isEmpty(diff) || "0".equals(diff))
                    return "";

                return PbViewTools.getStringByFloatPrice(price + PbSTD.StringToValue(diff), mOptionData.PriceDecimal);

            }

        }
        return "";
    }


    /**
     * Spread as a percentage of the side's price, with 2 decimals. For example, a spread of 35 on
     * a price of 3500 gives 1.00. A zero price returns "" before the division.
     */
    public String getLossPercent(PbTradeZSOrderViewHolder holder) {
        float price = 0.0f;
        if (m2Key3CheckModule == 0) {
            price = PbSTD.StringToValue(holder.getPriceEditContent('0'));
        } else {
            price = PbSTD.StringToValue(holder.getPriceEditContent('1'));
        }

        if (price != 0 && mOptionData != null) {
            String diff = holder.getEtStopLossPriceDiff().getText().toString();
            if (TextUtils.isEmpty(diff) || "0".equals(diff))
                return "";

            return PbViewTools.getFromatDotlenPrice(String.valueOf((PbSTD.StringToValue(diff) * 100.0f) / price), 2);
        }

        return "";
    }

    /**
     * Same formula as getLoss using the take-profit spread. Modes 31 and 32 are not excluded here,
     * so they produce a figure.
     */
    public String getGain(PbTradeZSOrderViewHolder holder) {
        switch (mSellWTPriceMode) {
            case 5:
            case 6:
            case 7:
            case 9:
                return "";
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return "";

        }

        if (mOptionData != null) {
            String diff = holder.getEtStopGainPriceDiff().getText().toString();
            String amount = holder.getTradeAmount().getText().toString();

            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData == null) return "";
            if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
                return "";

            if (TextUtils.isEmpty(amount))
                return "";

            String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
            String wtcode = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
            int mssl = getMSSL(tradeMarket, wtcode);

            if (TextUtils.isEmpty(diff) || "0".equals(diff))
                return "";

            float amountValue = PbSTD.StringToValue(diff) * mssl * PbSTD.StringToInt(amount) * 1.0f;
            return PbViewTools.getStringByFloatPrice(amountValue, 2);
        }

        return "";
    }

    /**
     * Mirrors getLossPrice with the signs reversed: buy-open adds the spread, the other side
     * subtracts it.
     */
    public String getGainPrice(PbTradeZSOrderViewHolder holder) {
        String diff = holder.getEtStopGainPriceDiff().getText().toString();

        if (m2Key3CheckModule == 0) {
            float price = PbSTD.StringToValue(holder.getPriceEditContent('0'));
            if (price != 0 && mOptionData != null) {
                if (TextUtils.isEmpty(diff) || "0".equals(diff))
                    return "";

                return PbViewTools.getStringByFloatPrice(price + PbSTD.StringToValue(diff), mOptionData.PriceDecimal);

            }
        } else {
            float price = PbSTD.StringToValue(holder.getPriceEditContent('1'));
            if (price != 0 && mOptionData != null) {
                if (TextUtils.isEmpty(diff) || "0".equals(diff))
                    return "";

                return PbViewTools.getStringByFloatPrice(price - PbSTD.StringToValue(diff), mOptionData.PriceDecimal);

            }

        }
        return "";
    }

    /**
     * Same percentage as getLossPercent using the take-profit spread.
     */
    public String getGainPercent(PbTradeZSOrderViewHolder holder) {
        float price = 0.0f;
        if (m2Key3CheckModule == 0) {
            price = PbSTD.StringToValue(holder.getPriceEditContent('0'));
        } else {
            price = PbSTD.StringToValue(holder.getPriceEditContent('1'));
        }
        if (price != 0 && mOptionData != null) {
            String diff = holder.getEtStopGainPriceDiff().getText().toString();
            if (TextUtils.isEmpty(diff) || "0".equals(diff))
                return "";

            return PbViewTools.getFromatDotlenPrice(String.valueOf((PbSTD.StringToValue(diff) * 100.0f) / price), 2);
        }
        return "";
    }

    /**
     * Returns the contract multiplier. It scans the session's step option list under "data" for
     * the entry whose "54" matches the trade market and whose "63" matches the code, ignoring
     * case. It then parses that entry's "244"; a missing list, an empty list or no match gives 1.
     * A current trade session is required.
     */
    public int getMSSL(String tradeMarket, String code) {
        int mssl = 1;

        JSONArray array = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetStepOptionDealedList().get("data");

        if (array == null)
            return mssl;

        int count = array.size();

        if (count <= 0) {
            return mssl;
        }

        JSONObject jsonObject = null;
        for (int i = 0; i < count; i++) {
            jsonObject = (JSONObject) array.get(i);
            String mCurrentMarket = jsonObject.getAsString("54");
            String mCurrentCode = jsonObject.getAsString("63");

            if (mCurrentMarket.equalsIgnoreCase(tradeMarket) && mCurrentCode.equalsIgnoreCase(code)) {
                mssl = PbSTD.StringToInt(jsonObject.getAsString("244"));
                break;
            }
        }

        return mssl;
    }

    public void requestHoldStock(String gdzh, String xwh) {
    }

    /**
     * Collects the contract, spreads and absolute flag from the holder and posts a stop-loss open
     * condition with time condition 1. It returns quietly without a logged-in session; mOptionData
     * must be non-null.
     */
    public void requestYunZSKC(String orderId, String count, PbTradeZSOrderViewHolder holder, TJDRequestCallback requestCallback) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;
        if (!PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
            return;

        String market = PbTradeData.GetTradeMarketFromHQMarket(mOptionData.MarketID, mOptionData.GroupFlag);
        String code = tradeData.GetTradeCodeFromHQCode(mOptionData.ContractID, mOptionData.ExchContractID, mOptionData.MarketID);
        String contrcatName = mOptionData.ContractName;
        String name = mOptionData.ContractName + "的止损开仓";
        String zsk = holder.getEtStopLossPriceDiff().getText().toString();
        boolean isAbsolute = holder.isAbsoluteStopLoss();
        String zss = holder.getEtStopGainPriceDiff().getText().toString();

        buildAndPostZSKCTrade(tradeData.cid, name, contrcatName, market, code, orderId, count, zsk, isAbsolute, zss, 1, requestCallback);
    }

    /**
     * Builds and posts a condition order tied to an existing preset order. It returns -2 when not
     * logged in, -3 without a bound account, and -5 for bad parameters. Each of these also calls
     * back with failure. It returns 1 once the request is handed to the bind account manager,
     * whose callback carries the result.
     */
    private int buildAndPostZSKCTrade(int cid, String name, String contrcatName, String marketid, String code, String orderID, String count, String zsk, boolean type,
                                      String zss, int tradeType, TJDRequestCallback requestCallback) {

        if (cid < 0) {
            if (requestCallback != null) {
                requestCallback.onRequestBack(false, "交易未登录");
            }
            return -2;
        }

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cid);
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            if (requestCallback != null) {
                requestCallback.onRequestBack(false, "交易未登录");
            }
            return -2;
        }

        String token = PbBindAccountManager.getInstance().getBindIdByCID(cid);
        if (TextUtils.isEmpty(token)) {
            if (requestCallback != null) {
                requestCallback.onRequestBack(false, "当前用户未绑定条件单");
            }
            return -3;
        }

        float zsksp = PbSTD.StringToValue(zsk);
        float zsspsp = PbSTD.StringToValue(zss);

        // Name, contract name, market, code and order id must be non-empty, and at least one
        // spread must be a positive number. For example, an empty loss spread with a take-profit
        // spread of "15" passes.
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(contrcatName)
                && !TextUtils.isEmpty(marketid)
                && !TextUtils.isEmpty(code)
                && !TextUtils.isEmpty(orderID)
                && ((!TextUtils.isEmpty(zsk) && !(zsksp <= 0)) || (!TextUtils.isEmpty(zss) && !(zsspsp <= 0)))
        ) {
        } else {
            if (requestCallback != null) {
                requestCallback.onRequestBack(false, "参数不正确");
            }
            return -5;
        }


        // Tick size from the session; values of 0 or less are sent as 0.0 below.
        double minPriceStep = PbSTD.StringToDouble(tradeData.getMiniPrice(marketid, code));

        JSONObject contract = new JSONObject();
        contract.put("ExchangeCode", marketid);
        contract.put("ContractCode", code);

        String accid = PbGlobalData.getInstance().getSimpleJGID();
        // A missing volume defaults to one lot.
        if (TextUtils.isEmpty(count)) {
            count = "1";
        }

        JSONObject condition = new JSONObject();

        JSONArray contracts = new JSONArray();
        JSONObject mContract = new JSONObject();
        mContract.put("Contract", contract);
        // The attached contract uses direction "0" in buy-open mode, while the triggered order
        // below uses the opposite direction "1".
        mContract.put("Direction", isZSOrderModeBuyOpen() ? "0" : "1");

        JSONObject info = new JSONObject();
        PbUser user = PbJYDataManager.getInstance().getUserByCid(cid);
        // Account fields are added only when a user exists for cid; otherwise EAccountId is an
        // empty object.
        if (user != null) {
            String typeid = user.getAccountType();
            String lcode = user.getLoginType();
            String account = user.getAccount();
            String xwlb = user.getXwlb();

            info.put("53", typeid);
            info.put("67", lcode);
            info.put("249", account);
            info.put("879", xwlb);
            info.put("895", accid);
            info.put("Generator", "KeyElements");
            info.put("Type", "EAccountID");
        }

        mContract.put("EAccountId", info);
        mContract.put("HedgeFlag", "1");
        mContract.put("OpenPrice", 0);
        mContract.put("TodayFlag", "0");
        mContract.put("Volume", PbSTD.StringToInt(count));
        contracts.add(mContract);

        condition.put("AttachObject", contracts);

        condition.put("CancelFrozenEnable", false);
        condition.put("ConditionChoiced", 2);

        //条件列表
        JSONArray conditionList = new JSONArray();
        JSONObject conditionItem = new JSONObject();
        JSONObject positionStop = new JSONObject();

        // A positive loss spread turns on stop loss. The type flag from the holder's absolute
        // option sets FlowPrice to 0.0; otherwise FlowPrice is the tick when it is positive.
        if (!TextUtils.isEmpty(zsk) && zsksp > 0) {
            positionStop.put("AbsoluteStopLoss", true);
            positionStop.put("StopLossSpread", zsksp);

            if (type) {
                positionStop.put("FlowPrice", 0.0);
            } else {
                if (minPriceStep > 0) {
                    positionStop.put("FlowPrice", minPriceStep);
                } else {
                    positionStop.put("FlowPrice", 0.0);
                }
            }
        } else {
            positionStop.put("AbsoluteStopLoss", false);
        }
        // A positive take-profit spread turns on stop profit with break-even off; otherwise stop
        // profit is off.
        if (!TextUtils.isEmpty(zss) && zsspsp > 0) {
            positionStop.put("AbsoluteStopProfit", true);
            positionStop.put("AbsoluteBreakEven", false);
            positionStop.put("StopProfitSpread", zsspsp);
        } else {
            positionStop.put("AbsoluteStopProfit", false);
        }

        positionStop.put("StopLossCheckPriceType", "最新价");
        positionStop.put("StopLossCheckPriceCount", 1);
        positionStop.put("StopLossOrderPriceType", "对手价");
        positionStop.put("StopProfitCheckPriceType", "最新价");
        positionStop.put("StopProfitCheckPriceCount", 1);
        positionStop.put("StopProfitOrderPriceType", "对手价");
        positionStop.put("StopProfitOrderPriceOffset", 0);

        positionStop.put("OffsetFlag", "6");
        conditionItem.put("PositionStop", positionStop);
        conditionList.add(conditionItem);


        JSONObject presetOrderItem = new JSONObject();
        JSONObject presetOrder = new JSONObject();

        // Links the condition to the caller's preset order id with base price type 0.
        presetOrder.put("AttachPresetOrderID", orderID);
        presetOrder.put("PresetBasePriceType", 0);

        presetOrderItem.put("PresetStopOrder", presetOrder);
        conditionList.add(presetOrderItem);

        condition.put("ConditionList", conditionList);

        JSONArray contracntss = new JSONArray();
        contracntss.add(contract);
        condition.put("Contracts", contracntss);

        condition.put("CustomerId", accid);
        condition.put("Name", name);

        String trade_date = tradeData.trade_date;
        if (!TextUtils.isEmpty(trade_date)) {
            condition.put("TradeDate", trade_date);
        }

        // Added only for positive values; requestYunZSKC passes 1.
        if (tradeType > 0)
            condition.put("TimeCondition", tradeType);


        JSONObject conditionOrderAction = new JSONObject();

        conditionOrderAction.put("ActionType", 1);

        JSONObject smartOrder = new JSONObject();

        smartOrder.put("CancelOrderEnable", false);

        JSONObject orderItem = new JSONObject();

        orderItem.put("Contract", contract);
        orderItem.put("Direction", isZSOrderModeBuyOpen() ? "1" : "0");
        orderItem.put("EAccountId", info);

        JSONObject extRawData = new JSONObject();

        // The account lookup passes an empty tbbz here, unlike requestWT, which passes mTbbz.
        String gdzh = tradeData.GetGDZHFromMarket(marketid, "");
        extRawData.put("52", gdzh);
        String xwh = tradeData.GetXWHFromMarket(marketid);
        extRawData.put("161", xwh);
        extRawData.put("119", "1");
        extRawData.put("125", "0");
        extRawData.put("127", "0");
        extRawData.put("164", "mobile_yun");
        extRawData.put("41", "3");
        extRawData.put("42", "1");
        extRawData.put("495", "1");

        orderItem.put("ExtRawData", extRawData);


        if (minPriceStep > 0) {
            orderItem.put("MiniPriceTick", minPriceStep);
        } else {
            orderItem.put("MiniPriceTick", 0.0);
        }
        orderItem.put("OffsetFlag", "6");
        orderItem.put("PriceType", "2");
        // The bind token is sent as the user account only when a user was found for cid.
        if (user != null) {
            orderItem.put("UserAccountID", token);
        }
        orderItem.put("Volume", PbSTD.StringToInt(count));

        smartOrder.put("Order", orderItem);

        smartOrder.put("ReorderEnable", false);
        smartOrder.put("SplitOrderEnable", false);
        conditionOrderAction.put("SmartOrder", smartOrder);
        condition.put("OrderAction", conditionOrderAction);

        condition.put("Version", PbGlobalData.getInstance().getAppAndInnerVer());


        // The whole condition is sent as one JSON string together with the token and name; the
        // result arrives through requestCallback.
        PbBindAccountManager.getInstance().postNewZSKCTrade(condition.toJSONString(), contrcatName, token, name, "", requestCallback);
        return 1;
    }
}
