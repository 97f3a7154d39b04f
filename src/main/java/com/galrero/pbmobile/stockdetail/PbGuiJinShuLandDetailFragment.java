/*
 * Landscape detail screen for precious-metal contracts. It lays out a head quote panel, a
 * trend/K-line drawing area, a bottom bar and a network-state view. It then picks one of three
 * quote pages from the record's market ID and group flag. The head panel shows stock mode on every
 * page except the deferred one. A persisted toggle shows or hides the right-hand sub-chart area on
 * both the trend view and the K-line view, including views created later.
 */
package com.galrero.pbmobile.stockdetail;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailQhxhLanHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqLandBottomRightMenuPanel;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.stockdetail.util.PbContractDetailUtil;
import com.galrero.uimanager.data.tools.PbDataTools;

/**
 * 贵金属横屏详情界面
 */
public class PbGuiJinShuLandDetailFragment extends PbHQDetailComFragment implements ReferenceHandlerInterface{

    /** 现货盘口 */
    public static final int VIEW_XIANHUO = 0;
    /** 延期盘口 */
    public static final int VIEW_YANQI = 1;
    /** 其他贵金属现货盘口 */
    public static final int VIEW_METAL = 2;

    /**
     * Starts on the spot page. determinePage only overwrites it when the current record matches
     * one of its three checks, so otherwise the previous value stays.
     */
    public int mCurrentPage = VIEW_XIANHUO;

    private PbHqLandBottomRightMenuPanel bottomRightMenu;

    private PbHqDetailQhxhLanHeadPanKou headPanel;

    /**右侧副图区指标切换**/
    private PbThemeImageView subViewSwitchView;


    @Override
    public void updateStockData(PbStockRecord stockRecord)
    {
        super.updateStockData(stockRecord);
        // Recomputed on every quote update because the record held by mDataManager may now be a
        // different contract.
        determinePage();
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_landscape;
    }

    @Override
    boolean isPortrait() {
        return false;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        // Sets headPanel, which updateHeadPanel and switchOrientation later use.
        initHeadPanel();
        initDrawLayout();
        initBottomLayout();
        initConnectLayout();
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        parseBundle(getArguments());
        // Runs after parseBundle(getArguments()), so it sees whatever state the arguments set up.
        determinePage();
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        updateHeadPanel();
        if(bottomRightMenu != null) {
            // Null-checked because bottomRightMenu is only assigned in initBottomLayout.
            bottomRightMenu.resetStateWithoutOperating();
        }
    }

    private void updateHeadPanel()
    {
        if(headPanel != null) {
            headPanel.setData(mDataManager.getPbOptionRecord(), null, null);
            // Stock mode is true for every page but VIEW_YANQI. For example, VIEW_METAL gives true
            // and VIEW_YANQI gives false.
            headPanel.setStockMode(!(mCurrentPage == VIEW_YANQI));
        }
    }

    /**
     * @Description Backtop title click listener
     */
    private void initHeadPanel() {
        headPanel = (PbHqDetailQhxhLanHeadPanKou) this.mView.findViewById(R.id.pb_hq_detail_landscape_title);
        // The list toggle is forwarded to the host activity only when one is attached; the
        // portrait button goes through this fragment's switchOrientation.
        headPanel.setOnCallBackListener(new PbHqDetailHeadPanKou.OnCallBackListener() {
            @Override
            public void openListCallBack(boolean isOpen) {
                if(mDetailActivity != null)
                {
                    mDetailActivity.showOrDismissContractListView(isOpen);
                }
            }

            @Override
            public void switchPortraitCallBack() {
                switchOrientation();
            }
        });

        if(mDetailActivity != null) {
            // The switcher is visible only when the activity supports a contract list, and its
            // open state is synced only while it is visible.
            headPanel.setListSwitcherVisible(mDetailActivity.bSupportContractList());
            if(headPanel.getListSwitcherVisible()) {
                headPanel.setListSwitcherOpen(mDetailActivity.bShowContractListView());
            }
        }
    }

    @Override
    public void switchOrientation() {
        if(headPanel != null) {
            // The list switcher is closed before the base class changes orientation.
            headPanel.setListSwitcherOpen(false);
        }
        super.switchOrientation();
    }

    public void determinePage() {
        // Without a manager or record, mCurrentPage is left unchanged.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null) {
            return;
        }
        short nMarketID = mDataManager.getPbOptionRecord().MarketID;
        short nGroupFlag = mDataManager.getPbOptionRecord().GroupFlag;

        // The checks run in order. A record that passes both the Shanghai gold spot check and the
        // general precious-metal spot check gets VIEW_XIANHUO, and the third branch also excludes
        // it explicitly.
        if (PbDataTools.isStockSHGoldXH(nMarketID, nGroupFlag)) {
            mCurrentPage = VIEW_XIANHUO;
        }
        else if (PbDataTools.isStockSHGoldTD(nMarketID, nGroupFlag)) {
            mCurrentPage = VIEW_YANQI;
        }else if (PbDataTools.isStockGJSXH(nMarketID, nGroupFlag) && !PbDataTools.isStockSHGoldXH(nMarketID, nGroupFlag)) {
            mCurrentPage = VIEW_METAL;
        }
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    /**
     * @Description Single view re initialization, re bind the view
     */
    private void initDrawLayout() {
        // mDrawFrameLayout and mFlipper are base-class fields that initBottomLayout and the chart
        // code rely on, so this must run first.
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_hq_detail_landscape_qhxh_framelayout);
        // Need to start the window to grab the focus
        mDrawFrameLayout.setLongClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mDrawFrameLayout.setClickable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        if(mTrendLineView != null) {
            // A newly created trend view takes the saved landscape sub-chart preference, because
            // applyLandscapeSubView only reaches views that already exist.
            mTrendLineView.resetSubViewShowOfLand(PbContractDetailUtil.isLandscapeSubViewShow());
        }
    }

    @Override
    protected void createKlineViewIfNull(int cycType) {
        super.createKlineViewIfNull(cycType);

        // The same saved preference is applied to a newly created K-line view.
        if(mKLineView != null)
            mKLineView.resetLandSubViewShow(PbContractDetailUtil.isLandscapeSubViewShow());
    }

    protected void initBottomLayout(){
        initTrendKlineRGLayout("GJS");

        RelativeLayout.LayoutParams drawLayoutParams;
        drawLayoutParams = (RelativeLayout.LayoutParams) mDrawFrameLayout.getLayoutParams();
        // measure(0, 0) passes unspecified size specs, so the bar reports its natural height. That
        // height becomes the draw area's bottom margin, keeping the charts above the bar.
        mBottomLayout.measure(0, 0);
        drawLayoutParams.bottomMargin = mBottomLayout.getMeasuredHeight();
        mDrawFrameLayout.setLayoutParams(drawLayoutParams);

        subViewSwitchView = (PbThemeImageView) mView.findViewById(R.id.iv_landscape_switch_sub_show);
        // The switch's starting state comes from the persisted preference, and it is applied at
        // once to any chart views created so far.
        boolean isOpen = PbContractDetailUtil.isLandscapeSubViewShow();
        subViewSwitchView.setChecked(isOpen);
        applyLandscapeSubView(isOpen);
        subViewSwitchView.setOnCheckedChangeListener((isChecked, isByUser) -> onSubViewSwitchChanged(isChecked, isByUser));

        bottomRightMenu = (PbHqLandBottomRightMenuPanel)mView.findViewById(R.id.pb_hq_detail_bottom_right_menu);
        // Only the draw-line button is forwarded; the delete, line-trade and quick-trade callbacks
        // do nothing here.
        bottomRightMenu.setShowBtn(new PbHqLandBottomRightMenuPanel.OnItemClickListener(){
            @Override
            public void onDrawLineBtnClick(boolean isDrawLine) {
                onDrawLineClick(isDrawLine);
            }
            @Override
            public void onDeleteLineTradeBtnClick(){ /* Ignore */}
            @Override
            public void onLinTradeBtnClick(boolean isTradeLine){}
            @Override
            public void onQuickTradeBtnClick(boolean isQuickTrade){}
        },false,false,isNeedShowDrawLine());
    }

    /**
     * 切换右侧副图区显示
     */
    private void onSubViewSwitchChanged(boolean isChecked, boolean isByUser) {
        //确定点击前状态
        boolean isOpen = PbContractDetailUtil.isLandscapeSubViewShow();
        //切换副图区显示状态
        applyLandscapeSubView(!isOpen);

        // The new state is derived from the stored value, not from isChecked. For example, stored
        // true hides both sub-views and calls closeLandscapeSubView.
        if(!isOpen)
            PbContractDetailUtil.openLandscapeSubView();
        else
            PbContractDetailUtil.closeLandscapeSubView();
    }

    /**
     * Each view is updated only if it exists; a missing view picks the state up when it is
     * created.
     */
    private void applyLandscapeSubView(boolean isOpen){
        if(mTrendLineView != null)
            mTrendLineView.resetSubViewShowOfLand(isOpen);
        if(mKLineView != null)
            mKLineView.resetLandSubViewShow(isOpen);
    }

    @Override
    protected void resetMingXiViewsData(){
        super.resetMingXiViewsData();
        // After the base reset, the trade-detail list and the order-book panel are refreshed.
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    protected int getFragmentPagerId() {
        return 801503;
    }
}
