/*
 * Builds the portrait detail screen for a futures contract on top of PbHQDetailComFragment.
 * initFragmentView wires up the header pankou, the trend/kline flipper, the bottom shortcut menu
 * and the network-state layout. A bottom-sheet "more" dialog holds three switchable pages (MingXi
 * list, pankou, F10 web page), indexed 0, 1 and 2; each page is created on first use and swapped
 * into one ViewFlipper. mViewBottomType records which page is currently in that flipper, and the
 * header's isShowMore state decides whether the bottom layout may show and whether the contract
 * may change. Guide pops are shown with a delay after the drawer menu opens.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQhPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderQH;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

/**
 * Several overrides (getQuickTradePopViewId, isQiHuoDetail and others) have no access modifier, so
 * they override package-private base methods and only work while this class stays in the same
 * package as the base.
 */
public class PbQiHuoPortDetailFragment extends PbHQDetailComFragment {

    /**
     * Log tag used by initFragmentData and changeMingXiPanKouView.
     */
    private static final String TAG6 = "PbQiHuoDetailPFragment";
    /**
     * Created on the first switch to page 1 and reused afterwards; refreshPanKou and
     * onThemeChanged do nothing while it is still null.
     */
    private PbQhPanKouView panKouView;
    /**
     * Passed with key "f10Url" as the second argument to PbGlobalData.getServerUrl; getF10Url
     * appends the market code, the contract part and a theme query to whatever that call returns.
     */
    public static final String FTENURL = "https://news.example/MobileF10/Futures/";
    /**
     * Created on the first switch to page 0 and reused; refreshMingXi and onThemeChanged skip it
     * while it is null.
     */
    private PbQhMxView mingXiView;


    /**
     * These three data callbacks only delegate to the base class, so all push, return and status
     * handling for this screen happens there.
     */
    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject json) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, json);
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject json) {
        super.onDataAllReturn(moduleId, requestNO, functionNO, errorCode, reservId, json);
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject json) {
        super.onDataCurStatus(moduleId, requestNO, functionNO, errorCode, status, json);
    }


    @Override
    public void onOtherMessage(int what, Bundle bundle) {
        super.onOtherMessage(what, bundle);
        // Message code -1 triggers refreshUi; every other code is handled only by the super call
        // above.
        switch (what) {
            case -1:
                refreshUi();
                break;
        }
    }

    protected void refreshUi() {

    }

    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // Stops early when there is no record or the fragment has no activity, so the header is
        // never given a null record from here.
        if (mDataManager == null ||
                mDataManager.getPbOptionRecord() == null ||
                mActivity == null) {
            return;
        }
        setHeadPanKouData();
    }

    private void setHeadPanKouData() {
        if (mHeadPanKou != null) {
            // Only the record is supplied; the two other arguments are passed as null.
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
        }
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        PbLog.d(TAG6, "initFragmentData to start parseBundle");
        // The fragment arguments are parsed only after the base initialisation has run.
        parseBundle(getArguments());
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_portrait;
    }

    @Override
    protected void initFragmentView() {
        // Order matters for the bottom panel: initBottomMenuPanel assigns mBottomMenuPanel before
        // refreshBottomMenu builds the button list, and that build calls supportShare on the
        // panel.
        super.initFragmentView();
        initHeadPanKou();
        initTrendKlineLayout();
        initTrendKlineRGLayout("QH");
        initLineTradeWindow();
        initBottomMenuPanel();
        initConnectLayout();
    }

    /**
     * 网络连接状态布局
     */
    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    /**
     * Dereferenced without a null check by getBottomBtnData and showPopGuidePopByFunNo, so both
     * need initFragmentView to have run first.
     */
    protected PbHqBottomMenuPanel mBottomMenuPanel;

    private void initHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
        // Clicking the header's "more" control opens the dialog on page 1 (pankou).
        mHeadPanKou.setMoreClickListener(this::onHeadMoreClick);
        showHeadPankou();
    }

    /**
     * The showMore flag is ignored; every click opens page 1.
     */
    private void onHeadMoreClick(boolean showMore) {
        showMorePage(1);
    }

    @Override
    protected void goMorePage() {
        // The generic "more" entry opens the dialog on page 0 (MingXi).
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int viewType) {
        super.showMorePage(viewType);
        // The dialog is built once and reused. The indicator is set to viewType before show(), and
        // show() then runs onMoreDialogShow, which sizes the window from mViewBottomType.
        if (moreDialog == null) {
            initMoreDialog();
        }
        if (mMingXiRGLayout != null) {
            mMingXiRGLayout.setCheckedByViewType(viewType);
        }
        moreDialog.show();
    }

    private void cancelMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }

    /**
     * Kept for reuse across openings; moreContainer is kept so onThemeChanged can re-theme the
     * dialog's views.
     */
    private Dialog moreDialog;
    private ViewGroup moreContainer;


    private void initMoreDialog() {
        if (mActivity == null) {
            return;
        }
        // A bottom-anchored sheet that closes on an outside touch or the back key, and always
        // closes through the cancel path, so onMoreDialogCancel runs every time.
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        View view = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        window.setContentView(view);
        // Height available below the title bar, e.g. 2340 px screen - 132 px head - 72 px status
        // bar = 2136 px; it is captured by the show listener for the non-pankou pages.
        int dialogHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels -
                mActivity.getResources().getDimension(R.dimen.pb_public_head_height) -
                SizeUtils.getStatusBarHeight(mActivity));
        // Starts at full screen width with wrap-content height; onMoreDialogShow resizes it each
        // time the dialog is shown.
        window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreContainer = (ViewGroup) view.findViewById(R.id.pb_hq_detail_qhxh_more);
        // mFlipperNews lives inside this dialog, so showBottomView can only run after
        // initMoreDialog has assigned it.
        mFlipperNews = (ViewFlipper) view.findViewById(R.id.pb_qq_xd_flipper);
        view.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener(this::onMoreCloseClick);
        moreDialog.setOnShowListener(dialog -> PbQiHuoPortDetailFragment.this.onMoreDialogShow(window, dialogHeight, dialog));
        moreDialog.setOnCancelListener(this::onMoreDialogCancel);
        // The indicator is set up last, after mFlipperNews exists, because its checked-change
        // listener swaps pages into that flipper.
        initMingXiRGLayout(view, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View view) {
        cancelMoreDialog();
    }

    private void onMoreDialogShow(Window window, int dialogHeight, DialogInterface dialog) {
        // 盘口页只占内容高度, 其他页占满标题栏以下的屏幕
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, dialogHeight);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialog) {
        // Checks whether the head pankou is expanded at cancel time, whatever page is showing.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            // Collapsing the header here lets the contract be changed again and lets
            // setLineTradeMode show the bottom layout again.
            mHeadPanKou.notifyShowMore(false);
        }
    }

    @Override
    public View getDrawerMenuView(Activity activity) {
        // A new holder is built when none exists or when the existing one is of another type;
        // later record changes reach it through updateStockData.
        if (mMenuHolder == null || !(mMenuHolder instanceof PbMenuViewHolderQH)) {
            mMenuHolder = new PbMenuViewHolderQH(activity, mDataManager.getPbOptionRecord());
        }
        // Trade-menu visibility and the trade callback are reapplied on every call, so they follow
        // the current isNeedShowTrade result.
        if (mMenuHolder instanceof PbMenuViewHolderQH) {
            ((PbMenuViewHolderQH) mMenuHolder).seShowTradeMenu(isNeedShowTrade());
            ((PbMenuViewHolderQH) mMenuHolder).setMenHolderInterface(this::onMenuTradeClick);
        }
        return mMenuHolder.getRootView();
    }

    private void onMenuTradeClick() {
        onTradeClick();
    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
        if (mActivity == null) {
            return;
        }
        if (mMenuHolder instanceof PbMenuViewHolderQH && mHandler != null) {
            // Only a PbMenuViewHolderQH is handled, because guide pops 9 and 11 take their anchor
            // rectangles from that holder.
            mHandler.postDelayed(this::showMenuGuidePops, mGuidePopDelayMillis);
        }
    }

    private void showMenuGuidePops() {
        Map<Integer, String> maps = PbGuideConstants.getHQMenuMap();
        for (Map.Entry<Integer, String> entry : maps.entrySet()) {
            // The loop stops at the first pop that reports it was shown, so one drawer opening
            // shows at most one guide from this map.
            if (showPopGuidePopByFunNo(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }

    // ===================================================================================//
    // 更多页面的明细信息/盘口信息/资料F10切换选项初始化
    // ===================================================================================//
    protected PbHqIndicatorLayout mMingXiRGLayout;

    protected void initMingXiRGLayout(View view, int id) {
        mMingXiRGLayout = (PbHqIndicatorLayout) view.findViewById(id);
        // The tab indices 0, 1 and 2 match the cases in changeMingXiPanKouView, and the three
        // names are listed in that same order.
        mMingXiRGLayout.setData(new PbHqIndicatorData() {
            @Override
            public ArrayList<Integer> initCommonTypes() {
                return new ArrayList<>(Arrays.asList(0, 1, 2));
            }

            @Override
            public ArrayList<String> initCommonTypeNames() {
                return new ArrayList<>(Arrays.asList(getActivity().getString(R.string.IDS_MingXi),
                        getActivity().getString(R.string.IDS_PanKou),
                        getActivity().getString(R.string.IDS_ZiLiaoF10)));
            }
        });
        mMingXiRGLayout.setOnCheckedChangeListener(this::onMingXiTypeChecked);
    }

    private void onMingXiTypeChecked(int viewType) {
        // Only the chosen tab's child is left visible, and then the flipper content is switched to
        // the matching page.
        mMingXiRGLayout.setOnlyChildVisible(viewType);
        changeMingXiPanKouView(viewType);
    }

    @Override
    protected void refreshPanKou() {
        if (panKouView != null) {
            // The pankou page is refreshed from the current record; the second argument is passed
            // as null.
            panKouView.updateData(mDataManager.getPbOptionRecord(), null);
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null) {
            // The MingXi page is refreshed with the current array from getCJDataArray.
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }

    /**
     * 获取底部快捷菜单btn数据
     */
    private ArrayList<PbHqBottomBtnData> getBottomBtnData() {
        // Each button is keyed by an image resource name; showPopGuidePopByFunNo later finds
        // button views through getBottomViewByImgRes with these same strings.
        ArrayList<PbHqBottomBtnData> data = new ArrayList<>();
        Resources r = getResources();

        // 交易按钮
        if (isNeedShowTrade()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_trade_button",
                    r.getString(R.string.hq_detail_trade)));
        }

        // 闪电交易
        if (isNeedShowQuickTrade()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_quick_trade_button",
                    r.getString(R.string.hq_detail_quick_trade)));
        }
        // 委托交易
        if (isNeedShowCloudTrade()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_line_button",
                    r.getString(R.string.hq_detail_line_trade)));
        }


        // 画线按钮
        if (isNeedShowDrawLine()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button",
                    r.getString(R.string.hq_detail_draw_line)));
        }
        // 条件单
        if (isNeedShowCloudTrade()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_condition_button",
                    r.getString(R.string.hq_detail_condition)));
        }

        // 提醒
        if (isNeedShowAlert()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_alert_button",
                    r.getString(R.string.hq_detail_alert)));
        }
        // F10
        if (mDataManager.getPbOptionRecord() != null &&
                !PbDataTools.isStockWP(mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupFlag) &&
                isNormalStock()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_f10_button",
                    r.getString(R.string.hq_detail_f10)));
        }
        // 加入/移除自选股
        data.add(new PbHqBottomBtnData("pb_hq_self_stock_group",
                r.getString(R.string.hq_detail_self_stock_group)));
        // 明细
        data.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button",
                r.getString(R.string.hq_detail_mingxi)));

        if (isNormalStock()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_news_button",
                    r.getString(R.string.hq_detail_news)));
        }
        if (isNeedShowQuickTrade() && isNormalStock()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_longhu_button",
                    r.getString(R.string.hq_detail_longhu)));
        }

        // 持货查询, 中金所不显示
        PbStockRecord record = mDataManager.getPbOptionRecord();
        // The trade market is mapped from the HQ market and, if that gives an empty result, falls
        // back to record.MarketCode; with no record tradeMarket stays null, the "CFFEX" check
        // passes, and isNormalStock returns true.
        String tradeMarket = record == null ? null : PbTradeData.GetTradeMarketFromHQMarket(record.MarketID,
                record.GroupOffset);
        if (TextUtils.isEmpty(tradeMarket) && record != null) {
            tradeMarket = record.MarketCode;
        }
        if (isNeedShowQuickTrade() && !("CFFEX").equals(tradeMarket) && isNormalStock()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_inventory_receipt_button",
                    r.getString(R.string.hq_detail_inventory_receipt)));
        }

        if (isNormalStock()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_fund_flow_button",
                    r.getString(R.string.hq_detail_fund_flow)));
        }

        // 分享
        if (mBottomMenuPanel.supportShare()) {
            data.add(new PbHqBottomBtnData("pb_hq_qh_share_button",
                    r.getString(R.string.hq_detail_share)));
        }

        // 获取第三方自定义的menu
        data.addAll(PbThirdMenuManager.getInstance().getMenus());
        return data;
    }

    @Override
    protected boolean isNormalStock() {
        PbStockRecord stock = mDataManager.getPbOptionRecord();
        // A missing record is treated as normal, so buttons gated by isNormalStock still appear.
        if (stock == null)
            return true;

        int stockAttr = PbDataTools.getStockAttr(String.valueOf(mDataManager.getPbOptionRecord().MarketID),
                mDataManager.getPbOptionRecord().ContractID);
        // Returns true only when the attribute equals STOCK_NORMAL.
        return !(stockAttr != PbHQDefine.STOCK_ATTR.STOCK_NORMAL);
    }

    private void initBottomMenuPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // 设置最多展示几个快捷按钮
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback(this::onBottomBtnClick);
        // Builds the initial button list at once; updateStockData rebuilds it whenever the record
        // changes.
        refreshBottomMenu();
    }

    private void onBottomBtnClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    private void refreshBottomMenu() {
        if (mBottomMenuPanel != null)
            mBottomMenuPanel.setData(mActivity, getBottomBtnData());
    }

    private void initTrendKlineLayout() {
        // The trend/kline frame is set clickable and focusable, and the flipper inside it is kept
        // in mFlipper.
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }

    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        // The menu holder, the stock-change hooks and the bottom menu are all refreshed after the
        // base update, because the button rules read the new record (F10, CFFEX, stock attribute).
        if (mMenuHolder != null) {
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        notifyStockChange();
        refreshBottomMenu();
    }

    private void changeMingXiPanKouView(int viewType) {
        PbLog.d(TAG6, "onChangeMingXiPanKouView " + viewType);
        // Cases 0 and 1 do nothing when their page is already showing, while case 2 reloads the
        // F10 URL even then, because loadUrl runs after showBottomView's early return.
        switch (viewType) {
            case 0:
                if (mViewBottomType != viewType) {
                    if (mingXiView == null) {
                        mingXiView = new PbQhMxView(mActivity, false);
                    }
                    showBottomView(viewType, mingXiView);
                    // Detail data is requested only when switching to page 0, not on repeat
                    // selections.
                    mDataManager.requestDetail(mViewType);
                }
                break;
            case 1:
                if (mViewBottomType != viewType) {
                    if (panKouView == null) {
                        panKouView = new PbQhPanKouView(mActivity, false);
                    }
                    showBottomView(viewType, panKouView);
                    // The pankou page is filled at once from the current record instead of waiting
                    // for the next push.
                    panKouView.updateData(mDataManager.getPbOptionRecord(), null);
                }
                break;
            case 2:
                if (webView_f10 == null) {
                    webView_f10 = new WebView(mActivity);
                    if (mClient == null) {
                        mClient = new WebViewCliented();
                    }
                    webView_f10.setWebViewClient(mClient);
                    //支持JavaScript
                    webView_f10.getSettings().setJavaScriptEnabled(true);
                    webView_f10.getSettings().setDomStorageEnabled(true);
                    webView_f10.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView_f10.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
                    webView_f10.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                showBottomView(viewType, webView_f10);
                webView_f10.loadUrl(getF10Url());
                break;
            default:
                break;
        }
    }


    @NotNull
    private String getF10Url() {
        // With no record an empty string is returned, and loadUrl is still called with it.
        if (mDataManager.getPbOptionRecord() == null) {
            return "";
        }
        StringBuilder tempBuilder = new StringBuilder();
        // 合约代码取前4位作为品种页
        if (mDataManager.getPbOptionRecord().ContractID.length() >= 4) {
            tempBuilder.append(PbGlobalData.getInstance().getServerUrl("f10Url", FTENURL)).append(mDataManager.getPbOptionRecord().MarketCode).append("/")
                    .append(mDataManager.getPbOptionRecord().ContractID.substring(0, 4)).append(".html");
        } else {
            tempBuilder.append(PbGlobalData.getInstance().getServerUrl("f10Url", FTENURL)).append(mDataManager.getPbOptionRecord().MarketCode).append("/")
                    .append(mDataManager.getPbOptionRecord().ContractID).append(".html");
        }
        // The theme is part of the query string, which is why onThemeChanged reloads this URL.
        tempBuilder.append(PbThemeManager.getInstance().isBlackTheme() ? "?theme=black" : "?theme=white");
        return tempBuilder.toString();
    }

    /**
     * mClient is shared and created only once; mFlipperNews and webView_f10 belong to the more
     * dialog's page area.
     */
    protected PbHQDetailComFragment.WebViewCliented mClient;
    protected ViewFlipper mFlipperNews;
    protected WebView webView_f10;

    private void showBottomView(int viewType, View view) {
        // Re-showing the current page is a no-op, so a view is never removed and re-added
        // needlessly.
        if (viewType == mViewBottomType) {
            return;
        }
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(view);
        // Within this class, mViewBottomType changes only here, after the flipper really holds the
        // new view.
        mViewBottomType = viewType;
    }


    @Override
    protected void resetMingXiViewsData() {
        // All three pages are refreshed after a reset; each refresh skips a page that has not been
        // created yet.
        super.resetMingXiViewsData();
        refreshMingXi();
        refreshPanKou();
        reloadF10();
    }

    private void reloadF10() {
        if (webView_f10 != null) {
            webView_f10.loadUrl(getF10Url());
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The dialog content, the web background and F10 page, and both native pages are
        // re-themed; the page reloads because its URL carries the theme.
        if (moreContainer != null) {
            PbViewTools.traversalViewTheme(moreContainer);
        }
        if (webView_f10 != null) {
            webView_f10.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
            webView_f10.loadUrl(getF10Url());
        }
        if (mingXiView != null) {
            mingXiView.onThemeChanged();
        }
        if (panKouView != null) {
            panKouView.onThemeChanged();
        }
    }

    @Override
    int getQuickTradePopViewId() {
        return R.id.ind_detail_qhxh_bottom_quick_trade_window;
    }

    @Override
    int getMiniPankouViewId() {
        return R.id.pb_hq_detail_quick_trade_mini_pankou;
    }

    @Override
    int getLineTradeViewId() {
        return R.id.ind_detail_qhxh_bottom_linetrade_relayout;
    }

    @Override
    int getHistoryTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    protected void updateUiForQuickTradeClick(boolean quickTradeStatus) {
        super.updateUiForQuickTradeClick(quickTradeStatus);
        if (mDetailActivity != null) {
            mDetailActivity.setQuickTradeBtn(quickTradeStatus);
        }
        // Turning quick trade on hides the bottom layout and header pankou and shows the mini
        // pankou; turning it off does the reverse.
        if (quickTradeStatus) {
            //显示闪电交易悬浮窗,隐藏底部/隐藏头部盘口
            showBottomLayout(false);
            showHeadPankou(false);
            showTradeMiniPankou(true);
        } else {
            //隐藏闪电交易悬浮窗,显示底部/显示头部盘口
            showBottomLayout(true);
            showHeadPankou(true);
            showTradeMiniPankou(false);
        }
    }

    @Override
    protected void setLineTradeMode(boolean isLineTrade) {
        super.setLineTradeMode(isLineTrade);
        // Outside line-trade mode, the bottom layout shows only when the quick-trade popup is not
        // visible and the header pankou is not expanded.
        if (isLineTrade) {
            //隐藏底部
            showBottomLayout(false);
        } else {
            if (mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.getVisibility() == View.VISIBLE) {
                //隐藏底部
                showBottomLayout(false);
            } else if (mHeadPanKou == null || !mHeadPanKou.isShowMore()) {
                //显示底部
                showBottomLayout(true);
            } else {
                //隐藏底部
                showBottomLayout(false);
            }
        }
    }

    @Override
    boolean isQiHuoDetail() {
        return true;
    }

    @Override
    protected boolean isContractChangeable() {
        // The contract cannot be switched while the header pankou is expanded; otherwise the base
        // class decides.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected int getFragmentPagerId() {
        return 801306;
    }

    @Override
    protected boolean showPopGuidePopByFunNo(int funNo, String content) {
        // 判空先
        if (!PbGuideConstants.isValidContext(this)) {
            return false;
        }
        // 已经显示过不展示
        if (PbGuideConstants.hasShowed(funNo)) {
            return false;
        }
        PbGuidePop guidePop = null;
        if (9 == funNo) {
            // 显示设置提示
            guidePop = new PbGuidePop(mDetailActivity, content);
            if (mMenuHolder instanceof PbMenuViewHolderQH) {
                Rect rect = ((PbMenuViewHolderQH) mMenuHolder).getMenuPortraitSubviewSettingRect();
                // The pop is shifted 30 dp left and 8 dp up from the rectangle's lower-left
                // corner.
                guidePop.showAtViewDownAlignLeft(mView, rect, -PbViewTools.dip2px(mActivity, 30), -PbViewTools.dip2px(mActivity, 8));
            }
        } else if (11 == funNo) {
            // 显示明细提示
            guidePop = new PbGuidePop(mDetailActivity, content);
            if (mMenuHolder instanceof PbMenuViewHolderQH) {
                Rect rect = ((PbMenuViewHolderQH) mMenuHolder).getMenuPortraitCJMXSettingRect();
                guidePop.showAtViewDownAlignLeft(mView, rect, -PbViewTools.dip2px(mActivity, 30), -PbViewTools.dip2px(mActivity, 8));
            }
        } else if (20 == funNo) {
            // 显示更多提示
            if (mBottomMenuPanel.getBottomViewByImgRes("pb_hq_qh_condition_button") == null) {
                // When the condition button is not among the bottom views, it is taken to be
                // behind the "more" button, so the guide points there.
                View more = mBottomMenuPanel.getMoreBtn();
                if (more != null) {
                    guidePop = new PbGuidePop(mDetailActivity, content);
                    guidePop.showAtViewUpAlignLeft(more, PbViewTools.dip2px(8), PbViewTools.dip2px(5));
                }
            }
        } else if (21 == funNo) {
            // 显示闪电交易提示
            View quickTrade = mBottomMenuPanel.getBottomViewByImgRes("pb_hq_qh_quick_trade_button");
            if (quickTrade != null) {
                guidePop = new PbGuidePop(mDetailActivity, content);
                // The pop is anchored above the quick-trade button, right-aligned and shifted 5 dp
                // to the left.
                guidePop.showAtViewUpAlignRight(quickTrade, -PbViewTools.dip2px(5), PbViewTools.dip2px(5));
            }
        }
        // 将弹框加入集合
        if (guidePop != null) {
            if (mGuidePops == null) {
                mGuidePops = new ArrayList<>();
            }
            mGuidePops.add(guidePop);
        }
        // 去记录是否已显示
        if (PbGuideConstants.setShowed(guidePop, funNo)) {
            return true;
        }
        return super.showPopGuidePopByFunNo(funNo, content);
    }

    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo) {

    }
}
