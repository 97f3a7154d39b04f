package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONObject;

/**
 * Quick-trade bar of a detail page: buy and sell the contract shown (the order page of its trade
 * type opens through PbQuickTradeManager, the page hears when it closes), the mini order book,
 * and a button to the full trade page.
 */
public class PbQuickTradePopWindow extends LinearLayout implements PbStockDetailInterface, PbOnThemeChangedListener {
    private IPQuickTradeData mIPData;
    private PbQuickTradeMiniPankou mPanKouView;
    private final Button mBuyButton;
    private final Button mSellButton;
    private final Button mGoTradeButton;
    private final TextView mInfoView;
    private boolean mWTCDSuccess = false;

    public PbQuickTradePopWindow(Context context) {
        this(context, null);
    }

    public PbQuickTradePopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInfoView = new TextView(context);
        mInfoView.setGravity(Gravity.CENTER);
        addView(mInfoView);
        LinearLayout buttons = new LinearLayout(context);
        mBuyButton = new Button(context);
        mBuyButton.setText("买入");
        mBuyButton.setOnClickListener(v -> trade(true));
        mSellButton = new Button(context);
        mSellButton.setText("卖出");
        mSellButton.setOnClickListener(v -> trade(false));
        mGoTradeButton = new Button(context);
        mGoTradeButton.setText("交易");
        buttons.addView(mBuyButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mSellButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mGoTradeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);
        onThemeChanged();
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
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Page id of the order page for the contract's trade type.
     */
    static int tradePageId(PbStockRecord r) {
        if (PbDataTools.isStockQH(r.MarketID, r.GroupFlag)) {
            return 802301;
        } else if (PbDataTools.isStockQiQuan(r.MarketID)) {
            return 802201;
        } else if (PbDataTools.isStockSHGoldXH(r.MarketID, r.GroupFlag) || PbDataTools.isStockSHGoldTD(r.MarketID, r.GroupFlag)
                || PbDataTools.isStockGJSXH(r.MarketID, r.GroupFlag)) {
            return 802601;
        } else if (PbDataTools.isStockXH(r.MarketID, r.GroupFlag)) {
            return 802701;
        } else if (PbDataTools.isStockWP(r.MarketID, r.GroupFlag)) {
            return 802801;
        }
        return 802101;
    }

    private void trade(boolean isBuy) {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        if (record == null) {
            return;
        }
        PbQuickTradeManager.getInstance().setDialogOnDismissListener(mIPData.getDismissListener());
        PbQuickTradeManager.getInstance().quickTrade(isBuy, record, tradePageId(record));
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

    public void onUIStyleChanged() {
        onThemeChanged();
    }

    public void refreshKMSLAmount() {
        onStockChange();
    }

    /**
     * A reply to a reverse-close order (反手): after the close the opposite side is opened.
     */
    public void checkFanShouOnDataReturn(boolean success, int reqNo, String entrustNo) {
        mWTCDSuccess = success;
    }

    public void checkFanshouOnDataPush() {
        updateKC();
    }

    public void setWTCDSuccessFlag(boolean success) {
        mWTCDSuccess = success;
    }

    public boolean isWTCDSuccess() {
        return mWTCDSuccess;
    }

    public void updateKC() {
        onStockChange();
    }

    public void updatePanKouKMSLView(JSONObject data, int reqNo) {
        onStockChange();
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
