/*
 * Base holder for a side-menu panel on a market detail screen that shows a title describing the
 * current instrument's market category. The constructor runs three steps in a fixed order: the
 * subclass's initView must build mRootView, then the title view is located and filled, then theme
 * colours are applied to the whole view tree. Click helpers forward actions to the hosting
 * PbMarketDetailActivity and do nothing under any other context.
 */
package com.galrero.pbmobile.customui.hqmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

public abstract class PbBaseMenuViewHolder implements PbOnThemeChangedListener {
    protected Context mContext;
    protected View mRootView;
    protected PbTextView mMenuTitle;
    protected PbStockRecord mStockRecord;
    public static int REQUEST_CODE_INDICATOR = 100;
    public static int REQUEST_CODE_SUBVIEW_NUM = 101;
    public static int REQUEST_CODE_SIGNAL = 113;

    /**
     * initView runs from this super constructor, before any subclass field initializers, so
     * subclass fields assigned at declaration are still unset inside initView.
     */
    public PbBaseMenuViewHolder(Context context, PbStockRecord stockRecord) {
        this.mContext = context;
        this.mStockRecord = stockRecord;
        initView();
        initMenuTitle();
        // onThemeChanged dereferences mRootView and casts it to ViewGroup, so initView must set
        // mRootView to a ViewGroup or construction fails.
        onThemeChanged();
    }

    protected abstract void initView();

    public View getRootView() {
        return mRootView;
    }

    protected void initMenuTitle() {
        // A subclass may assign mMenuTitle itself in initView; the lookup by id only runs when it
        // has not.
        if (mMenuTitle == null && mRootView != null) {
            mMenuTitle = (PbTextView) mRootView.findViewById(R.id.tv_menu_title);
        }

        if (mMenuTitle != null) {
            mMenuTitle.setText(buildMenuTitle());
        }
    }

    /**
     * Builds "菜单" plus a market label in full-width parentheses; with a null record the result is
     * just "菜单". The first check that matches picks the label, so reordering the branches changes
     * the text for any record that satisfies more than one check.
     */
    private String buildMenuTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append("菜单");
        if (mStockRecord != null) {

            if (PbDataTools.isStockWH(mStockRecord.MarketID, mStockRecord.GroupFlag) ||
                    PbDataTools.isStockSHGoldTD(mStockRecord.MarketID, mStockRecord.GroupFlag) ||
                    PbDataTools.isStockSHGoldXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（外汇贵金属）");
            } else if (PbDataTools.isStockQH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（期货）");
            } else if (PbDataTools.isStockGZQiQuan(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（股指期权）");
            } else if (PbDataTools.isStockQHQiQuan(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（期货期权）");
            } else if (PbDataTools.isStockQiQuan(mStockRecord.MarketID)) {
                sb.append("（股票期权）");
            } else if (PbDataTools.isWPMarket(mStockRecord.MarketID)) {
                sb.append("（外盘）");
            } else if (PbDataTools.isStockZQ(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（股票）");
            } else if (PbDataTools.isStockIndex(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（股票）");
            } else if (PbDataTools.isStockXH(mStockRecord.MarketID, mStockRecord.GroupFlag)) {
                sb.append("（现货）");
            }
        }
        return sb.toString();
    }

    /**
     * Empty by default; subclasses may override it to refresh their contents.
     */
    public void updateMenuData() {

    }

    /**
     * Only stores the record; the title keeps its old text until initMenuTitle runs again.
     */
    public void setStockRecord(PbStockRecord record) {
        this.mStockRecord = record;
    }

    @Override
    public void onThemeChanged() {
        mRootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
        PbViewTools.traversalViewTheme((ViewGroup) mRootView);
    }

    protected void closeDrawer() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            PbMarketDetailActivity activity = (PbMarketDetailActivity) mContext;
            activity.closeSettingMenu();
        }
    }

    protected void onAlertClick() {
        // When alerts are not enabled, the registration page opens instead and nothing else
        // happens.
        if (!PbYTZUtils.isAlertEnable()) {
            PbRegisterManager.getInstance().showRegisterPage();
            return;
        }

        // With alerts enabled, the alert list opens only if a stock record is present.
        if (mStockRecord != null) {
            PbYTZUtils.startAlertListActivity(mContext);
        }
    }

    protected void onConditionListClick() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            PbMarketDetailActivity activity = (PbMarketDetailActivity) mContext;
            activity.onClickConditionList();
        }
    }

    protected void onZSZYListClick() {
        if (mContext != null && mContext instanceof PbMarketDetailActivity) {
            PbMarketDetailActivity activity = (PbMarketDetailActivity) mContext;
            activity.onClickZSZYList();
        }
    }

    /**
     * Empty by default; subclasses may override it.
     */
    public void updateNewFunRemind() {

    }
}
