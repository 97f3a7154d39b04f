/*
 * Builds the landscape quote-detail screen on top of PbHQDetailComFragment. initFragmentData reads
 * the fragment arguments. initFragmentView then wires the header panel, the chart frame, the
 * network-state view and the landscape extras: line trade window, cycle indicator, sub-chart
 * switch and bottom-right menu. setFragmentData refreshes the header and resets the menu once the
 * data manager, option record and activity exist. Sub-chart visibility is a global flag in
 * PbContractDetailUtil: the switch flips it, and trend or K-line views read it when they are
 * created.
 */
package com.galrero.pbmobile.stockdetail;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbWaiPanLandDetailFragment extends PbHQDetailComFragment {
    private static final String TAG7 = "PbWaiPanDetailLFragment";

    /**
     * Sub-chart switch; its checked state is seeded from the stored landscape flag in
     * initLandscapeViews.
     */
    private PbThemeImageView landscapeSubSwitch;

    /**
     * Null until initHeadPanel runs, so the methods that may be called earlier check it first.
     */
    private PbHqDetailQhxhLanHeadPanKou headPanel;

    /**
     * Created in initLandscapeViews; of its callbacks, only the draw-line button acts.
     */
    private PbHqLandBottomRightMenuPanel bottomRightMenu;

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> arrCode, int moduleId, int reservId, int size, JSONObject data) {
        super.onHQQuotationPushResult(arrCode, moduleId, reservId, size, data);
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> arrCode, int reqNo) {
        super.onHQTrendDataResult(arrCode, reqNo);
    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jsonDataInfo) {
        super.onHQDataPush(moduleId, reservId, functionNo, size, jsonDataInfo);
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jsonDataInfo) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jsonDataInfo);
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jsonDataInfo) {
        super.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, jsonDataInfo);

    }

    @Override // 行情切换
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        // Runs after the base class has taken the new record, so listeners see the switched
        // contract.
        notifyStockChange();
    }

    /**
     * The status, other-message and ReChao callbacks are accepted and do nothing in this landscape
     * view.
     */
    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jsonDataInfo) {
    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> arrCode, int reqNo) {
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        Bundle extras = getArguments();
        // Read only after the base data setup has run.
        parseBundle(extras);
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        // initDrawLayout must run before initLandscapeViews, because it assigns mDrawFrameLayout,
        // whose layout params are changed there.
        initHeadPanel();

        initDrawLayout();
        initConnectLayout();
        initLandscapeViews();

    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    private void initLandscapeViews() {
        initLineTradeWindow();
        initTrendKlineRGLayout();

        RelativeLayout.LayoutParams trendParams = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) passes an UNSPECIFIED spec, giving the bar's natural height; a 48 px bar
        // yields a 48 px bottom margin, so the chart ends just above it.
        mBottomLayout.measure(0, 0);
        trendParams.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(trendParams);

        landscapeSubSwitch = mView.findViewById(R.id.iv_landscape_switch_sub_show);
        // The stored flag sets both the switch and the chart views before the listener is
        // attached.
        boolean showSub = PbContractDetailUtil.isLandscapeSubViewShow();
        landscapeSubSwitch.setChecked(showSub);
        applyLandscapeSubView(showSub);
        // The listener ignores both arguments; toggleLandscapeSubView decides from the stored
        // flag.
        landscapeSubSwitch.setOnCheckedChangeListener((visible, needUpdateGlobal) -> toggleLandscapeSubView(visible, needUpdateGlobal));

        bottomRightMenu = mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // The two false flags and isNeedShowDrawLine() configure which buttons show; delete-line,
        // quick-trade and line-trade clicks are left empty.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener() {
            @Override
            public void onDrawLineBtnClick(boolean isOpen) {
                onDrawLineClick(isOpen);
            }

            @Override
            public void onDeleteLineTradeBtnClick() {

            }

            @Override
            public void onQuickTradeBtnClick(boolean on) {

            }

            @Override
            public void onLinTradeBtnClick(boolean on) {

            }
        },false,false,isNeedShowDrawLine());
    }

    /**
     * Flips from the stored flag, not the visible argument: stored true hides the sub-charts and
     * calls closeLandscapeSubView. Views and flag stay in step only while every change passes
     * through here.
     */
    private void toggleLandscapeSubView(boolean visible,boolean needUpdateGlobal) {
        boolean current = PbContractDetailUtil.isLandscapeSubViewShow();
        applyLandscapeSubView(!current);
        if (!current){
            PbContractDetailUtil.openLandscapeSubView();
        }else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The base update has already run; only the header refresh and menu reset are skipped when
        // data or activity is missing.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null) {
            return;
        }

        updateHeadPanel();
        // Null if data arrives before initLandscapeViews has created the menu.
        if (bottomRightMenu!=null){
            bottomRightMenu.resetStateWithoutOperating();
        }

    }

    @Override
    public int[] getDisableVerticalChangeRect() {
        // 打开合约下拉列表时，只允许直屏切横屏的按钮和合约列表响应事件
        if (headPanel != null && headPanel.isOpenList()) {
            // Rect is {left, top, right, bottom} = {0, 0, 140 dp, screen height}; at density 2
            // that is {0, 0, 280, heightPixels}. When the list is closed, null is returned and no
            // area is blocked.
            return new int[]{0, 0, PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 140.0F), PbViewTools.getScreenSize(PbGlobalData.getInstance().getContext()).heightPixels};
        }

        return null;
    }

    private void updateHeadPanel() {
        if (headPanel == null || mDataManager == null) {
            return;
        }


        // Only the option record is passed; the other two arguments are null.
        headPanel.setData(mDataManager.getPbOptionRecord(),null,null);
    }

    private void initHeadPanel() {
        headPanel = (PbHqDetailQhxhLanHeadPanKou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // The portrait switch goes through this class's switchOrientation, so the list switcher is
        // closed first.
        headPanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isOpen) {
                if (mDetailActivity != null) {
                    mDetailActivity.showOrDismissContractListView(isOpen);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });

        // Without a detail activity, the switcher keeps the visibility set in its layout.
        if (mDetailActivity != null) {
            //初始化是否显示合约List切换的按钮
            headPanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            //如果列表存在，需要及时更新按钮的状态
            if (headPanel.getListSwitcherVisible()) {
                headPanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
    }

    @Override
    public void switchOrientation() {
        if (headPanel != null) {
            // Resets the header's list state before the base class changes orientation.
            headPanel.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    /**
     * Only views that already exist are updated; views created later read the flag in
     * createTrendViewIfNull and createKlineViewIfNull.
     */
    private void applyLandscapeSubView(boolean visible) {
        if (mTrendLineView!=null){
            mTrendLineView.resetSubViewShowOfLand(visible);
        }
        if (mKLineView!=null){
            mKLineView.resetLandSubViewShow(visible);
        }
    }

    private void initDrawLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // Makes the chart frame take clicks, long presses and focus for touch gestures.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }


    protected void initTrendKlineRGLayout() {
        mTrendKLineRGLayout = (PbHqIndicatorLayout) mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);

        // The popup-setting entry opens the cycle settings screen.
        mTrendKLineRGLayout.setShowPopSetting(true, () -> openCycleSetting());
        mTrendKLineRGLayout.setData(mActivity, new PbHqIndicatorData() {
            // Uses the same "WP" key that openCycleSetting passes, so the indicator and the
            // settings screen work on one cycle list.
            private PbCycleManager cycleManager = new PbCycleManager("WP");

            @Override
            public ArrayList<String> initCommonTypeNames() {
                return cycleManager.getCommonCycleStrings();
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                return cycleManager.getCommonCycleTypes();
            }

            @Override
            public ArrayList<Integer> initMoreTypes() {
                return cycleManager.getMoreCycleTypes();
            }
            @Override
            public ArrayList<String> initMoreTypeNames() {
                return cycleManager.getMoreCycleStrings();
            }
        });
        // The listener is attached before the default is checked.
        mTrendKLineRGLayout.setOnCheckedChangeListener(checkedId -> changeView(checkedId));

        setHqIndicatorDefaultChecked();
    }

    private void openCycleSetting() {
        // The result returns to the activity under request code GO_CYCLE_SETTING.
        PbQhCycleSettingActivity.startActForResult(mActivity,"WP", PbMarketDetailActivity.GO_CYCLE_SETTING);
    }


    private void changeView(int to) {
        onChangeView(to);
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        // A trend view may be built after the switch was toggled, so it takes the current stored
        // flag here.
        if (mTrendLineView != null) {
            //山寨的横屏需要设置标志
            setWuDangStockStyle(true);
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int cycle) {
        super.createKlineViewIfNull(cycle);
        // Same as the trend case: a K-line built for a new cycle picks up the current sub-chart
        // flag.
        if (mKLineView != null) {
            //山寨的横屏需要设置标志
            setWuDangStockStyle(true);
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected boolean hasWudang() {
        // Dereferences the option record without a null check, so a record must be loaded; global
        // index markets get no WuDang panel.
        return !PbDataTools.isGlobalIndex(mDataManager.getPbOptionRecord().MarketID);
    }

    @Override
    boolean isPortrait() {
        // Always landscape, so base logic that branches on orientation takes its landscape path.
        return false;
    }

    @Override
    protected int getFragmentPagerId(){
        return 801703;
    }
}
