package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Quick-trade bar of a detail page: buy and sell the contract shown (the order goes out at once,
 * the page hears its reply and cancels it when its time is up), the mini order book, and a button
 * to the full trade page. Its keys follow the drawer's quick-trade style (ISQHQuickTradeStyle):
 * 传统 buys or sells to open or, with its 开仓/平仓 key switched, to close; 三键 buys and sells to
 * open and closes with 平仓. 反手 closes the position held and, once that close is answered or
 * filled, opens as many lots on the other side.
 */
public class PbQuickTradePopWindow extends LinearLayout implements PbStockDetailInterface, PbOnThemeChangedListener {
    private IPQuickTradeData mIPData;
    private PbQuickTradeMiniPankou mPanKouView;
    private final Button mBuyButton;
    private final Button mSellButton;
    private final Button mCloseButton;
    private final Button mFanShouButton;
    private final Button mGoTradeButton;
    private final LinearLayout mKeys;
    private final TextView mInfoView;
    private boolean mWTCDSuccess = false;
    private int mKMSLReqNo = -1;
    /** 传统: whether 买入 and 卖出 close instead of open. */
    private boolean mCloseMode = false;
    /** 反手: the request of the close sent (-1 none), the side and lots then to open. */
    private int mFanShouReqNo = -1;
    private boolean mFanShouBuy;
    private double mFanShouLots;

    public PbQuickTradePopWindow(Context context) {
        this(context, null);
    }

    public PbQuickTradePopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInfoView = new TextView(context);
        mInfoView.setGravity(Gravity.CENTER);
        addView(mInfoView);
        mKeys = new LinearLayout(context);
        mBuyButton = new Button(context);
        mBuyButton.setText("买入");
        mBuyButton.setOnClickListener(v -> trade(true));
        mSellButton = new Button(context);
        mSellButton.setText("卖出");
        mSellButton.setOnClickListener(v -> trade(false));
        mCloseButton = new Button(context);
        mCloseButton.setOnClickListener(v -> onCloseKey());
        mFanShouButton = new Button(context);
        mFanShouButton.setText("反手");
        mFanShouButton.setOnClickListener(v -> fanShou());
        mGoTradeButton = new Button(context);
        mGoTradeButton.setText("交易");
        addView(mKeys);
        onUIStyleChanged();
    }

    /** 1 三键, else 传统: the drawer's choice, else the app's default. */
    private static int getStyle() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "ISQHQuickTradeStyle",
                PbGlobalData.getInstance().getDefaultQhTradeMode());
    }

    public void setIPData(IPQuickTradeData data) {
        mIPData = data;
        onStockChange();
    }

    public void setPanKouView(PbQuickTradeMiniPankou panKouView) {
        mPanKouView = panKouView;
    }

    public void setGoTrade(View.OnClickListener listener) {
        mGoTradeButton.setOnClickListener(listener);
    }

    public void showGoTrade(boolean show) {
        mGoTradeButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void showWindow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        if (mPanKouView != null) {
            mPanKouView.setVisibility(show ? VISIBLE : GONE);
        }
        if (show) {
            updateKC();
        }
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /** 三键's 平仓 closes the position held; 传统's key switches 买入 and 卖出 between opening and closing. */
    private void onCloseKey() {
        if (getStyle() != 1) {
            mCloseMode = !mCloseMode;
            mCloseButton.setText(mCloseMode ? "平仓" : "开仓");
            return;
        }
        PbStockRecord record = tradeRecord();
        double[] lots = record == null ? new double[2] : lots(record);
        for (int side = 0; side < 2; side++) {
            if (lots[side] > 0) {
                order(side == 1, '1', lots[side]);
            }
        }
    }

    /** The default quick amount bought or sold: to open, or in 传统 with 平仓 chosen to close. */
    private void trade(boolean isBuy) {
        order(isBuy, getStyle() != 1 && mCloseMode ? '1' : '0', PbTradeOrderDefaultCountUtil.getDefaultQuickTradeAmount());
    }

    /**
     * 反手: the long lots held (else the short ones) are closed; once that close is answered or
     * filled, as many lots are opened on the other side.
     */
    private void fanShou() {
        PbStockRecord record = tradeRecord();
        double[] lots = record == null ? new double[2] : lots(record);
        if (lots[0] <= 0 && lots[1] <= 0) {
            Toast.makeText(getContext(), "没有可反手的持仓", Toast.LENGTH_SHORT).show();
            return;
        }
        mFanShouBuy = lots[0] <= 0;
        mFanShouLots = lots[0] > 0 ? lots[0] : lots[1];
        mFanShouReqNo = order(mFanShouBuy, '1', mFanShouLots);
    }

    private void openFanShou() {
        mFanShouReqNo = -1;
        order(mFanShouBuy, '0', mFanShouLots);
    }

    /**
     * Sends a quick order for the contract traded (the mapped one of a main contract) at the
     * quick-trade price kind through the current trade account, and registers the request so
     * that the page hears its reply and queues the order for auto-cancel; returns the request's
     * number (-1 when none was sent).
     */
    private int order(boolean isBuy, char kpbz, double volume) {
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        PbStockRecord record = tradeRecord();
        if (user == null || record == null) {
            return -1;
        }
        int reqNo = PbQuickTradeManager.getInstance().sendQuickOrder(isBuy, kpbz, volume, record, mIPData.getPageId());
        if (reqNo < 0) {
            return -1;
        }
        PbRequestItem item = new PbRequestItem();
        item.mLoginType = user.getLoginType();
        item.isKJFS = true;
        PbQuickTradeManager.getInstance().addReq(reqNo, item);
        return reqNo;
    }

    /** The quote of the contract traded (the mapped one of a main contract); null when there is none. */
    private PbStockRecord tradeRecord() {
        PbCodeInfo code = mIPData == null ? null : mIPData.getCodeInfoForTrade();
        if (code == null && mIPData != null && mIPData.getStockRecord() != null) {
            code = mIPData.getStockRecord().getCodeInfo();
        }
        PbStockRecord record = new PbStockRecord();
        return code != null && PbHQDataManager.getInstance().getHQData(record, code.MarketID, code.ContractID, code.GroupFlag)
                ? record : null;
    }

    /**
     * Asks for the current account's positions and money (the page's fund banner shows its reply,
     * 6012) and then for the lots of the contract traded that can be opened at the last price; the
     * page hands that reply (6044) to updatePanKouKMSLView.
     */
    private void requestKC() {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        PbStockRecord record = tradeRecord();
        if (data == null || record == null) {
            return;
        }
        int pageId = mIPData.getPageId();
        PbJYDataManager.getInstance().Request_Position(-1, pageId, pageId);
        PbJYDataManager.getInstance().Request_Money(-1, pageId, pageId, null, null);
        mKMSLReqNo = PbJYDataManager.getInstance().Request_KMSL(-1, pageId, pageId,
                PbTradeData.GetTradeMarketFromHQMarket(record.MarketID, record.GroupOffset),
                data.GetTradeCodeFromHQCode(record.ContractID, record.ExchContractID, record.MarketID), '0', '0',
                PbViewTools.getStringByFieldID(record, 5), null, null, 0, '0', '0', '0', '0', null, null);
    }

    private static String position(PbStockRecord record) {
        double[] lots = lots(record);
        return "多" + (long) lots[0] + " 空" + (long) lots[1];
    }

    /** The account's long and short lots of the contract (its position rows: 112 0 long / 1 short, 135 lots). */
    private static double[] lots(PbStockRecord record) {
        PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
        JSONObject hold = data == null ? null : data.GetHoldStock();
        double[] lots = new double[2];
        if (hold != null && hold.get("data") instanceof JSONArray) {
            for (Object o : (JSONArray) hold.get("data")) {
                JSONObject row = (JSONObject) o;
                if (record.ContractID.equals(row.getAsString("63")) && String.valueOf(record.MarketID).equals(row.getAsString("54"))) {
                    lots["1".equals(row.getAsString("112")) ? 1 : 0] += PbSTD.StringToDouble(row.getAsString("135"));
                }
            }
        }
        return lots;
    }

    @Override
    public void onStockChange() {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        mInfoView.setText(record == null ? "" : record.ContractName);
        onHQPush(record);
    }

    @Override
    public void onChiCangUpdate(PbStockRecord hqData) {
        updateKC();
    }

    @Override
    public void onHQPush(PbStockRecord hqData) {
        if (mPanKouView != null && hqData != null) {
            mPanKouView.setHQData(hqData);
        }
    }

    /** Lays the keys out by the quick-trade style: 买入, 卖出, then 开仓/平仓 (传统) or 平仓 (三键), 反手 and 交易. */
    public void onUIStyleChanged() {
        mKeys.removeAllViews();
        mCloseMode = false;
        mCloseButton.setText(getStyle() == 1 ? "平仓" : "开仓");
        for (Button key : new Button[]{mBuyButton, mSellButton, mCloseButton, mFanShouButton, mGoTradeButton}) {
            mKeys.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        onThemeChanged();
    }

    public void refreshKMSLAmount() {
        updateKC();
    }

    /**
     * A quick order's reply: the position and lots are asked for again; when it answers 反手's
     * close, the other side is opened (the close refused, 反手 ends).
     */
    public void checkFanShouOnDataReturn(boolean success, int reqNo, String entrustNo) {
        updateKC();
        if (reqNo != -1 && reqNo == mFanShouReqNo) {
            if (success) {
                openFanShou();
            } else {
                mFanShouReqNo = -1;
            }
        }
    }

    /** A fill or order state came: a 反手 close not yet answered, whose lots are no longer held, has filled, so the other side is opened. */
    public void checkFanshouOnDataPush() {
        updateKC();
        PbStockRecord record = tradeRecord();
        if (mFanShouReqNo != -1 && record != null && lots(record)[mFanShouBuy ? 1 : 0] <= 0) {
            openFanShou();
        }
    }

    public void setWTCDSuccessFlag(boolean success) {
        mWTCDSuccess = success;
    }

    public boolean isWTCDSuccess() {
        return mWTCDSuccess;
    }

    public void updateKC() {
        onStockChange();
        requestKC();
    }

    /** The reply to the bar's last request of the lots that can be opened: shown with the account's position. */
    public void updatePanKouKMSLView(JSONObject data, int reqNo) {
        PbStockRecord record = tradeRecord();
        if (mPanKouView != null && record != null && reqNo == mKMSLReqNo) {
            mPanKouView.setKC(position(record), PbTradeDetailUtils.formatWithDigits(data.getAsString("130"), 0));
        }
    }

    public void updateBZJData(JSONObject data, int reqNo) {
        onStockChange();
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mInfoView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        mBuyButton.setTextColor(PbThemeManager.getInstance().getUpColor());
        mSellButton.setTextColor(PbThemeManager.getInstance().getDownColor());
    }
}
