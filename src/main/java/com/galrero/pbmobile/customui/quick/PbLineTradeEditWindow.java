package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Line-trade bar of a detail page (划线下单): the line order being drawn on the chart (price, and
 * the side and lots that its keys set), the contract's untriggered line orders from the cloud
 * condition server (drawn on the chart beside it; one tapped there while editing becomes the
 * line being drawn), and the edit mode the chart reads (1 show only, others editable). A saved
 * order saved again keeps its id, so the server changes it instead of adding one; after a save
 * 划线下单 draws a new line.
 */
public class PbLineTradeEditWindow extends LinearLayout
        implements PbLineTradeDataInjector, PbStockDetailInterface, PbOnThemeChangedListener {

    public interface OnSaveListener {
        void onSaved();
    }

    private IPLineTradeData mIPData;
    private PbLineTradeModel mModel;
    /** Only the answer of the latest query is taken (an earlier one may miss a just-saved order). */
    private int mQuery;
    private final ArrayList<PbLineTradeModel> mUnTriggered = new ArrayList<>();
    private int mEditMode = 1;
    private final TextView mInfoView;
    private final LinearLayout mKeys;
    private final TextView mBuyButton;
    private final TextView mSellButton;

    public PbLineTradeEditWindow(Context context) {
        this(context, null);
    }

    public PbLineTradeEditWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mInfoView = new TextView(context);
        addView(mInfoView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mKeys = new LinearLayout(context);
        mBuyButton = addKey("买入", v -> setDirection("0"));
        mSellButton = addKey("卖出", v -> setDirection("1"));
        addKey("减一手", v -> addVolume(-1));
        addKey("加一手", v -> addVolume(1));
        addView(mKeys);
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

    @Override
    public List<PbLineTradeModel> getUnTriggeredList() {
        return mUnTriggered;
    }

    @Override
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

    /**
     * The line moved to price: its trigger (in the contract's decimals) and the side of the
     * latest price it triggers from.
     */
    @Override
    public void setLineTradePrice(float price) {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        if (mModel != null && record != null) {
            mModel.value = PbViewTools.getStringByFloatPrice(price, record.PriceDecimal);
            PbLineTradeUtil.setOperator(mModel, record);
            notifyChange();
        }
    }

    /**
     * A new line order when none is being edited: the contract traded, at the last price, with the
     * drawer's default price kind and valid time, its side still to be chosen.
     */
    public void createIfLineTradeEmpty() {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        PbCodeInfo code = mIPData == null ? null : mIPData.getCodeInfoForTrade();
        if (mModel != null || record == null || code == null) {
            return;
        }
        PbLineTradeModel model = PbLineTradeUtil.createEmptyLineTradeModel(code, record);
        PbLineTradeUtil.setOperator(model, record);
        setLineTradeModel(model);
    }

    private TextView addKey(String text, OnClickListener action) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(action);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        key.setPadding(pad, 0, pad, 0);
        mKeys.addView(key);
        return key;
    }

    private void setDirection(String direction) {
        if (mModel != null) {
            mModel.direction = direction;
            notifyChange();
        }
    }

    private void addVolume(int lots) {
        if (mModel != null) {
            mModel.volume = Math.max(1, mModel.volume + lots);
            notifyChange();
        }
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

    /**
     * Whether the pushed order is one of the contract's saved line orders (the one being drawn,
     * when saved, is among them).
     */
    public boolean isLineTradeSameId(PbNotificationBean bean) {
        for (PbLineTradeModel m : mUnTriggered) {
            if (PbLineTradeUtil.isLineTradeSameId(bean, m)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the condition server for the contract's untriggered line orders.
     */
    public void getUnTriggered() {
        PbStockRecord record = mIPData == null ? null : mIPData.getStockRecord();
        if (record == null) {
            return;
        }
        int query = ++mQuery;
        PbBindAccountManager.getInstance().queryUnTriggeredLine(list -> {
            if (query != mQuery) {
                return;
            }
            mUnTriggered.clear();
            if (list != null) {
                for (Object o : list) {
                    if (o instanceof PbLineTradeModel) {
                        PbLineTradeModel m = (PbLineTradeModel) o;
                        // the line on the chart stays itself (it may be moved and not saved yet)
                        mUnTriggered.add(mModel != null && !TextUtils.isEmpty(m.id) && m.id.equals(mModel.id) ? mModel : m);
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
     * and keeps it among the contract's line orders, so that the next line is a new one; quit
     * ends the editing.
     */
    public void saveLineTrade(OnSaveListener listener, boolean quit) {
        PbLineTradeModel saved = mModel;
        if (saved != null && TextUtils.isEmpty(saved.direction)) {
            Toast.makeText(getContext(), "请先选择买入或卖出", Toast.LENGTH_SHORT).show();
            return;
        }
        if (saved != null) {
            PbLineTradeUtil.commitLineTradeRequest(true, saved, new TJDRequestCallback() {
                @Override
                public void onRequestBack(boolean success, String message) {
                    if (!success) {
                        post(() -> Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show());
                    }
                }

                @Override
                public void onRequestBack(boolean success, String message, String id) {
                    if (success) {
                        saved.id = id;
                        getUnTriggered();
                    }
                    onRequestBack(success, message);
                }
            });
            if (!mUnTriggered.contains(saved)) {
                mUnTriggered.add(saved);
            }
        }
        mModel = null;
        if (quit) {
            mEditMode = 1;
        }
        notifyChange();
        if (listener != null) {
            listener.onSaved();
        }
    }

    /**
     * The title bar's delete key: the line being drawn (a saved order chosen on the chart) is
     * dropped, and cancelled at the condition server when it is a saved order.
     */
    public void deleteLineTrade() {
        PbLineTradeModel model = mModel;
        if (model != null && !TextUtils.isEmpty(model.id)) {
            mUnTriggered.remove(model);
            PbLineTradeUtil.deleteLineTrade(model.id, (success, message) -> {
                if (!success) {
                    post(() -> Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show());
                }
                getUnTriggered();
            });
        }
        mModel = null;
        notifyChange();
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
        if (mModel == null || mModel.value == null || priceRange == null || priceRange.length < 2) {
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

    /**
     * Another contract (or the page's first): its saved line orders are asked for.
     */
    @Override
    public void onStockChange() {
        mModel = null;
        mUnTriggered.clear();
        mEditMode = 1;
        refreshInfo();
        getUnTriggered();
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
            sb.append("0".equals(mModel.direction) ? "买" : "1".equals(mModel.direction) ? "卖" : "")
                    .append(mModel.volume).append("手 ").append(mModel.value).append(' ');
        }
        sb.append("未触发 ").append(mUnTriggered.size());
        mInfoView.setText(sb.toString());
        mKeys.setVisibility(mModel == null ? GONE : VISIBLE);
    }

    @Override
    public void onThemeChanged() {
        setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        mInfoView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        for (int i = 0; i < mKeys.getChildCount(); i++) {
            ((TextView) mKeys.getChildAt(i)).setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        }
        mBuyButton.setTextColor(PbThemeManager.getInstance().getUpColor());
        mSellButton.setTextColor(PbThemeManager.getInstance().getDownColor());
    }
}
