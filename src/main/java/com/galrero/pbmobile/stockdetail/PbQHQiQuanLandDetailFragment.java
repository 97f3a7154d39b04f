/*
 * Builds and drives a landscape detail screen for one contract: a header panel, a chart frame
 * holding a trend view or a K-line view, a bottom indicator bar and a right-hand menu panel.
 * initFragmentView sets up the title, the chart frame, the bottom panel and then the network
 * state, in that order; the bottom panel needs the chart frame already found, because it sets that
 * frame's bottom margin. Menu panel clicks go to the inherited line-trade, quick-trade and
 * draw-line handlers. Their state overrides then update the panel buttons and reflow the chart
 * frame. Whether sub views show is a stored setting read through PbContractDetailUtil and applied
 * to both chart views.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQqLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailViewTools;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForQQLand;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbQHQiQuanLandDetailFragment extends PbHQDetailComFragment implements View.OnClickListener, PbStartupDataQuery.AllHQQueryReturnInterface {

    private static final String TAG = "PbQHQiQuanDetailPFragment";

    protected static final int NORMAL_MODE = 0;
    protected static final int QUICK_TRADE_MODE = 1;
    protected static final int LINE_TRADE = 2;
    protected static final int DRAW_LINE = 3;
    protected PbHqLandBottomRightMenuPanel mMenuPanel;
    protected PbThemeImageView mIvDrawLine;//画线按钮
    private PbThemeImageView ivLandscapeSwitchSubShow;
    private PbHqDetailQqLanHeadPanKou headPanKou;

    protected int curMode = NORMAL_MODE;
    /**
     * Set on the first resume while the fragment is visible, so the startup query check in
     * onResume runs at most once per instance.
     */
    boolean mHasQueriedOnResume = false;

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject extraData) {
        super.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, extraData);
        // Passes this fragment as the AllHQQueryReturnInterface, whose callback is
        // onAllDataReturned.
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject extraData) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, extraData);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        // 查询标的
        mDataManager.searchBiaoDi();
        notifyStockChange();
    }

    @Override
    public void initData() {
        // When the hosting activity hides trading, the indicator bar is forced to view type 0.
        if(mDetailActivity!=null && mDetailActivity.isHiddenTrade()){
            mTrendKLineRGLayout.setCheckedByViewType(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && (!mHasQueriedOnResume)){
            mHasQueriedOnResume = true;
            // Nothing follows the early return, so the only effect here is the
            // checkHQQuerying(false) call itself.
            if (PbStartupDataQuery.getInstance().checkHQQuerying(false)){
                return;
            }
        }
    }

    @Override
    public void onAllDataReturned() {
        // The data manager is refreshed first, so the notify, chart clear and view update that
        // follow all work on the full data set.
        mDataManager.updateStockDataWhenAllDataReturn();
        notifyStockChange();
        clearTrendOrKLine(false);
        updateView();
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuoqiquan_landscape;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initTitleView();
        initDrawFrameAndFlipper();
        initBottomPanelViews();
        initConnectLayout();
    }


    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    /**
     * 设置标题显示，契约基础值
     */
    private void updateHeadData() {
        // Guards calls made before initTitleView has run or before data exists.
        if (headPanKou == null || mDataManager == null) {
            return;
        }
        headPanKou.setData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord(), null);
    }

    private void initTitleView() {
        headPanKou = (PbHqDetailQqLanHeadPanKou) mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // Header callbacks forward list open and close to the activity and turn the portrait
        // switch into an orientation change.
        headPanKou.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean open) {
                if(mDetailActivity!=null){
                    mDetailActivity.showOrDismissContractListView(open);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });

        if (mDetailActivity != null) {
            // The list switcher shows only when the activity supports a contract list, and its
            // open state is copied only in that case.
            headPanKou.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if (headPanKou.getListSwitcherVisible()) {
                headPanKou.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }

    }

   @Override
    public void switchOrientation(){
        if (headPanKou != null){
            // The contract list is closed before rotating, so it is not left open on the other
            // screen.
            headPanKou.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    /**
     * 两个画图的视图的总控制器，切换日线为FrameLayout内的View切换
     */
    private void initDrawFrameAndFlipper() {
        // 画图控制
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // The frame is made clickable, long-clickable and focusable so it receives the chart's
        // touch gestures.
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);

        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        // Without an activity no trend view can be built, and the steps below are skipped too.
        if (mActivity == null) {
            return;
        }

        // Built only once. It gets trend and underlying data sources, the callback, the fragment
        // arguments and a first data load, then the magnifier listener and any lines already
        // drawn.
        if (mTrendLineView == null) {
            mTrendLineView = new PbFFTrendFrameForQQLand(mActivity, getTrendDataImpl(), getBiaodiTrendDataImpl());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.updateData();

            setWuDangInterfaceIfNull();
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
            if (pbLineDraw != null) {
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }
        // Runs on every call, so a line-trade window created after the trend view is still
        // attached to it.
        if (mLineTradeWindow != null) {
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
        if (mTrendLineView != null) {
            // The stored sub-view setting is applied again on every call, because it may have
            // changed since the view was built.
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int viewType) {
        super.createKlineViewIfNull(viewType);
        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // The header is refreshed only when both an option record and the activity exist. The menu
        // panel buttons are reset without firing their actions.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null) {
            return;
        }

        updateHeadData();
        if(mMenuPanel!=null) {
            mMenuPanel.resetStateWithoutOperating();
        }
    }

    @Override
    protected void onChangeView(int viewType) {
        // Switching to a view type without line-trade support turns line-trade mode off first,
        // before the superclass switches views.
        if (!isViewSupportLineTrade(viewType)) {
            setLineTradeMode(false);
        }
        super.onChangeView(viewType);
    }

    private void initBottomPanelViews() {
        // 走势、5日、日线、周线...
        initTrendKlineRGLayout("QQ");

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) passes unspecified specs, so the bar reports its natural height. A bar
        // that measures 120 px gives the chart frame a 120 px bottom margin, so the chart ends
        // above the bar.
        mBottomLayout.measure(0, 0);
        params.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(params);

        //是否显示副视图
        ivLandscapeSwitchSubShow = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        boolean isShowSubViews = PbContractDetailUtil.isLandscapeSubViewShow();
        ivLandscapeSwitchSubShow.setChecked(isShowSubViews);
        // The stored setting sets the checkbox and the views, so the two agree from the start.
        applyLandscapeSubView(isShowSubViews);
        ivLandscapeSwitchSubShow.setOnCheckedChangeListener((isChecked, fromUser) -> {
            onSubViewSwitchChanged(isChecked, fromUser);
        });

        mMenuPanel = (PbHqLandBottomRightMenuPanel) mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        setBottomBtnVisibility();
    }

    private void onSubViewSwitchChanged(boolean isChecked, boolean fromUser) {
        // Toggles from the stored setting, not from isChecked. If the stored value is false, the
        // views get true and the setting is opened, and the reverse when it is true.
        boolean isShowSubViews = PbContractDetailUtil.isLandscapeSubViewShow();
        applyLandscapeSubView(!isShowSubViews);
        if (!isShowSubViews) {
            PbContractDetailUtil.openLandscapeSubView();
        } else {
            PbContractDetailUtil.closeLandscapeSubView();
        }
    }

    /**
     * 决定底部按钮是否显示
     */
    protected void setBottomBtnVisibility() {
        // Three superclass checks decide which of the line-trade, quick-trade and draw-line
        // buttons appear.
        setBottomMenuPanel(isNeedShowCloudTrade(),isNeedShowQuickTrade(),isNeedShowDrawLine());
    }

    public void setBottomMenuPanel(boolean isNeedBtnLineTrade, boolean isNeedBtnQuickTrade, boolean isNeedBtnDrawLine){
        if(mMenuPanel==null){
            return;
        }
        // Each panel button is wired to the matching inherited handler. The delete button removes
        // the line trade.
        mMenuPanel.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener(){

            @Override
            public void onDeleteLineTradeBtnClick() {
                deleteLineTrade();
            }

            @Override
            public void onLinTradeBtnClick(boolean check) {
                toggleLineTrade(check);
            }

            @Override
            public void onQuickTradeBtnClick(boolean check) {
                onQuickTradeClick(check);
            }

            @Override
            public void onDrawLineBtnClick(boolean check) {
                onDrawLineClick(check);
            }

        },isNeedBtnLineTrade,isNeedBtnQuickTrade, isNeedBtnDrawLine);
    }

    @Override
    protected void onQueryLineTradeOverForBottomBtn(boolean hasLineTrade){
        super.onQueryLineTradeOverForBottomBtn(hasLineTrade);
        // After a line-trade query finishes, the panel buttons are resynced to the new state
        // without acting on it.
        if(mMenuPanel!=null){
            mMenuPanel.resetStateWithoutOperating();
        }
    }


    private void applyLandscapeSubView(boolean isChecked) {
        if (mTrendLineView != null) {
            mTrendLineView.resetSubViewShowOfLand(isChecked);
        }

        if (mKLineView != null) {
            mKLineView.resetLandSubViewShow(isChecked);
        }

    }

    private void toggleLineTrade(boolean isChecked) {
        // Checking opens line trade by the same path as the bottom line button, and unchecking
        // closes it.
        if (isChecked) {
            onLineTradeClick();
        } else {
            closeLineTrade();
        }
    }

    @Override
    protected void gotoLineTradeState() {
        super.gotoLineTradeState();
        updateLineTradeState(true);
    }

    @Override
    protected void exitLineTradeState() {
        super.exitLineTradeState();
        updateLineTradeState(false);
    }

    /**
     * 更新当前状态
     * @param isLineTradeShow 云交易是否打开
     */
    private void updateLineTradeState(boolean isLineTradeShow) {
        if(mMenuPanel!=null){
            // The panel button follows the line-trade state, then the chart frame is laid out
            // again around the line-trade window and the bottom bar.
            mMenuPanel.updateBtnForLineTrade(isLineTradeShow,mLineTradeWindow);
        }
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForLineTrade(mDrawFrameLayout, mLineTradeWindow, mBottomLayout);
    }

    @Override
    int getQuickTradePopViewId() {
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    @Override
    int getLineTradeViewId() {
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        // Quick trade from this button is always turned on, never toggled off.
        if (id == R.id.btn_detail_bottom_alert) {
            onAlertClick();
        } else if (id == R.id.btn_detail_bottom_line) {
            onLineTradeClick();
        } else if (id == R.id.btn_detail_bottom_condition) {
            onConditionClick();
        } else if (id == R.id.btn_detail_bottom_quick_trade) {
            onQuickTradeClick(true);
        }
    }

    @Override
    protected boolean isContractChangeable() {
        return super.isContractChangeable();
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean isQuickTrade) {
        super.updateUiForQuickTradeClick(isQuickTrade);
        if (mMenuPanel != null) {
            mMenuPanel.updateBtnForQuickTrade(isQuickTrade);
        }
        // The chart frame is laid out again so the quick-trade window and the bottom bar do not
        // overlap it.
        PbHqDetailViewTools.getInstance().adjustLayoutParamsForQuickTrade(mDrawFrameLayout, mPbQuickTradePopWindow, mBottomLayout);
    }


    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfoList, int reqNo) {

    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codeInfoList, int moduleId, int reservId, int size, JSONObject response) {
        super.onHQQuotationPushResult(codeInfoList, moduleId, reservId, size, response);
    }


    @Override
    protected void updateUiForDrawLineClick(boolean isDrawLine) {

        if (mMenuPanel != null) {
            mMenuPanel.updateBtnForDrawLine(isDrawLine);
        }

        // While drawing lines the contract list is closed and its switcher hidden. Leaving draw
        // mode shows the switcher again where the list is supported but does not reopen the list.
        if (isDrawLine) {
            // headPanKou is used without a null check, so this relies on initTitleView having run.
            headPanKou.setListSwitcherOpen(false);
            headPanKou.setListSwitcherVisible(false);
        } else {
            // A missing activity counts as supported here, so the switcher shows.
            headPanKou.setListSwitcherVisible(mDetailActivity == null || mDetailActivity.bSupportContractList());
        }

        // The header and panel are updated before the superclass handles the draw-line state.
        super.updateUiForDrawLineClick(isDrawLine);
    }

    @Override
    protected int getFragmentPagerId(){
        return 801204;
    }

    @Override
    boolean isPortrait() {
        // This fragment is the landscape variant, so it always reports false.
        return false;
    }


    @Override
    protected void initTrendKlineRGLayout(String qq) {
        mTrendKLineRGLayout = (PbHqIndicatorLayout) mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);
        // The settings icon opens the cycle settings screen with the same type string, using the
        // GO_CYCLE_SETTING request code.
        mTrendKLineRGLayout.setShowPopSetting(true,()->{
            startCycleSetting(qq);
        });
        mTrendKLineRGLayout.setDataByType(qq,1001);
        mTrendKLineRGLayout.setOnCheckedChangeListener((checkId)->{
            onHqViewChecked(checkId);
        });
        // Applies the default checked view after the listener is attached.
        setHqIndicatorDefaultChecked();
    }

    private void startCycleSetting(String qq) {
        PbQhCycleSettingActivity.startActForResult(mActivity, qq, PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    private void onHqViewChecked(int viewType){
        // Goes through onChangeView, so the line-trade support check also applies to indicator
        // selections.
        onChangeView(viewType);
    }

}
