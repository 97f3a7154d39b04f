/*
 * Builds a full-width popup menu of actions for one contract and runs the tapped one. buildItems
 * rebuilds the rows from the current contract whenever it changes. In self mode (the contract
 * shown inside group mPlateId) it offers delete, change group and switch to main contract;
 * otherwise it offers add or delete, depending on whether the contract is already a self stock.
 * Markets that support trading add quick buy and sell rows, and a cancel row ends the list. Each
 * row dismisses the menu before running its action, and changes to the self stocks are reported to
 * the PbOnSelfChangeListener.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * Long-press menu of a contract in a quote list: add it to or remove it from the self-selected
 * stocks, and, inside a self group, move it to other groups or swap it for the main contract;
 * a contract that can be traded also gets its quick order (快买, 快卖).
 */
public class PbContractMenuWindow extends PopupWindow implements PbOnThemeChangedListener {

    private final Activity mActivity;
    private final int mPageId;
    /**
     * Fixed at construction, so the first rows change only with the contract, never with the mode.
     */
    private final boolean mIsSelf;
    private PbCodeInfo mContract;
    /**
     * Group the contract sits in when mIsSelf is set; -1 from the short constructor.
     */
    private int mPlateId;
    private PbOnSelfChangeListener mSelfChangeListener;
    private DialogInterface.OnDismissListener mQuickTradeDismissListener;
    private final LinearLayout mRoot;

    public PbContractMenuWindow(Activity activity, int pageId, PbCodeInfo contract) {
        // Not inside a group, so the menu offers add or delete instead of the group actions.
        this(activity, pageId, contract, false, -1);
    }

    public PbContractMenuWindow(Activity activity, int pageId, PbCodeInfo contract, boolean isSelf, int plateId) {
        super(activity);
        mActivity = activity;
        mPageId = pageId;
        mIsSelf = isSelf;
        mContract = contract;
        mPlateId = plateId;
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        setContentView(mRoot);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        buildItems();
    }

    /**
     * Both update methods rebuild the rows at once, so a reused menu matches its latest contract.
     */
    public void updateContract(PbCodeInfo contract) {
        mContract = contract;
        buildItems();
    }

    public void updateContract(PbCodeInfo contract, int plateId) {
        mContract = contract;
        mPlateId = plateId;
        buildItems();
    }

    public void setOnSelfChangeListener(PbOnSelfChangeListener listener) {
        mSelfChangeListener = listener;
    }

    /**
     * Told when a quick-trade window opened from this menu closes.
     */
    public void setOnQuickTradeDismissListener(DialogInterface.OnDismissListener listener) {
        mQuickTradeDismissListener = listener;
    }

    public DialogInterface.OnDismissListener getOnQuickTradeDismissListener() {
        return mQuickTradeDismissListener;
    }

    public int getPageId() {
        return mPageId;
    }

    private void buildItems() {
        // Old rows are removed first; with a null contract the menu stays empty.
        mRoot.removeAllViews();
        if (mContract == null) {
            return;
        }
        if (mIsSelf) {
            addItem("删除自选", v -> removeFromSelf());
            addItem("修改分组", v -> PbNewSelfUIManager.getInstance().editSelfGroup(mActivity, mSelfChangeListener, mContract, mPlateId));
            addItem("切换主力", v -> PbNewSelfUIManager.getInstance().changeToZL(mContract, mPlateId, mSelfChangeListener));
        } else if (PbNewSelfDataManager.getInstance().isExistInSelf(mContract.ContractID, mContract.MarketID)) {
            addItem("删除自选", v -> removeFromSelf());
        } else {
            addItem("添加自选", v -> addToSelf());
        }
        if (PbGlobalData.getInstance().getSupportTrade(mContract.MarketID, mContract.GroupFlag)) {
            addItem(mActivity.getString(R.string.IDS_KuaiBuy), v -> quickTrade(true));
            addItem(mActivity.getString(R.string.IDS_KuaiSell), v -> quickTrade(false));
        }
        // The cancel row has no action; its click only dismisses the menu.
        addItem("取消", null);
        // Colours the rows just added, since onThemeChanged only walks the children that already
        // exist.
        onThemeChanged();
    }

    private void addItem(String text, View.OnClickListener action) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (14 * mActivity.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(v -> {
            // The menu closes before the action runs, and also for the cancel row, whose action is
            // null.
            dismiss();
            if (action != null) {
                action.onClick(v);
            }
        });
        mRoot.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The quick order of the contract, answered under the menu's page, whose dismiss listener is told when it closes. */
    private void quickTrade(boolean isBuy) {
        PbStockRecord record = new PbStockRecord();
        // No order window opens when the register check asks for its page or when no quote record
        // can be filled for the contract.
        if (PbRegisterManager.getInstance().needShowRegisterPage(802000)
                || !PbHQDataManager.getInstance().getHQData(record, mContract.MarketID, mContract.ContractID, mContract.GroupFlag)) {
            return;
        }
        // The dismiss listener is handed over before the trade window opens, so the caller hears
        // when that window closes.
        PbQuickTradeManager.getInstance().setDialogOnDismissListener(mQuickTradeDismissListener);
        PbQuickTradeManager.getInstance().quickTrade(isBuy, record, mPageId);
    }

    private void addToSelf() {
        ArrayList<PbCodeInfo> list = new ArrayList<>();
        list.add(mContract);
        int ret = PbNewSelfUIManager.getInstance().addToSelfWithGroupChoose(mActivity, mSelfChangeListener, mContract.ContractID, list);
        // -3: the group chooser is open and tells the listener itself.
        if (ret != -3 && mSelfChangeListener != null) {
            mSelfChangeListener.onSelfContractChange();
        }
    }

    private void removeFromSelf() {
        // In self mode only the group being shown loses the contract; otherwise the contract is
        // removed from every group id the manager lists.
        if (mIsSelf) {
            PbNewSelfDataManager.getInstance().removeContractInGroup(mContract, mPlateId);
        } else {
            for (Integer plateId : PbNewSelfDataManager.getInstance().getSelfGroupPlateIdList()) {
                PbNewSelfDataManager.getInstance().removeContractInGroup(mContract, plateId);
            }
        }
        // The listener is told after the removal, whichever branch ran.
        if (mSelfChangeListener != null) {
            mSelfChangeListener.onSelfContractChange();
        }
    }

    @Override
    public void onThemeChanged() {
        mRoot.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        // Every child is a TextView made by addItem, so the cast in the loop holds.
        for (int i = 0; i < mRoot.getChildCount(); i++) {
            ((TextView) mRoot.getChildAt(i)).setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        }
    }
}
