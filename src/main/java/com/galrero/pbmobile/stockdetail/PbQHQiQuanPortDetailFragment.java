/*
 * Drives the portrait detail screen for a futures option contract on top of the shared detail
 * fragment base. It wires the head pankou, the trend/kline area, a bottom button panel, and a
 * bottom-sheet dialog whose flipper switches between a trade-detail list (type 0) and a pankou
 * page (type 1). View type 1001 replaces the chart with a gain-loss view, and several bottom-bar
 * and quick-trade visibility rules depend on that type. New quotes arrive through updateStockData
 * and onAllDataReturned, which read the data manager's option and underlying records, notify the
 * views and rebuild the bottom panel. The dialog is built on the first showMorePage call, and
 * currentPage and mViewBottomType record which page the flipper holds.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGainLossView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQqPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQH;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQHQQ;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrameForQQ;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

/**
 * Gets the all-data-returned callback from the startup quote query and supplies the drawer menu
 * view.
 */
public class PbQHQiQuanPortDetailFragment extends PbHQDetailComFragment implements PbStartupDataQuery.AllHQQueryReturnInterface, PbOnDrawerListener {

    private static final String TAG = "PbQiQuanDetailFragment";
    private ViewFlipper moreFlipper;
    private ViewGroup moreContainer;
    private PbGainLossView gainLossView;
    /**
     * Stays null until the first showMorePage call, and stays null if mActivity was null when
     * initMoreDialog ran.
     */
    private Dialog moreDialog;
    private PbQhMxView mingXiView;
    private PbQqPanKouView panKouView;
    private PbHqIndicatorLayout indicatorLayout;
    /**
     * Starts at -1 so the first changeMingXiPanKouView call with 0 or 1 always differs from it and
     * builds that page.
     */
    private int currentPage = -1;
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    /**
     * Looked up once, lazily, by updateQuickTradeButton, because mView may not exist when fields
     * are initialised.
     */
    private View gainLossBottomLayout;

    @Override
    public void updateStockData(PbStockRecord recoder) {
        // The base update runs first, then searchBiaoDi resolves the underlying, so the menu
        // holder and the later refreshes see records that match the new contract.
        super.updateStockData(recoder);
        mDataManager.searchBiaoDi();
        if (mMenuHolder != null) {
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }

        notifyStockChange();
        // Rebuilt because the trade, cloud-trade, draw-line and alert buttons are chosen by flag
        // checks in getBottomMenuPanelData.
        refreshBottomPanel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the startup quote check until it is shown.
        if (!isHidden()) {
            checkHQQuerying(false);
        }

    }

    /**
     * Set on the first call and never cleared, so the startup query's checkHQQuerying runs at most
     * once per fragment instance, whatever fromBackground is on later calls.
     */
    boolean hqQueryStarted = false;
    protected void checkHQQuerying(boolean fromBackground) {
        if (!hqQueryStarted) {
            hqQueryStarted = true;
            boolean bFlag = PbStartupDataQuery.getInstance().checkHQQuerying(fromBackground);
            if (bFlag) {
                return;
            }
        }


    }

    @Override
    public void onAllDataReturned() {
        // The data manager is brought up to date before the views are notified, the trend/kline is
        // cleared and updateView redraws.
        mDataManager.updateStockDataWhenAllDataReturn();
        notifyStockChange();
        clearTrendOrKLine(false);
        updateView();
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuoqiquan_portrait;
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        parseBundle(getArguments());
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initHeadPanKou();
        // The chart frame and flipper are looked up before the "QQ" radio group is set up over
        // them.
        initTrendKlineLayout();
        initTrendKlineRGLayout("QQ");
        //初始化
        initLineTradeWindow();
        //更新快捷交易按钮UI
        updateQuickTradeButton();
        // Runs after the line-trade window exists, because the button list it builds depends on
        // trade flags.
        initBottomPanel();
        initConnectLayout();
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    // 初始化头部盘口并设置"更多"点击监听
    private void initHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.ind_detail_middle_tvs);
        // Whatever flag the head passes, its "more" action opens the dialog on the pankou page
        // (type 1).
        mHeadPanKou.setMoreClickListener(showMore -> onHeadMoreClick(showMore));
        showHeadPankou();
    }

    private void onHeadMoreClick(boolean showMore){
        showMorePage(1);
    }

    @Override
    protected void goMorePage() {
        // The base "more" entry opens the dialog on the trade-detail page (type 0).
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int typePage) {
        super.showMorePage(typePage);
        if (moreDialog == null) {
            initMoreDialog();
        }
        if (indicatorLayout != null) {
            // Selects the indicator tab for the requested page; the indicator's change listener
            // shows and fills the matching flipper child.
            indicatorLayout.setCheckedByViewType(typePage);
        }
        moreDialog.show();


    }

    private void cancelMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }


    private void initMoreDialog()   {
        // Without an activity no dialog is built and moreDialog stays null.
        if (mActivity == null){
            return;
        }
        //首先实例化一个dialog
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window win = moreDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        //绑定布局
        View moreView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);

        //将属性设置给窗体
        win.setContentView(moreView);
        // Height used for pages other than pankou: screen height minus the header dimension minus
        // the status bar, e.g. 2340 - 132 - 80 = 2128 px.
        int mDialogMinHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels - mActivity.getResources().getDimension(R.dimen.pb_public_head_height) - SizeUtils.getStatusBarHeight(mActivity));
        moreContainer = (ViewGroup) moreView.findViewById(R.id.pb_hq_detail_qhxh_more);
        // Must be assigned before initMingXiRGLayout runs below, since the default indicator check
        // can reach showBottomView, which fills this flipper.
        moreFlipper = (ViewFlipper) moreView.findViewById(R.id.pb_qq_xd_flipper);

        //关闭
        View cancelBtn = moreView.findViewById(R.id.pb_hq_detail_more_close);
        cancelBtn.setOnClickListener(v ->onMoreCloseClick(v));
        //设置宽度为屏幕宽度
        win.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The window is resized each time the dialog opens, because the page it shows can change
        // between openings.
        moreDialog.setOnShowListener((dialog) -> onMoreDialogShow(win, mDialogMinHeight, dialog));
        moreDialog.setOnCancelListener((dialog) -> onMoreDialogCancel(dialog));
        initMingXiRGLayout(moreView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View view) {
        cancelMoreDialog();
    }

    private void onMoreDialogShow(Window win, int mDialogMinHeight, DialogInterface dialog) {
        // mViewBottomType is set by showBottomView. The pankou page wraps its content and marks
        // the head pankou as in show-more; any other page gets the fixed minimum height.
        if (mViewBottomType == 1) {
            //更多页面使用盘口详情页面
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }

            win.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            win.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, mDialogMinHeight);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialog) {
        // Clearing show-more here lets isContractChangeable allow switching again and lets
        // setLineTradeMode restore the bottom bar.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    /**
     * Binds the dialog's two-tab indicator and also points the trend/kline radio group's listener
     * at this class's onChangeView.
     */
    protected void initMingXiRGLayout(View parentView, int resId) {
        indicatorLayout = (PbHqIndicatorLayout) parentView.findViewById(resId);
        // The names and type ids are matched by index: 0 is 明细 and 1 is 盘口. changeMingXiPanKouView
        // switches on the same values, so keep both lists in the same order.
        indicatorLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] names = {PbQHQiQuanPortDetailFragment.this.getActivity().getString(R.string.IDS_MingXi),
                        PbQHQiQuanPortDetailFragment.this.getActivity().getString(R.string.IDS_PanKou)};
                return new ArrayList<>(Arrays.asList(names));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] integers = {0, 1};
                return new ArrayList<>(Arrays.asList(integers));
            }
        });

        indicatorLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int viewType) {
                //只显示对应View，隐藏其他View
                indicatorLayout.setOnlyChildVisible(viewType);
                PbQHQiQuanPortDetailFragment.this.changeMingXiPanKouView(viewType);
            }
        });
        // Chart radio clicks go through the onChangeView override so that entering and leaving the
        // gain-loss view (1001) is handled here.
        mTrendKLineRGLayout.setOnCheckedChangeListener(hqViewId -> onHqViewChecked(hqViewId));
        setHqIndicatorDefaultChecked();
    }

    private void onHqViewChecked(int hqViewId) {
        onChangeView(hqViewId);
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // Needs the option record and the activity; without them the head pankou keeps its old
        // data.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null) {
            return;
        }
       setHeadPanKouData();
    }


    private void setHeadPanKouData() {
        if (mHeadPanKou != null) {
            // The head pankou shows the option record next to its underlying record; the third
            // argument is passed as null.
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord(), null);
        }
    }

    private void initTrendKlineLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Making the frame clickable and focusable means it receives touch events itself.
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);

        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }


    private void showBottomView(int type, View view) {
        // The flipper holds exactly one child, and it is replaced
        // only when the page type changes. mViewBottomType is then read by the dialog show and
        // cancel listeners.
        if (type == this.mViewBottomType) {
            return;
        }
        moreFlipper.removeAllViews();
        moreFlipper.addView(view);
        this.mViewBottomType = type;
    }

    @Override
    protected void onChangeView(int viewId) {

        // Line-trade mode is turned off before switching to any view that does not support it.
        if (!isViewSupportLineTrade(viewId)) {
            //关闭云交易按钮
            setLineTradeMode(false);
        }

        // Both 1001 and 1003 turn drawing off.
        if (viewId == 1001 || viewId == 1003) {
            //关闭画线
            onDrawLineClick(false);
        }

        if (viewId == 1001) {
            //进入盈亏走势
            changeToGainLossView(viewId);
        } else {
            // mViewType is read before super.onChangeView runs, so it still holds the view being
            // left; leaving 1001 resets the gain-loss view before the base switch.
            if (mViewType == 1001) {
                //退出盈亏走势
                resetGainLossView();
                super.onChangeView(viewId);
            } else {
                super.onChangeView(viewId);
            }
        }
        //更新快捷交易按钮显隐
        updateQuickTradeButton();
    }

    private void resetGainLossView() {
        // Without an activity the gain-loss view is not reset.
        if (mActivity == null) {
            return;
        }
        if (gainLossView != null) {
            gainLossView.resetView();
        }

    }

    /**
     * The gain-loss view is created if needed and filled before changeView, so it shows current
     * data when it appears. mViewType is set here because the base onChangeView is not called for
     * 1001.
     */
    protected void changeToGainLossView(int viewId) {

        initGainLossView();
        refreshGainLossView();

        //切换
        changeView(viewId, gainLossView);
        mViewType = viewId;

        //五挡按钮
        setWudangVisibility();
        //关闭画线
        onDrawLineClick(false);
    }

    /**
     * Buttons are added in the order shown, and which ones appear depends on the flags at call
     * time. The cloud-trade flag gates two buttons, line and condition. Self-stock group, detail
     * and news are always present, and share is added last when the panel supports it.
     */
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        ArrayList<PbHqBottomBtnData> list = new ArrayList<>();
        Resources resources = getResources();
        if (isNeedShowTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", resources.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowQuickTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_quick_trade_button", resources.getString(R.string.hq_detail_quick_trade)));
        }
        if (isNeedShowCloudTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_line_button", resources.getString(R.string.hq_detail_line_trade)));
        }
        if (isNeedShowDrawLine()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", resources.getString(R.string.hq_detail_draw_line)));
        }
        if (isNeedShowCloudTrade()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_condition_button", resources.getString(R.string.hq_detail_condition)));
        }
        if (isNeedShowAlert()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_alert_button", resources.getString(R.string.hq_detail_alert)));
        }
        list.add(new PbHqBottomBtnData("pb_hq_self_stock_group", resources.getString(R.string.hq_detail_self_stock_group)));
        list.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", resources.getString(R.string.hq_detail_mingxi)));
        list.add(new PbHqBottomBtnData("pb_hq_qh_news_button", resources.getString(R.string.hq_detail_news)));

        if (mBottomMenuPanel.supportShare()) {
            list.add(new PbHqBottomBtnData("pb_hq_qh_share_button", resources.getString(R.string.hq_detail_share)));
        }

        return list;
    }

    @Override
    public void showQuickTradePop(boolean isShow) {
        super.showQuickTradePop(isShow);
        // Re-evaluated because the gain-loss bottom bar hides whenever the quick-trade popup is
        // showing.
        updateQuickTradeButton();
    }

    protected void initBottomPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // The panel is limited to five buttons; the list from getBottomMenuPanelData can be
        // longer.
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback(data -> onBottomBtnClick(data));
        refreshBottomPanel();
    }

    private void onBottomBtnClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    protected void refreshBottomPanel() {
        // Safe to call before initBottomPanel; it does nothing until the panel is found.
        if (mBottomMenuPanel != null) {
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    private void updateQuickTradeButton() {
        if (mView == null) {
            return;
        }

        if (gainLossBottomLayout == null) {
            gainLossBottomLayout = mView.findViewById(R.id.llayout_gain_loss_bottom);
        }

        // Visible only when view type is 1001 and a quick-trade popup exists but is not showing.
        // If the popup is null or showing, or the view is not 1001, the bar is hidden.
        if (mViewType == 1001) {
            if (mPbQuickTradePopWindow != null && !mPbQuickTradePopWindow.isShow()) {
                //盈亏走势时显示快捷交易
                gainLossBottomLayout.setVisibility(View.VISIBLE);
            } else {
                gainLossBottomLayout.setVisibility(View.GONE);
            }
        } else {
            gainLossBottomLayout.setVisibility(View.GONE);
        }
    }

    private void changeMingXiPanKouView(int type) {
        switch (type) {
            case 0:
                // The currentPage guard skips rebuilding and re-requesting when the tab that is
                // already shown is checked again.
                if (currentPage != type) {
                    currentPage = type;
                    //明细
                    if (mingXiView == null) {
                        // Created once and reused; the detail page asks the data manager for data,
                        // and refreshMingXi fills it later.
                        mingXiView = new PbQhMxView(mActivity, false);
                    }
                    showBottomView(type, mingXiView);
                    mDataManager.requestDetail(type);
                }
                break;
            case 1:
                if (currentPage != type) {
                    currentPage = type;
                    //盘口
                    if (panKouView == null) {
                        panKouView = new PbQqPanKouView(mActivity, false);
                    }
                    showBottomView(type, panKouView);
                    // The pankou page is filled at once from the option and underlying records
                    // already held.
                    panKouView.updateData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
                }
                break;
            default:
                break;
        }
    }
    /**
     * Resource ids the base fragment uses to find this layout's quick-trade, mini-pankou,
     * line-trade and history-trend views.
     */
    @Override
    int getQuickTradePopViewId(){
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    @Override
    int getMiniPankouViewId(){
        return R.id.pb_hq_detail_quick_trade_mini_pankou;
    }

    @Override
    int getLineTradeViewId(){
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    int getHistoryTrendViewId(){
        return R.id.ind_detail_qhxh_trend_history;
    }


    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if(moreContainer!=null){
            // The dialog's views are re-themed only after the dialog has been built.
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if (mingXiView != null) {
            mingXiView.onThemeChanged();
        }
        if (panKouView != null) {
            panKouView.onThemeChanged();
        }

        // The gain-loss view is re-themed here only when the current view type is not 1001.
        if (mViewType != 1001) {
            if (gainLossView != null) {
                gainLossView.onThemeChanged();
            }
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // Built once with the option record held at that moment; updateStockData later pushes new
        // records into it.
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderQHQQ(activity, mDataManager.getPbOptionRecord());
        }
        // The trade-menu flag and the trade callback are set again on every call, so the drawer
        // follows the current isNeedShowTrade result.
        if (mMenuHolder instanceof PbMenuViewHolderQH) {
            ((PbMenuViewHolderQH) mMenuHolder).seShowTradeMenu(isNeedShowTrade());
            ((PbMenuViewHolderQH) mMenuHolder).setMenHolderInterface(
                    () -> onMenuTradeClick());
        }
        return mMenuHolder.getRootView();
    }

    private void onMenuTradeClick() {
        onTradeClick();
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jsonObj) {

        super.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, jsonObj);

        // After the base handling, this fragment is passed to the startup query as its
        // AllHQQueryReturnInterface listener.
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int moduleId, int reservId, int size, JSONObject json) {
        super.onHQQuotationPushResult(codes, moduleId, reservId, size, json);
    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jsonObj) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jsonObj);
    }

    @Override
    protected void refreshPanKou() {
        // Does nothing until the pankou page has been created in changeMingXiPanKouView.
        if (panKouView != null) {
            panKouView.updateData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null) {
            // Fills the detail list with the data manager's trade array, and only once that view
            // exists.
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }

    @Override
    protected void refreshGainLossView() {

        // Before changeToGainLossView first creates the view, this refresh does nothing.
        if (gainLossView != null) {
            gainLossView.updateData(mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
        }
    }


    /**
     * 按需创建盈亏走势视图
     */
    private void initGainLossView() {

        // Without an activity no view is created, and refreshGainLossView then has nothing to
        // fill.
        if (mActivity == null) {
            return;
        }

        if (gainLossView == null) {
            gainLossView = new PbGainLossView(mView,mActivity, mDataManager.getPbOptionRecord(), mDataManager.getBiaoDiStockRecord());
            // Opening the gain-loss panel hides the trend/kline radio group, and closing it shows
            // the group again.
            gainLossView.setOnOpenClickListener(open -> onGainLossToggled(open));
        }
    }

    private void onGainLossToggled(boolean open) {
        if (mTrendKLineRGLayout != null) {
            mTrendKLineRGLayout.setVisibility(open ? View.GONE : View.VISIBLE);
        }
    }

    //点击快捷交易
    @Override
    protected void updateUiForQuickTradeClick(boolean isOpen) {
        super.updateUiForQuickTradeClick(isOpen);
        //更新快捷交易按钮
        if (mDetailActivity != null) {
            // Keeps the hosting activity's quick-trade button in step with the popup state.
            mDetailActivity.setQuickTradeBtn(isOpen);
        }
        // Quick-trade mode swaps the bottom bar and head pankou for the mini pankou. Leaving it
        // restores them.
        if (isOpen) {
            showBottomLayout(false);
            showHeadPankou(false);
            showTradeMiniPankou(true);
        } else {
            showBottomLayout(true);
            showHeadPankou(true);
            showTradeMiniPankou(false);
        }
    }

    @Override
    protected void setLineTradeMode(boolean isLineTrade) {
        super.setLineTradeMode(isLineTrade);
        if (isLineTrade) {
            showBottomLayout(false);
        } else {
            // Leaving line-trade mode restores the bottom bar only if the quick-trade popup is not
            // visible and the head pankou is not in show-more; otherwise the bar stays hidden.
            if ((mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.getVisibility() == View.VISIBLE) ||
                    (mHeadPanKou != null && mHeadPanKou.isShowMore())) {
                showBottomLayout(false);
            } else {
                showBottomLayout(true);
            }
        }
    }
    /*通过此函数控制品种是否可以切换*/
    @Override
    protected boolean isContractChangeable () {
        // Contract switching is blocked while the head pankou is marked show-more, which lasts
        // from the pankou dialog opening until it is cancelled.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected void createTrendViewIfNull() {
        if (mActivity == null) {
            return;
        }

        if (mTrendLineView == null) {
            // The option trend frame gets both the contract's trend data and the underlying's
            // trend data. Listeners, arguments, the TJD injector and the magnifier are attached
            // once, when it is created.
            mTrendLineView = new PbFFTrendFrameForQQ(mActivity, getTrendDataImpl(), getBiaodiTrendDataImpl());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.setActivityContext(getActivity());
            mTrendLineView.updateData();
            setWuDangInterfaceIfNull();
            mTrendLineView.setInjectorForTJD(getTJDDataInterface());
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());

            // Lines already drawn are carried over into the new trend view.
            if (pbLineDraw != null) {
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }

        // Runs on every call, even when the trend view already existed, so a line-trade window
        // created later still gets attached.
        if(mLineTradeWindow!=null){
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }

    }

    @Override
    boolean isPortrait() {
        // The layout for this fragment is always the portrait one.
        return true;
    }
    @Override
    protected int getFragmentPagerId() {
        return 801313;
    }

}
