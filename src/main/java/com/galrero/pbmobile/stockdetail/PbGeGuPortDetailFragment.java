/*
 * Builds the portrait detail page for a single stock: head pankou, trend/K-line area, buy and sell
 * buttons, a bottom menu panel, and a bottom-sheet "more" dialog. The dialog has two tabs, detail
 * (type 0) and pankou (type 1), and its ViewFlipper holds only the view of the tab currently
 * shown. The field mViewBottomType records which tab is shown. Tab switching writes it, and both
 * the dialog's show listener and the quote-reply handler read it, so a stock-info reply refreshes
 * the pankou only while that tab is showing. Buy and sell are gated by registration and then trade
 * login, and a successful login result replays the tap through onActivityResult.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.hqdetail.PbGgPanKouView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderGP;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

public class PbGeGuPortDetailFragment extends PbHQDetailComFragment implements View.OnClickListener, PbOnDrawerListener {

    private static final String logTag = "PbGeGuDetailPFragment";
    /**
     * getBottomBtnData calls supportShare on this panel, so it must be assigned before the menu is
     * built.
     */
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    /**
     * Both tab views are created on the first switch to their tab and stay null until then.
     * refreshPanKou and refreshMingXi skip a null view.
     */
    private PbGgPanKouView panKouView;
    private PbGgMxView mingXiView;
    private PbButton buyButton;
    private PbButton sellButton;

    /**
     * Null until the first showMorePage. It stays null if mActivity was null when creation was
     * tried.
     */
    private Dialog moreDialog;
	/**
	 * Its subtree is rethemed in onThemeChanged.
	 */
	private ViewGroup moreContainer;
    protected PbHQDetailComFragment.WebViewCliented mClient;
    /**
     * Holds at most one child, the view of the current tab. showBottomView clears it before
     * adding.
     */
    protected ViewFlipper mFlipperNews;
    protected PbHqIndicatorLayout mMingXiRGLayout;
    protected WebView webView_f10;

    private View extraView;
    private View spareView;

    @Override
    protected int getFragmentLayoutResId()
    {
        return R.layout.pb_hq_detail_fragment_gegu_portrait;
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject jsonObject)
    {
        super.onHQDataAllReturn(moduleId, reservId, owner, receiver, reqNo, functionNo, errorCode, isLastPack, size, jsonObject);
        // The quote reply is handled in a callback; posting to mHandler runs the pankou refresh
        // through the handler instead, with the reply's request number captured.
        mHandler.post(()-> refreshPanKouForReply(reqNo));
    }

    private void refreshPanKouForReply(int reqId)
    {
        // Reacts only to the reply whose request number equals the stored stock-info request code,
        // and only while the pankou tab (type 1) is shown. A reply to any other request is ignored
        // here.
        if (mDataManager.mReqCodeZQStockInfo == reqId)
        {
            if (mViewBottomType == 1){
                refreshPanKou();
            }
        }
    }

    @Override
    protected void requestSubscribeData() {
        super.requestSubscribeData();
        if (mDataManager != null)
        {
            // Stock info is requested with each subscription, so pankou data can arrive and be
            // refreshed by refreshPanKouForReply.
            mDataManager.requestZQStockInfo();
        }
    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();

        // The head pankou gets data only when both the data manager and its option record exist.
        // It returns early while mActivity is null.
        if (mDataManager!= null && mDataManager.getPbOptionRecord() != null) {
            if (mActivity == null) {
                return;
            }
            setHeadPanKouData();
        }
    }
    private void setHeadPanKouData(){
        if(mHeadPanKou != null){
            // The head pankou gets the option record and base info; the null second argument is
            // passed as it stands.
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();

        Bundle bundle = getArguments();
        // Arguments are parsed after the superclass has initialised its data.
        parseBundle(bundle);
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();

        initHeadPanKou();
        initTrendKlineLayout();
        // The indicator layout is set up with the "GP" type string, after the flipper and frame
        // layout have been looked up.
        initTrendKlineRGLayout("GP");
        initBottomMenuPanel();
        initConnectLayout();
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    private void initHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.ind_detail_middle_tvs);

        // Tapping "more" on the head pankou always opens the dialog on the pankou tab, whatever
        // isShowMore is.
        mHeadPanKou.setMoreClickListener(new PbHqDetailHeadPanKou.OnMoreClickListener() {
            @Override
            public void moreClick(boolean isShowMore) {
                showMorePage(1);
            }
        });
        showHeadPankou();
    }

    @Override
    protected void goMorePage(){
        // The generic "more" entry opens the dialog on the detail tab.
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int viewType)
    {
        super.showMorePage(viewType);

        // The dialog is built lazily on first show. initMoreDialog also creates mFlipperNews and
        // mMingXiRGLayout.
        if (moreDialog == null) {
            initMoreDialog();
        }

        if (mMingXiRGLayout != null) {
            // The dialog's tab indicator is moved to the requested type before the dialog is
            // shown.
            mMingXiRGLayout.setCheckedByViewType(viewType);
        }

        moreDialog.show();
    }

    private void cancelMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }

    private void initMoreDialog(){
        if (mActivity == null) {
            return;
        }
        // A bottom-aligned dialog that closes on back press or on a touch outside it. Both close
        // paths go through the cancel listener.
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //设置弹窗内容
        View rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);

        window.setContentView(rootView);

        float screenHeight = PbViewTools.getScreenSize(mActivity).heightPixels;
        float titleHeight = mActivity.getResources().getDimension(R.dimen.pb_public_head_height);

        // The fixed height used for the non-pankou tab: screen height minus the title bar and the
        // status bar. For example, 2000 − 120 − 60 = 1820 px. It is computed once at creation and
        // captured by the show listener.
        int swipeHeight = (int) (screenHeight- titleHeight- SizeUtils.getStatusBarHeight(mActivity));
        moreContainer = (ViewGroup)rootView.findViewById(R.id.pb_hq_detail_qhxh_more);


        mFlipperNews = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        // The close button cancels the dialog, so the cancel listener runs just as it does for
        // back press or an outside touch.
        rootView.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(v -> onMoreCloseClick(v));

        //设置弹窗的长宽
        window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window size is set again on every show according to the current tab. The earlier
        // setLayout only covers the first layout pass.
        moreDialog.setOnShowListener(dialog -> onMoreDialogShow(window, swipeHeight, dialog));
        moreDialog.setOnCancelListener(dialog -> onMoreDialogCancel(dialog));

        // This runs after mFlipperNews is assigned, because the indicator's change listener adds
        // views to that flipper.
        initMingXiRGLayout(rootView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        cancelMoreDialog();
    }

    private void onMoreDialogShow(Window window, int height, DialogInterface dialog) {
        // With the pankou tab, the head pankou is marked as showing more (which
        // isContractChangeable reads to block contract changes) and the window wraps its content.
        // Otherwise the window gets the fixed height.
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {//底部明细,委托的高度时固定的,不使用包裹内容的高度
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, height);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialog) {
        // Resets the head pankou if onMoreDialogShow told it "more" is shown, whatever page is
        // showing now.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        if (mMenuHolder == null) {
            mMenuHolder = new PbMenuViewHolderGP(activity, mDataManager.getPbOptionRecord());
        }
        return mMenuHolder.getRootView();
    }

    protected void initMingXiRGLayout(View rootView, int RGId) {
        // Sets up two tabs as parallel lists: names (detail, pankou) and types {0, 1}. Because of
        // this, the checked child index equals the view type passed to changeMingXiPanKouView.
        mMingXiRGLayout = (PbHqIndicatorLayout) rootView.findViewById(RGId);

        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<String> initCommonTypeNames() {
                String arr[] = {getActivity().getString(R.string.IDS_MingXi),getActivity().getString(R.string.IDS_PanKou)};
                return new ArrayList<>(Arrays.asList(arr));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer arr[] = {0, 1};
                return new ArrayList<>(Arrays.asList(arr));
            }
        });

        mMingXiRGLayout.setOnCheckedChangeListener(new PbHqIndicatorLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(int checkedVisibleChildIndex) {
                // Only the checked child stays visible, and then the flipper content is switched
                // to match.
                mMingXiRGLayout.setOnlyChildVisible(checkedVisibleChildIndex);
                changeMingXiPanKouView(checkedVisibleChildIndex);
            }
        });
    }

    @Override
    protected void refreshPanKou()
    {
        if (panKouView != null)
        {
            // The pankou view is filled from the same record and base info that the head pankou
            // uses.
            panKouView.updateData(mDataManager.getPbOptionRecord(), null, mDataManager.getStockBaseInfo());
        }
    }

    @Override
    protected void refreshMingXi()
    {
        if (mingXiView != null)
        {
            // The detail view shows the data manager's deal array.
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }

    private void initBottomMenuPanel(){
        buyButton = (PbButton) mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (PbButton) mView.findViewById(R.id.btn_detail_buttom_sell);

        buyButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_BUY));
        sellButton.setText(getActivity().getResources().getString(R.string.IDS_GPHQ_SELL));

        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);

        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // Menu taps are sent to onBottomButtonSelected. Trade is not a menu item here; it goes
        // through the buy and sell buttons only.
        mBottomMenuPanel.setBottomCallback((PbHqBottomBtnData btnItem) ->
            onBottomButtonSelected(btnItem)
        );

        // Builds the first menu only after the buttons and the panel are assigned, since
        // refreshBottomMenu reads all three.
        refreshBottomMenu();
    }

    private void onBottomButtonSelected(PbHqBottomBtnData btnItem) {
        Resources res = getResources();
        // Dispatch is by label text, so the labels must match those built in getBottomBtnData.
        // Unmatched labels do nothing.
        if (res.getString(R.string.hq_detail_mingxi).equals(btnItem.textStr)){
            showMorePage(0);
        }else if (res.getString(R.string.hq_detail_share).equals(btnItem.textStr)){
            mBottomMenuPanel.onShareClick(getActivity());
        }else if (btnItem.textStr.equals(res.getString(R.string.hq_detail_draw_line))){
            onDrawLineClick(true);
        }else if (btnItem.textStr.equals(res.getString(R.string.hq_detail_self_stock_group))){
            onSelfStockGroupClick();
        }
    }

    private void refreshBottomMenu() {
        // Called at init and on every stock update, so button visibility and the panel's size
        // follow the latest trade permission.
        if (buyButton != null && sellButton != null) {
            boolean isNeedShowTrade = isNeedShowTrade();
            buyButton.setVisibility(isNeedShowTrade? View.VISIBLE : View.GONE);
            sellButton.setVisibility(isNeedShowTrade? View.VISIBLE : View.GONE);
        }
        if (mBottomMenuPanel != null) {
            // The panel allows 3 buttons while buy is visible and 5 otherwise, including when
            // buyButton is null.
            mBottomMenuPanel.setMaxBtn(buyButton != null && buyButton.getVisibility() != View.GONE ? 3 : 5);
            mBottomMenuPanel.setData(mActivity, getBottomBtnData());
        }
    }

    private ArrayList<PbHqBottomBtnData> getBottomBtnData() {
        // Order is draw line, self-stock group, detail, then share. With draw line shown and share
        // supported, that gives 4 items.
        ArrayList<PbHqBottomBtnData> menuBar = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowDrawLine()) {
            menuBar.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }

        menuBar.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        menuBar.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));

        if (mBottomMenuPanel.supportShare()) {
            menuBar.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return menuBar;
    }

    private void initTrendKlineLayout() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        // Making the frame clickable and focusable lets it take touches itself instead of passing
        // them to views beneath.
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);

        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        if (mMenuHolder != null) {
            // The menu holder gets the data manager's option record, not the stockRecord argument.
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        refreshBottomMenu();
    }

    private void changeMingXiPanKouView(int checkedVisibleChildIndex)
    {
        // Acts only on a real tab change. Each tab's view is created once and put into the
        // flipper, and then its data is requested: detail for mViewType, or stock info, whose
        // reply refreshes the pankou through refreshPanKouForReply. Any other index is ignored.
        switch (checkedVisibleChildIndex)
        {
            case 0://明细
            {
                if (checkedVisibleChildIndex != mViewBottomType) {
                    if (mingXiView == null) {
                        mingXiView = new PbGgMxView(mActivity);
                    }
                    showBottomView(checkedVisibleChildIndex, mingXiView);
                    mDataManager.requestDetail(mViewType);
                }
            }
            break;
            case 1://盘口
            {
                if (checkedVisibleChildIndex != mViewBottomType) {
                    if (panKouView == null) {
                        panKouView = new PbGgPanKouView(mActivity, false);
                    }
                    showBottomView(checkedVisibleChildIndex, panKouView);
                    mDataManager.requestZQStockInfo();
                }
            }
            break;
            default:
                break;
        }
    }

    private void showBottomView(int type, View view) {
        // Selecting the tab already shown is a no-op. Otherwise the flipper content is replaced,
        // and mViewBottomType is updated so later replies and dialog shows see the new tab.
        if (type == mViewBottomType) {
            return;
        }
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(view);
        mViewBottomType = type;
    }

    @Override
    protected void resetMingXiViewsData()
    {
        super.resetMingXiViewsData();
        // After the superclass resets the data, both tab views are redrawn (null ones are
        // skipped).
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    public void initData()
    {
        // Runs only when the detail activity hides trade: the trend indicator is set to type 0 and
        // detail data is requested.
        if (mDetailActivity != null && mDetailActivity.isHiddenTrade())
        {
            mTrendKLineRGLayout.setCheckedByViewType(0);
            mDataManager.requestDetail(mViewType);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The dialog content and both tab views are rethemed only if they have been created.
        if (moreContainer != null) {
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if (mingXiView != null) {
            mingXiView.onThemeChanged();
        }
        if (panKouView != null) {
            panKouView.onThemeChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores taps on hidden buttons. This matters because onActivityResult can replay a tap
        // on a button that has since been hidden.
        if (v.getVisibility() != View.VISIBLE)
            return;

        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {//买入
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000))
                return;
            // Buy and sell jump to trade with fixed ids, with register and login gating first
            // (a login reply on 1223 or 1224 taps the key again through onActivityResult).
            if (!PbYTZUtils.checkTradeLogin(mActivity, false, mDataManager.getPbOptionRecord(), 1223))
                return;
            PbQuickTradeManager.getInstance().quickJumpTrade(true, mDataManager.getPbOptionRecord(), 802101);
        } else if (id == R.id.btn_detail_buttom_sell) {//卖出
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000))
                return;
            if (!PbYTZUtils.checkTradeLogin(mActivity, false, mDataManager.getPbOptionRecord(), 1224))
                return;
            // Sell passes request code 1224 to the login check and jumps to trade with its own
            // fixed id.
            PbQuickTradeManager.getInstance().quickJumpTrade(false, mDataManager.getPbOptionRecord(), 802102);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the two login request codes: 1223 replays buy and 1224 replays sell. A
        // non-OK result is consumed without calling the superclass; every other code goes to the
        // superclass.
        if (requestCode == 1223 || requestCode == 1224) {
            if (resultCode == Activity.RESULT_OK) {
                onClick(requestCode == 1223 ? buyButton : sellButton);
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isContractChangeable() {
        // While the head pankou is marked as showing more (set when the dialog opens on the pankou
        // tab), changing the contract is refused.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected void createTrendViewIfNull()
    {
        super.createTrendViewIfNull();
        // The five-level stock style is applied after the superclass creates the trend view. The
        // K-line override below does the same.
        this.setWuDangStockStyle(true);
    }

    @Override
    protected void createKlineViewIfNull(int viewType)
    {
        super.createKlineViewIfNull(viewType);
        this.setWuDangStockStyle(true);
    }

    @Override
    int getHistoryTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    boolean isPortrait() {
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        return 801109;
    }
}
