package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Line-trade bar of a detail page (划线下单): the line order being drawn on the chart (price,
 * side, volume), the contract's untriggered line orders from the cloud condition server, and the
 * edit mode the chart reads (1 show only, others editable).
 */
public class PbLineTradeEditWindow extends LinearLayout
        implements PbLineTradeDataInjector, PbStockDetailInterface, PbOnThemeChangedListener {

    public interface OnSaveListener {
        void onSaved();
    }

    private IPLineTradeData mIPData;
    private PbLineTradeModel mModel;
    private final ArrayList<PbLineTradeModel> mUnTriggered = new ArrayList<>();
    private int mEditMode = 1;
    private final TextView mInfoView;

    public PbLineTradeEditWindow(Context context) {
        this(context, null);
    }

    public PbLineTradeEditWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mInfoView = new TextView(context);
        mInfoView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mInfoView);
        setVisibility(GONE);
        onThemeChanged();
    }

    public void setIpLineTradeData(IPLineTradeData data) {
        mIPData = data;
    }

    public void showWindow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        refreshInfo();
    }

    public boolean isShowWindow() {
        return getVisibility() == VISIBLE;
    }

    public boolean isInLineTradeMode() {
        return isShowWindow();
    }

    public boolean hasLineTrade() {
        return mModel != null || !mUnTriggered.isEmpty();
    }

    public boolean isEditMode() {
        return mEditMode != 1;
    }

    @Override
    public int getEditMode() {
        return mEditMode;
    }

    @Override
    public void setEditMode(int mode) {
        mEditMode = mode;
        refreshInfo();
    }

    @Override
    public PbLineTradeModel getLineTradeData() {
        return mModel;
    }

    public List<PbLineTradeModel> getUnTriggeredList() {
        return mUnTriggered;
    }

    public void setLineTradeModel(PbLineTradeModel model) {
        mModel = model;
        notifyChange();
    }

    @Override
    public void resetLineTradeData() {
        mModel = null;
        mEditMode = 1;
        notifyChange();
    }

    @Override
    public void setLineTradePrice(float price) {
        if (mModel != null) {
            mModel.value = String.valueOf(price);
            mModel.limitPrice = mModel.value;
            notifyChange();
        }
    }

    /**
     * A new line order (buy 1 at the last price) when none is being edited.
     */
    public void createIfLineTradeEmpty() {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        if (mModel != null || record == null) {
            return;
        }
        PbLineTradeModel model = new PbLineTradeModel();
        model.contractName = record.ContractName;
        model.tradeMarket = String.valueOf(record.MarketID);
        model.tradeCode = record.ContractID;
        model.direction = "0";
        model.volume = 1;
        model.value = PbViewTools.getStringByFieldID(record, 5);
        model.limitPrice = model.value;
        setLineTradeModel(model);
    }

    /**
     * Drops the line order being drawn when it has no price yet.
     */
    public void retSetIfLineTradeEmpty() {
        if (mModel != null && (mModel.value == null || mModel.value.isEmpty())) {
            resetLineTradeData();
        }
    }

    /**
     * Whether the contract can be traded by line orders (the page has a trade contract for it).
     */
    public boolean checkInTradeList() {
        return mIPData != null && mIPData.getCodeInfoForTrade() != null;
    }

    public boolean isLineTradeSameId(PbNotificationBean bean) {
        return bean != null && mModel != null && mModel.id != null && mModel.id.equals(bean.msgNumber);
    }

    /**
     * Asks the condition server for the contract's untriggered line orders.
     */
    public void getUnTriggered() {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        if (record == null) {
            return;
        }
        PbBindAccountManager.getInstance().queryUnTriggeredLine(list -> {
            mUnTriggered.clear();
            if (list != null) {
                for (Object o : list) {
                    if (o instanceof PbLineTradeModel) {
                        mUnTriggered.add((PbLineTradeModel) o);
                    }
                }
            }
            refreshInfo();
            if (mIPData != null) {
                mIPData.onQueryLineTradeOver();
            }
        }, record.ContractID);
    }

    /**
     * Sends the line order being drawn to the condition server through the bound trade account
     * and keeps it among the contract's line orders; quit ends the editing.
     */
    public void saveLineTrade(OnSaveListener listener, boolean quit) {
        if (mModel != null) {
            PbLineTradeUtil.commitLineTradeRequest(true, mModel, (success, message) -> {
                if (!success) {
                    post(() -> Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show());
                }
            });
        }
        if (mModel != null && !mUnTriggered.contains(mModel)) {
            mUnTriggered.add(mModel);
        }
        if (quit) {
            mModel = null;
            mEditMode = 1;
        }
        notifyChange();
        if (listener != null) {
            listener.onSaved();
        }
    }

    /**
     * Volume keys move the line by a hundredth of the chart's price range.
     */
    public void onVolumeUp(float[] priceRange) {
        movePrice(priceRange, 1);
    }

    public void onVolumeDown(float[] priceRange) {
        movePrice(priceRange, -1);
    }

    private void movePrice(float[] priceRange, int sign) {
        if (mModel == null || priceRange == null || priceRange.length < 2) {
            return;
        }
        float step = Math.abs(priceRange[1] - priceRange[0]) / 100f;
        float price;
        try {
            price = Float.parseFloat(mModel.value);
        } catch (NumberFormatException e) {
            return;
        }
        setLineTradePrice(price + sign * step);
    }

    /**
     * A margin reply of the trade module: the bar is redrawn.
     */
    public void updateBZJData(JSONObject data, int reqNo) {
        refreshInfo();
    }

    @Override
    public void onStockChange() {
        mModel = null;
        mUnTriggered.clear();
        mEditMode = 1;
        refreshInfo();
    }

    @Override
    public void onChiCangUpdate(PbStockRecord hqData) {
        refreshInfo();
    }

    @Override
    public void onHQPush(PbStockRecord hqData) {
        refreshInfo();
    }

    private void notifyChange() {
        refreshInfo();
        if (mIPData != null) {
            mIPData.onDataChange();
        }
    }

    private void refreshInfo() {
        StringBuilder sb = new StringBuilder();
        if (mModel != null) {
            sb.append("0".equals(mModel.direction) ? "买 " : "卖 ").append(mModel.volume).append(" @ ").append(mModel.value);
        }
        sb.append("  未触发 ").append(mUnTriggered.size());
        mInfoView.setText(sb.toString());
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mInfoView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
    }
}
