/*
 * Builds and runs the portrait detail page for a WaiPan contract. initFragmentView sets up the
 * header, chart frame, trend/kline indicator, line-trade window, bottom menu and network state,
 * and setFragmentData later fills the header from the option record. A bottom-sheet dialog is
 * built on the first showMorePage call and kept for reuse; its ViewFlipper holds one child at a
 * time, a detail list (type 0) or a pankou view (type 1), with the shown type kept in
 * mViewBottomType. The buy and sell buttons open a quick-trade dialog with this fragment as its
 * dismiss listener, and onDismiss puts this page back on top in PbUIManager with its handler.
 */
package com.galrero.pbmobile.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbGgMxView;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbQhPanKouView;
import com.galrero.pbmobile.customui.hqmenu.PbMenuViewHolderWP;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONObject;

/**
 * 外盘商品详情页-纵向显示时的fragment
 */
public class PbWaiPanPortDetailFragment extends PbHQDetailComFragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String TAG8 = "PbWaiPanDetailPFragment";
    /**
     * Lives inside the more dialog and holds at most one child, which showBottomView swaps out
     * when the tab changes.
     */
    protected ViewFlipper mFlipperNews;
    protected PbHqBottomMenuPanel mBottomMenuPanel;
    /**
     * Two-tab indicator inside the more dialog, null until initMoreDialog has run.
     */
    protected PbHqIndicatorLayout mMingXiRGLayout;
    /**
     * Both bottom views are created on the first visit to their tab and then reused, so each stays
     * null until then.
     */
    private PbGgMxView mingXiView;
    private PbQhPanKouView panKouView;

    /**
     * Built once on the first showMorePage call and reused afterwards; it is closed with cancel so
     * that the cancel listener can collapse the header.
     */
    private Dialog moreDialog;
    private ViewGroup moreContainer;
    /**
     * Shown only while isNeedShowTrade() is true, as set in refreshBottomPanel.
     */
    private TextView buyButton;
    private TextView sellButton;

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jsonObj) {
        super.onDataPush(moduleId, requestNO, functionNO, errorCode, reservId, jsonObj);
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
    public void onOtherMessage(int what, android.os.Bundle bundle) {
        super.onOtherMessage(what, bundle);
        // The only message handled beyond the base class is what == -1, which calls refreshUi, a
        // method with an empty body in this class.
        switch (what) {
            case -1:
                refreshUi();
                break;
            default:
                break;
        }
    }


    @Override
    protected void setFragmentData() {
        super.setFragmentData();
        // Returns early without a record or activity, because setHeadPanKouData passes
        // mDataManager.getPbOptionRecord() to the header.
        if (mDataManager == null || mDataManager.getPbOptionRecord() == null || mActivity == null) {
            return;
        }

        setHeadPanKouData();
    }

    private void setHeadPanKouData() {
        if (mHeadPanKou != null) {
            mHeadPanKou.setData(mDataManager.getPbOptionRecord(), null, null);
        }
    }

    @Override
    protected void initFragmentData() {
        super.initFragmentData();
        // 取参数
        Bundle bundle = getArguments();
        // Arguments are taken from the fragment's own bundle, after the base class has set up its
        // data.
        parseBundle(bundle);
    }

    @Override
    protected int getFragmentLayoutResId() {
        return R.layout.pb_hq_detail_fragment_qihuo_portrait;
    }

    @Override
    protected void initFragmentView() {
        super.initFragmentView();
        initHeadPanKou();
        initDrawFrame();
        initTrendKlineRGLayout("WP");
        initLineTradeWindow();
        // initBottomPanel ends by calling refreshBottomPanel, which needs the panel and both trade
        // buttons, so all three are looked up before it.
        initBottomPanel();
        initConnectLayout();
    }

    protected void initConnectLayout() {
        initNetWorkState(mView);
    }

    private void initHeadPanKou() {
        mHeadPanKou = (PbHqDetailHeadPanKou) mView.findViewById(R.id.pb_hq_detail_qhxh_middle_tvs);
        mHeadPanKou.setIsWaiPan(true);
        // The flag is ignored: any more-click on the header opens the dialog on tab 1.
        mHeadPanKou.setMoreClickListener((boolean isShowMore) -> onHeadMoreClick(isShowMore));
        showHeadPankou();
    }

    private void onHeadMoreClick(boolean isShowMore) {
        showMorePage(1);
    }

    @Override
    protected void goMorePage() {
        // The generic more entry opens the dialog on tab 0, while the header opens it on tab 1.
        showMorePage(0);
    }

    @Override
    protected void showMorePage(int pageType) {
        super.showMorePage(pageType);
        if (moreDialog == null) {
            initMoreDialog();
        }
        if (mMingXiRGLayout != null) {
            // The tab is selected before show(), so the show listener sees the mViewBottomType
            // that this selection leads to.
            mMingXiRGLayout.setCheckedByViewType(pageType);
        }
        moreDialog.show();
    }

    private void cancelMoreDialog() {
        if (moreDialog != null) {
            moreDialog.cancel();
        }
    }

    private void initMoreDialog() {
        if (mActivity == null) {
            return;
        }
        moreDialog = new Dialog(mActivity, R.style.ActionSheetDialogStyle);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setCancelable(true);
        Window window = moreDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The lookups below search the dialog content, not the page.
        View rootView = View.inflate(mActivity, R.layout.pb_hq_detail_fragment_qihuo_portrait_more, null);
        window.setContentView(rootView);
        // Height left below the page header and status bar, e.g. 2340 - 144 - 72 = 2124 px; it is
        // used only when the dialog opens on a tab other than 1.
        int portraitDialogHeight = (int) (PbViewTools.getScreenSize(mActivity).heightPixels
                - mActivity.getResources().getDimension(R.dimen.pb_public_head_height)
                - SizeUtils.getStatusBarHeight(mActivity));
        // Starts full width with wrapped height; the show listener sets the final height each time
        // the dialog opens.
        window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        moreContainer = rootView.findViewById(R.id.pb_hq_detail_qhxh_more);
        // mFlipperNews lives inside the dialog, so showBottomView can only run after this method
        // has built it.
        mFlipperNews = (ViewFlipper) rootView.findViewById(R.id.pb_qq_xd_flipper);
        rootView.findViewById(R.id.pb_hq_detail_more_close).setOnClickListener((View v) -> {
                    onMoreCloseClick(v);
                }
        );
        moreDialog.setOnShowListener((DialogInterface dialog) -> applyMoreDialogLayout(window, portraitDialogHeight, dialog));
        moreDialog.setOnCancelListener((DialogInterface dialog) -> onMoreDialogCancel(dialog));
        initMingXiRGLayout(rootView, R.id.hq_detail_qhxh_news_indicator);
    }

    private void onMoreCloseClick(View v) {
        cancelMoreDialog();
    }

    /**
     * With tab 1 showing, the header is told to expand and the sheet wraps its content; any other
     * tab fixes the sheet at the height computed in initMoreDialog.
     */
    private void applyMoreDialogLayout(Window window, int portraitDialogHeight, DialogInterface dialog) {
        if (mViewBottomType == 1) {
            if (mHeadPanKou != null) {
                mHeadPanKou.notifyShowMore(true);
            }
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(PbViewTools.getScreenSize(mActivity).widthPixels, portraitDialogHeight);
        }
    }

    private void onMoreDialogCancel(DialogInterface dialogInterface) {
        // The header is reset whenever it is showing more, whichever tab is open when the dialog
        // closes.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            mHeadPanKou.notifyShowMore(false);
        }
    }

    /**
     * A new holder is built when none exists or when it is of another type. The time-zone listener
     * is attached only at creation, so a reused holder keeps its first listener.
     */
    @Override
    public View getDrawerMenuView(Activity mActivity) {
        if (mMenuHolder == null || !(mMenuHolder instanceof PbMenuViewHolderWP)) {
            mMenuHolder = new PbMenuViewHolderWP(mActivity, mDataManager.getPbOptionRecord());
            ((PbMenuViewHolderWP) mMenuHolder).setZoneTimeToggleChangedListener(isTraditionTimeZone -> onTimeZoneToggled(isTraditionTimeZone));
        }
        return mMenuHolder.getRootView();
    }

    /**
     * The current trend days are saved into mDrawDays before the cached day data is cleared, and
     * then the view is redrawn. For views that are not trend views, detail data is requested again
     * for mViewType. The toast text depends on the flag.
     */
    private void onTimeZoneToggled(boolean isTraditionTimeZone) {
        mDrawDays = mDataManager.getTrendDays();
        mDataManager.clearTrendDaysData();
        updateView();
        if (!PbViewTools.isTrendViewType(mViewType)) {
            mDataManager.requestDetail(mViewType);
        }
        String content = isTraditionTimeZone ? "已切换到北京时间" : "已切换到交易所时间";
        PbSingleToast.makeText(mActivity, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDrawerClosed() {
        super.onDrawerClosed();
    }

    @Override
    public void onDrawerOpened() {
        super.onDrawerOpened();
    }

    protected void initMingXiRGLayout(View rootView, int mingxi_indicator) {
        mMingXiRGLayout = (PbHqIndicatorLayout) rootView.findViewById(mingxi_indicator);
        // Both lists are built fresh on each call from string resources, so getActivity() must be
        // non-null at that point.
        mMingXiRGLayout.setData(new PbHqIndicatorData() {

            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] typesAry = new String[]{
                        getActivity().getString(R.string.IDS_MingXi),
                        getActivity().getString(R.string.IDS_PanKou)
                };
                return new ArrayList<String>(Arrays.asList(typesAry));
            }

            @Override
            public ArrayList<Integer> initCommonTypes() {
                // Values pair by position with the names above: 0 is IDS_MingXi and 1 is
                // IDS_PanKou, matching the page types used by changeMingXiPanKouView.
                Integer[] valuesAry = new Integer[]{
                        0,
                        1
                };

                return new ArrayList<Integer>(Arrays.asList(valuesAry));
            }
        });
        mMingXiRGLayout.setOnCheckedChangeListener(checkedResIndex -> {
            onMingXiTypeChecked(checkedResIndex);
        });
    }

    /**
     * The indicator is updated first, and then the flipper content follows the selected type.
     */
    private void onMingXiTypeChecked(int viewType) {
        mMingXiRGLayout.setOnlyChildVisible(viewType);
        changeMingXiPanKouView(viewType);
    }


    @Override
    protected void refreshPanKou() {
        // The view is created lazily in changeMingXiPanKouView, so nothing is refreshed until its tab has
        // been opened.
        if (panKouView != null) {
            panKouView.updateData(mDataManager.getPbOptionRecord(), null);
        }
    }

    @Override
    protected void refreshMingXi() {
        if (mingXiView != null) {
            mingXiView.updateData(mDataManager.getCJDataArray());
        }
    }

    /**
     * Buttons are added in a fixed order: trade, draw line, alert (left out when isHKWaiPan is
     * set), self-stock group and detail (always added), then share if the panel supports it. With
     * every flag true the list has 6 entries. The panel receives this list together with the limit
     * set by refreshBottomPanel.
     */
    protected ArrayList<PbHqBottomBtnData> getBottomMenuPanelData() {
        final ArrayList<PbHqBottomBtnData> mData = new ArrayList<>();
        Resources res = getResources();
        if (isNeedShowTrade()) {
            mData.add(new PbHqBottomBtnData("pb_hq_qh_trade_button", res.getString(R.string.hq_detail_trade)));
        }
        if (isNeedShowDrawLine()) {
            mData.add(new PbHqBottomBtnData("pb_hq_qh_draw_line_button", res.getString(R.string.hq_detail_draw_line)));
        }
        if (!PbGlobalData.getInstance().isHKWaiPan() && isNeedShowAlert()) {
            mData.add(new PbHqBottomBtnData("pb_hq_qh_alert_button", res.getString(R.string.hq_detail_alert)));
        }
        mData.add(new PbHqBottomBtnData("pb_hq_self_stock_group", res.getString(R.string.hq_detail_self_stock_group)));
        mData.add(new PbHqBottomBtnData("pb_hq_qh_mingxi_button", res.getString(R.string.hq_detail_mingxi)));
        if (mBottomMenuPanel.supportShare()) {
            mData.add(new PbHqBottomBtnData("pb_hq_qh_share_button", res.getString(R.string.hq_detail_share)));
        }
        return mData;
    }

    protected void initBottomPanel() {
        mBottomMenuPanel = (PbHqBottomMenuPanel) mView.findViewById(R.id.bottom_menu_panel);
        // This limit is replaced straight away by refreshBottomPanel, which picks 3 or 5.
        mBottomMenuPanel.setMaxBtn(5);
        mBottomMenuPanel.setBottomCallback((PbHqBottomBtnData data) -> onBottomMenuItemClick(data));
        buyButton = (TextView) mView.findViewById(R.id.btn_detail_buttom_buy);
        sellButton = (TextView) mView.findViewById(R.id.btn_detail_buttom_sell);
        buyButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiBuy));
        sellButton.setText(getActivity().getResources().getString(R.string.IDS_KuaiSell));
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        refreshBottomPanel();
    }

    private void onBottomMenuItemClick(PbHqBottomBtnData data) {
        onBottomMenuClick(mBottomMenuPanel, data);
    }

    /**
     * The limit drops to 3 when the buy and sell buttons are visible, which leaves them room;
     * otherwise it is 5. hasBottom stays false if either button is missing, even when trading is
     * shown.
     */
    protected void refreshBottomPanel() {
        boolean hasBottom = false;
        if (buyButton != null && sellButton != null) {
            if (isNeedShowTrade()) {
                hasBottom = true;
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
            }
        }
        if (mBottomMenuPanel != null) {
            mBottomMenuPanel.setMaxBtn(hasBottom ? 3 : 5);
            mBottomMenuPanel.setData(mActivity, getBottomMenuPanelData());
        }
    }

    @Override
    protected void createTrendViewIfNull() {
        super.createTrendViewIfNull();
        // Every newly created trend or kline view gets the five-level style applied straight after
        // the base class builds it.
        setWuDangStockStyle(true);
    }

    @Override
    protected void createKlineViewIfNull(int klineType) {
        super.createKlineViewIfNull(klineType);
        setWuDangStockStyle(true);
    }


    private void initDrawFrame() {
        mDrawFrameLayout = (FrameLayout) mView.findViewById(R.id.pb_detail_trend_kline_framelayout);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        mFlipper = (ViewFlipper) mView.findViewById(R.id.pb_detail_trend_kline_flipper);
    }


    @Override
    public void updateStockData(PbStockRecord stockRecord) {
        super.updateStockData(stockRecord);
        if (mMenuHolder != null) {
            // The menu holder is given the manager's current record, not the stockRecord argument,
            // and the bottom menu is rebuilt from the current flags.
            mMenuHolder.setStockRecord(mDataManager.getPbOptionRecord());
        }
        notifyStockChange();
        refreshBottomPanel();
    }

    @Override
    int getHistoryTrendViewId() {
        return R.id.ind_detail_qhxh_trend_history;
    }

    @Override
    protected boolean isContractChangeable() {
        // Changing contract is blocked while the header is expanded, which happens when the more
        // dialog is open on tab 1.
        if (mHeadPanKou != null && mHeadPanKou.isShowMore()) {
            return false;
        }
        return super.isContractChangeable();
    }

    @Override
    protected boolean hasWudang() {
        // The result is false only for global-index markets. It reads MarketID, so it expects the
        // option record to be present.
        Boolean hasWuDang = !PbDataTools.isGlobalIndex(mDataManager.getPbOptionRecord().MarketID);
        return hasWuDang;
    }

    /**
     * Choosing the tab that is already showing does nothing. Tab 0 shows the list view and
     * requests detail data for mViewType, which later fills it through refreshMingXi. Tab 1 shows
     * the pankou view and fills it at once from the current record. Other values are ignored.
     */
    private void changeMingXiPanKouView(int pageType) {
        switch (pageType) {
            case 0:
                if (mViewBottomType != pageType) {
                    if (mingXiView == null) {
                        mingXiView = new PbGgMxView(mActivity);
                    }
                    showBottomView(pageType, mingXiView);
                    mDataManager.requestDetail(mViewType);
                }
                break;
            case 1:
                if (mViewBottomType != pageType) {
                    if (panKouView == null) {
                        panKouView = new PbQhPanKouView(mActivity, false);
                    }
                    showBottomView(pageType, panKouView);
                    panKouView.updateData(mDataManager.getPbOptionRecord(), null);
                }
                break;
            default:
                break;
        }
    }


    private void showBottomView(int pageType, View child) {
        // This repeats the guard in changeMingXiPanKouView, so mViewBottomType changes only when
        // the flipper content really changes.
        if (pageType == mViewBottomType) {
            return;
        }
        mFlipperNews.removeAllViews();
        mFlipperNews.addView(child);
        mViewBottomType = pageType;
    }

    @Override
    protected void resetMingXiViewsData() {
        super.resetMingXiViewsData();
        // Each refresh does nothing for a bottom view that has not yet been created.
        refreshMingXi();
        refreshPanKou();
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> hqList, int reqNo) {
    }

    @Override
    public void initData() {
        // Detail data is requested here only when the host activity exists and reports
        // isHiddenTrade() as true.
        if (mDetailActivity == null || !mDetailActivity.isHiddenTrade()) {
            return;
        }
        mDataManager.requestDetail(mViewType);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // The dialog content is re-themed only once the dialog has been built; bottom views that
        // were never opened are skipped.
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
    boolean isPortrait() {
        return true;
    }

    @Override
    protected int getFragmentPagerId() {
        // onDismiss uses this id to register the page again after a quick-trade dialog closes.
        return 801702;
    }

    @Override
    public void onClick(View v) {
        // Clicks on hidden buttons are ignored, so trade cannot start while isNeedShowTrade() is
        // false.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_detail_buttom_buy) {
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            // The dismiss listener is set before quickTrade so that onDismiss runs when the trade
            // dialog closes. The register gate returns before either call.
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(true, mDataManager.getPbOptionRecord(), mPagerId);
        } else if (id == R.id.btn_detail_buttom_sell) {
            if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
                return;
            }
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(this);
            PbQuickTradeManager.getInstance().quickTrade(false, mDataManager.getPbOptionRecord(), mPagerId);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The pager id and handler are restored, the page is registered as top, and the handler is
        // attached again only if a UI listener exists for that id.
        mPagerId = this.getFragmentPagerId();
        mBaseHandler = mHandler;
        PbUIManager.getInstance().registerTop(mPagerId);
        PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
        if (null != uiListener) {
            uiListener.regHandler(mBaseHandler);
        }
    }

    protected void refreshUi() {
    }
}
