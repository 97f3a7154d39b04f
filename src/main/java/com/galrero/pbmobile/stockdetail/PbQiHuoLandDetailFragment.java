/*
 * Shows the landscape quote detail screen for a futures contract, building on
 * PbHQDetailComFragment. initFragmentData parses the fragment arguments, and initFragmentView then
 * wires the head panel, the draw frame, network state and the landscape controls, in that order.
 * The sub-chart show or hide preference lives in PbContractDetailUtil and is applied to the trend
 * and K-line views both when they are created and when the switch toggles. The bottom-right menu
 * mirrors the line-trade, quick-trade and draw-line states. Each base hook for these states
 * updates the menu and then resizes the draw frame through PbHqDetailViewTools.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailViewTools;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

/**
 * 描述:横屏期货行情详情界面
 */
public class PbQiHuoLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface {

    /**
     * Used only by the attach and detach log lines below.
     */
    private static final String LOG_TAG = "PbQiHuoDetailLFragment";

    /**
     * Assigned in initHeadPanel, so it is null until initFragmentView runs.
     */
    private PbHqDetailQhxhLanHeadPanKou titleHeadPanel;

    /**
     * Its checked state is seeded from the stored landscape sub-chart preference.
     */
    private PbThemeImageView landscapeSubViewSwitch;

    /**
     * Assigned in initLandscapeViews, so each hook below that touches it checks for null first.
     */
    private PbHqLandBottomRightMenuPanel bottomRightMenu;
    private static final int INT_ZERO = 0;
    private static final int INT_ONE = 1;
    private static final int INT_TWO = 2;
    private static final int INT_THREE = 3;
    private int mStatus = INT_ZERO;

    @Override
    protected int getFragmentLayoutResId() {
        // This layout must contain every view this class looks up by ID: the draw frame, flipper,
        // title panel, sub-chart switch and bottom-right menu.
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // Arguments are parsed only after the base class has set up its data.
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        //初始化横屏标题报价面板及其回调
        initHeadPanel();

        //初始化绘图区域和分时/K线切换容器
        initDrawLayout();
        // Network state and the trade/menu setup both need mView and the draw frame found in
        // initDrawLayout, so they run after it.
        initConnectLayout();
        initLandscapeViews();

    }

    protected void initConnectLayout() {
        // The root view is passed so the base class can find its network-state views inside this
        // layout.
        initNetWorkState(mView);
    }

    /**
     * 初始化云交易窗口、分时K线切换、副图显示开关和右下角菜单
     */
    private void initLandscapeViews() {
        //初始化云交易
        initLineTradeWindow();

        initTrendKlineRGLayout("QH");

        //重新设置K线图的布局参数
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height even
        // before layout. The chart then ends just above it: a bar measuring 120px gives a 120px
        // bottom margin.
        mBottomLayout.measure(0, 0);
        layoutParams.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(layoutParams);

        landscapeSubViewSwitch = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        // The preference is read once here, so the switch and both chart views start out agreeing.
        boolean landSubShow = PbContractDetailUtil.isLandscapeSubViewShow();
        landscapeSubViewSwitch.setChecked(landSubShow);
        resetSubViewsForLand(landSubShow);
        landscapeSubViewSwitch.setOnCheckedChangeListener((isChecked, fromUserClick) -> {
            toggleLandscapeSubView(isChecked, fromUserClick);
        });

        bottomRightMenu = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id
                .pb_hq_detail_bottom_right_menu);
        // The three flags come from base-class checks, and each callback only delegates to the
        // matching base-class action.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
                    @Override
                    public void onDeleteLineTradeBtnClick() {
                        PbQiHuoLandDetailFragment.this.deleteLineTrade();
                    }

                    @Override
                    public void onLinTradeBtnClick(boolean show) {
                        toggleLineTrade(show);
                    }

                    @Override
                    public void onQuickTradeBtnClick(boolean show) {
                        PbQiHuoLandDetailFragment.this.onQuickTradeClick(show);
                    }

                    @Override
                    public void onDrawLineBtnClick(boolean show) {
                        PbQiHuoLandDetailFragment.this.onDrawLineClick(show);
                    }
                }, isNeedShowCloudTrade(), isNeedShowQuickTrade(),
                isNeedShowDrawLine());
    }

    /**
     * This flips the stored preference rather than reading isChecked, and fromUserClick is not
     * used. With a stored value of true, the charts get resetSubViewsForLand(false), then
     * closeLandscapeSubView persists the change.
     */
    private void toggleLandscapeSubView(boolean isChecked, boolean fromUserClick) {
        boolean oldShow = PbContractDetailUtil.isLandscapeSubViewShow();
        resetSubViewsForLand(!oldShow);
        if (!oldShow) {
            PbContractDetailUtil.openLandscapeSubView();
        } else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    @Override
    protected void onQueryLineTradeOverForBottomBtn(boolean hasLineTrade) {
        // Once the base class has handled the line-trade query result, the menu resets its buttons
        // without triggering their actions.
        super.onQueryLineTradeOverForBottomBtn(hasLineTrade);
        if (bottomRightMenu != null) {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean isShow) {
        super.updateUiForQuickTradeClick(isShow);
        if (bottomRightMenu != null) {
            bottomRightMenu.updateBtnForQuickTrade(isShow);
        }
        // The draw frame is resized only after the base class and menu have updated, so it fits
        // around the quick-trade pop window and the bottom bar.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForQuickTrade(mDrawFrameLayout, mPbQuickTradePopWindow, mBottomLayout);
    }

    @Override
    int getLineTradeViewId() {
        // The base class uses this ID to find the line-trade view in this landscape layout.
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    private void toggleLineTrade(boolean show) {
        if (show) {
            onLineTradeClick();
        } else {
            closeLineTrade();
        }
    }

    @Override
    protected void gotoLineTradeState() {
        super.gotoLineTradeState();
        // Entering and leaving line-trade state both end in updateLineTradeState after the base
        // work. The menu and layout therefore follow the state no matter which path changed it.
        updateLineTradeState(true);
    }

    @Override
    protected void exitLineTradeState() {
        super.exitLineTradeState();
        updateLineTradeState(false);
    }

    private void updateLineTradeState(boolean isShow) {
        if (bottomRightMenu != null) {
            bottomRightMenu.updateBtnForLineTrade(isShow, mLineTradeWindow);
        }
        // The same line-trade window drives both the menu button state and the draw frame margins.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForLineTrade(mDrawFrameLayout, mLineTradeWindow, mBottomLayout);
    }


    /**
     * 更新横屏标题数据
     */
    @Override
    protected void updateTitleIfMainTitle() {
        // In landscape the head panel stands in for the title, so title updates refresh it.
        updateHeadPanel();
    }


    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The head panel and menu are refreshed only when an option record exists and the fragment
        // has an activity.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null
                || mActivity == null) {
            return;
        }

        updateHeadPanel();
        if (bottomRightMenu != null) {
            bottomRightMenu.resetStateWithoutOperating();
        }
    }


    @Override
    public int[] getDisableVerticalChangeRect() {
        // While the contract list is open, the returned four values are 0, 0, 140dp converted to
        // pixels, and the screen height in pixels. At a density of 2.0 this gives about {0, 0,
        // 280, heightPixels}, a strip along the left edge. Otherwise the result is null.
        if (titleHeadPanel != null && titleHeadPanel.isOpenList()) {
            return new int[]{0, 0, PbViewTools.dip2px(PbGlobalData.getInstance().
                    getContext(), 140f), PbViewTools.getScreenSize(PbGlobalData.getInstance().
                    getContext()).heightPixels};
        }
        return null;
    }

    @Override
    protected boolean isContractChangeable() {
        return super.isContractChangeable() ;
    }

    private void updateHeadPanel() {
        if (titleHeadPanel == null || mDataManager == null) {
            return;
        }
        // The option record is passed, and the other two arguments are given as null.
        titleHeadPanel.setData(mDataManager.getPbOptionRecord(), null, null);

        // The panel's default code is set, from the trade code info, only for the main contract.
        if (mDataManager.isMainContract()) {
            titleHeadPanel.setDefaultCode(mDataManager.getCodeInfoForTrade());
        }
    }

    private void initHeadPanel() {
        //报价面板数据显示
        titleHeadPanel = (PbHqDetailQhxhLanHeadPanKou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        titleHeadPanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isShow) {
                // If there is no detail activity, the list toggle does nothing.
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(isShow);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });
        if (mDetailActivity != null) {
            // Visibility follows the activity's support for a contract list, and the open state is
            // synced only when the switcher is visible.
            titleHeadPanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if (titleHeadPanel.getListSwitcherVisible()) {
                titleHeadPanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
    }

    @Override
    public void switchOrientation() {
        if (titleHeadPanel != null) {
            titleHeadPanel.setListSwitcherOpen(false);//强制切换屏幕时关闭合约列表按钮的开启状态
        }
        // The base orientation switch runs only after the list switcher has been closed.
        super.switchOrientation();
    }

    private void resetSubViewsForLand(boolean show) {
        // Either chart may not exist yet. In that case the create hooks below apply the stored
        // preference when the view appears.
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(show);
        }
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(show);
        }
    }

    private void initDrawLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id
                .pb_hq_detail_landscape_qhxh_framelayout);
        // These flags let the frame receive clicks, long presses and focus for chart interaction.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        // The flipper holds the trend and K-line views that the base class switches between.
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        // The base class creates chart views lazily. The preference is applied right after
        // creation so a new view matches the switch.
        super.createTrendViewIfNull();
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int period) {
        super.createKlineViewIfNull(period);
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    int getQuickTradePopViewId() {
        // The base class uses this ID to find the quick-trade pop window in this layout.
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }


    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfoList, int moduleId, int reservId, int size
            , JSONObject stockDynamicData) {
        super.onHQQuotationPushResult(codeInfoList, moduleId, reservId, size, stockDynamicData);
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
        super.onHQTrendDataResult(codeList, reqNo);

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {
    }

    @Override
    public void onOtherMessage(final int msgID, final Bundle bundle) {

    }

    @Override
    protected int getFragmentPagerId() {
        return 801307;
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode,
                                int status, JSONObject jsonObj) {
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId,
                           JSONObject jsonObj) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jsonObj);

    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId,
                                JSONObject jsonObj) {
        super.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, jsonObj);

    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size,
                             JSONObject stockObj) {
        super.onHQDataPush(moduleId, reservId, functionNo, size, stockObj);
    }


    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
    }

    @Override
    public void updateStockData(PbStockRecord stock) {
        super.updateStockData(stock);
        // After the base update, the data manager runs searchBiaoDi before change listeners are
        // notified. mDataManager is used here without a null check.
        mDataManager.searchBiaoDi();
        notifyStockChange();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PbLog.d(LOG_TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PbLog.d(LOG_TAG, "onDetach");
    }

    @Override
    protected void updateUiForDrawLineClick(boolean isShow) {
        if (bottomRightMenu != null) {
            bottomRightMenu.updateBtnForDrawLine(isShow);
        }
        // titleHeadPanel is used without a null check, so this relies on initFragmentView having
        // run first. Entering draw-line mode closes the contract list switcher before hiding it.
        // Leaving the mode makes it visible again only if the activity supports a contract list,
        // and keeps it closed.
        if (isShow) {
            titleHeadPanel.setListSwitcherOpen(false);
            titleHeadPanel.setListSwitcherVisible(false);
        } else {
            titleHeadPanel.setListSwitcherVisible(mDetailActivity == null || mDetailActivity.bSupportContractList());
        }
        // The base draw-line handling runs only after the menu and head panel have been updated.
        super.updateUiForDrawLineClick(isShow);
    }

    @Override
    boolean isPortrait() {
        // This is the landscape variant, so it always reports false.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
