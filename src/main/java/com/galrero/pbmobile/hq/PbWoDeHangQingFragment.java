/*
 * Shows the markets the user picked as tabs, and under the selected tab a child quote page chosen
 * by the market's hqType and pointed at that market's group in its configuration. initData reads
 * the picks and builds the tabs. onResume reads them again and rebuilds only when their id:hqType
 * signature has changed, staying on the market shown before if it is still picked. The tab
 * callback and showMarket share mCurrentIndex and mChildFragment. The menu, sliding-menu,
 * activity-result and theme calls are passed on to that child.
 */
package com.galrero.pbmobile.hq;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.config.system.PbBankConfigBean;
import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbOutsideDelayConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.hq.qiquan.PbNewQiQuanFragment;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "My quotes": the markets the user picked (PbMineHQDataManager) as tabs. Each tab shows the
 * quote page of its market type, told which of that market's groups to list.
 */
public class PbWoDeHangQingFragment extends PbHQBaseFragment {

    /**
     * This page's own copy of the picked markets; readMarkets always replaces it with a non-null
     * list.
     */
    private ArrayList<PbMineHQModel> mMarkets = new ArrayList<>();
    private int mCurrentIndex = 0;
    private PbHQBaseFragment mChildFragment;
    private View mContentView;

    /**
     * Signature of the last read, one "id:hqType," per market: markets 3 (type 0) and 7 (type 1)
     * give "3:0,7:1,". It starts empty, so a first read with no markets counts as unchanged.
     */
    private String mMarketIds = "";

    @Override
    public void initData() {
        mPagerId = 801000;
        // The manager is given the application context and its data before readMarkets asks it for
        // the picked list.
        PbMineHQDataManager.getInstance().setContextAndData(mActivity.getApplicationContext());
        readMarkets();
        // initTabs looks up the tab bar in mContentView, so addChildView must already have
        // inflated it.
        initTabs();
    }

    /**
     * Reads the picked markets into a list of this page's own (a save of 我的行情设置 empties the
     * manager's list).
     *
     * @return whether they differ from those read before
     */
    private boolean readMarkets() {
        ArrayList<PbMineHQModel> markets = PbMineHQDataManager.getInstance().getMineHQUserSettingInfos();
        // Copying keeps the tabs unaffected when the manager's own list is emptied or refilled.
        mMarkets = markets == null ? new ArrayList<>() : new ArrayList<>(markets);
        StringBuilder ids = new StringBuilder();
        for (PbMineHQModel model : mMarkets) {
            ids.append(model.id).append(':').append(model.hqType).append(',');
        }
        // The signatures match only for the same markets, in the same order, with the same types,
        // so reordering the markets also counts as a change.
        boolean changed = !ids.toString().equals(mMarketIds);
        mMarketIds = ids.toString();
        return changed;
    }

    /** Back from 我的行情设置, a new choice shows as the tabs, on the market shown before if it stays. */
    @Override
    public void onResume() {
        super.onResume();
        // This is read before readMarkets replaces mMarkets, so it is the market shown under the
        // old list.
        PbMineHQModel shown = getCurrentItem();
        if (readMarkets()) {
            mCurrentIndex = 0;
            // Markets are matched by id alone, and a later match overwrites an earlier one; with
            // no match, or nothing shown before, the first tab is used.
            for (int i = 0; shown != null && i < mMarkets.size(); i++) {
                if (mMarkets.get(i).id == shown.id) {
                    mCurrentIndex = i;
                }
            }
            initTabs();
        }
    }

    @Override
    public void addChildView() {
        mContentView = View.inflate(mActivity, R.layout.pb_hq_mine_fragment, null);
        mflContent.addView(mContentView);
    }

    private void initTabs() {
        ArrayList<String> names = new ArrayList<>();
        for (PbMineHQModel model : mMarkets) {
            names.add(model.shortName != null ? model.shortName : model.marketName);
        }
        PbTabLayout tabLayout = mContentView.findViewById(R.id.pb_mine_hq_tabs);
        // If the list has shrunk below the old index, the first tab is used; with no markets the
        // index stays 0 and showMarket adds no page.
        if (mCurrentIndex >= mMarkets.size()) {
            mCurrentIndex = 0;
        }
        // Tapping a tab switches the child page; mCurrentIndex is passed as the tab to select.
        tabLayout.addTabLayout(names, R.layout.pb_normal_fragment_group_tab_item,
                (tab, position) -> showMarket(position), mCurrentIndex, true);
        showMarket(mCurrentIndex);
    }

    /**
     * @return the market shown, or null when the user picked none
     */
    public PbMineHQModel getCurrentItem() {
        if (mCurrentIndex < 0 || mCurrentIndex >= mMarkets.size()) {
            return null;
        }
        return mMarkets.get(mCurrentIndex);
    }

    public PbHQBaseFragment getChildFragment() {
        return mChildFragment;
    }

    private void showMarket(int index) {
        // An index outside the list is ignored, and the current child page stays.
        PbMineHQModel model = index >= 0 && index < mMarkets.size() ? mMarkets.get(index) : null;
        if (model == null) {
            return;
        }
        mCurrentIndex = index;
        PbHQBaseFragment child = createMarketFragment(model);
        // An hqType with no page (the switch's default) keeps the previous child in the container,
        // although mCurrentIndex has already moved.
        if (child == null) {
            return;
        }
        child.setFragmentLoader(null);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace takes the previous market page out of the container, so only one child is
        // attached at a time; commitAllowingStateLoss lets a switch go through even after the
        // state has been saved.
        ft.replace(R.id.fl_mine_hq_content, child);
        ft.commitAllowingStateLoss();
        mChildFragment = child;
    }

    /**
     * hqType: 0 stock, 1 futures, 2/7/12 options, 3 outer market, 4 spot, 5 gold, 11 bank,
     * 14 delayed outer market.
     */
    private PbHQBaseFragment createMarketFragment(PbMineHQModel model) {
        PbBankFragment marketFragment;
        PbBaseMarketConfigBean config;
        switch (model.hqType) {
            case 0:
                marketFragment = new PbGuPiaoFragment();
                config = PbStockConfigBean.getInstance();
                break;
            case 1:
                marketFragment = new PbQiHuoFragment();
                config = PbFuturesConfigBean.getInstance();
                break;
            case 3:
                marketFragment = new PbWaiPanFragment();
                config = PbOutsideConfigBean.getInstance();
                break;
            case 4:
                marketFragment = new PbXianHuoFragment();
                config = PbSpotConfigBean.getInstance();
                break;
            case 5:
                marketFragment = new PbGuiJinShuFragment();
                config = PbGoldConfigBean.getInstance();
                break;
            case 11:
                marketFragment = new PbBankFragment();
                config = PbBankConfigBean.getInstance();
                break;
            case 14:
                marketFragment = new PbWaiPanDelayFragment();
                config = PbOutsideDelayConfigBean.getInstance();
                break;
            case 2:
            case 7:
            case 12:
                // Option types (2, 7, 12) return early: they are not PbBankFragment, so they get
                // no group index.
                PbNewQiQuanFragment optionFragment = new PbNewQiQuanFragment();
                optionFragment.setFromMyHQ(true);
                return optionFragment;
            default:
                return null;
        }
        // Each bank-family page is told it sits inside My quotes, with this fragment as its
        // parent.
        marketFragment.setFromMyHQ(true, this);
        marketFragment.setMineHQCurrentIndex(findGroupIndex(config, model.id));
        return marketFragment;
    }

    /**
     * Compares each group's mIds, read as a number, with the market id, and the first match wins.
     * Groups with mIds "5" and "12" and marketId 12 give 1; a missing list or no match gives 0,
     * the first group.
     */
    private static int findGroupIndex(PbBaseMarketConfigBean config, int marketId) {
        ArrayList<PbCUserMarket> settings = config.getSettingList();
        if (settings != null) {
            for (int i = 0; i < settings.size(); i++) {
                if ((int) PbSTD.StringToValue(settings.get(i).mIds) == marketId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The left title's menu: the groups of the market shown, whose page lists the one picked. */
    @Override
    protected HashMap<String, ArrayList<PbNameTableItem>> getHQTableItemMap() {
        // The result is null until a child page has been shown.
        return mChildFragment == null ? null : mChildFragment.getHQTableItemMap();
    }

    @Override
    public void slidingMenuItemChange(String item) {
        if (mChildFragment != null) {
            mChildFragment.slidingMenuItemChange(item);
        }
    }

    /**
     * The shown market page reports its group here; the header's left title shows it.
     */
    @Override
    public void setMineHQMenuName(String name) {
        updatePublicHeaderLeftTV(name, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also passed to the market page currently shown.
        if (mChildFragment != null) {
            mChildFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onThemeChanged() {
        initBaseViewColors();
        ((PbTabLayout) mContentView.findViewById(R.id.pb_mine_hq_tabs)).onThemeChanged();
        // Only bank-family children are recoloured here; an option child gets no theme call from
        // this page.
        if (mChildFragment instanceof PbBankFragment) {
            ((PbBankFragment) mChildFragment).onThemeChanged();
        }
    }

    /**
     * This page leaves all the quote data and self-contract callbacks below empty.
     */
    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> contractList, int requestID) {
    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> contractList, int requestID) {
    }

    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> contractList, int requestID) {
    }

    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> contractList, int requestID) {
    }

    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> pushList, int moduleId, int reservId, int size, JSONObject dataPack) {
    }

    @Override
    protected void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject dataPack) {
    }

    @Override
    protected void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject dataPack) {
    }

    @Override
    protected void refreshSelfContractChange() {
    }

    @Override
    protected void refreshSelfGroupChange() {
    }
}
