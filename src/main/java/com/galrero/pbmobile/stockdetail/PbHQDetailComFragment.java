/*
 * Runs the quote-detail screen for one contract inside PbMarketDetailActivity. A ViewFlipper shows
 * either a trend frame or a K-line frame, with a side order-book panel, magnifier, draw-line
 * window, quick-trade popup and line-trade window on top. HQ replies and pushes are posted through
 * mHandler, checked against the current contract in PbHqDetailDataManager and then trigger a
 * targeted redraw. Trade replies and pushes for module 90002 update positions, funds and entrust
 * lines the same way. mViewType is the shared state every path reads to choose the frame to feed,
 * and FragmentState plus child view states carry state across orientation and contract switches.
 */
package com.galrero.pbmobile.stockdetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoDismissDialog;
import com.galrero.pbmobile.customui.PbOnCallBackListener;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.customui.funcationguide.PbAnimGuideDialog;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomBtnData;
import com.galrero.pbmobile.customui.hqdetail.PbHqBottomMenuPanel;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailHeadPanKou;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.customui.hqdetail.PbThirdMenusData;
import com.galrero.pbmobile.customui.hqdetail.PbTradeZiJinBanner;
import com.galrero.pbmobile.customui.hqmenu.PbBaseMenuViewHolder;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.quick.IPLineTradeData;
import com.galrero.pbmobile.customui.quick.IPQuickTradeData;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
import com.galrero.pbmobile.customui.quick.PbQuickTradeMiniPankou;
import com.galrero.pbmobile.customui.quick.PbQuickTradePopWindow;
import com.galrero.pbmobile.customui.render.IPDetail;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.IPTrendHistoryEvent;
import com.galrero.pbmobile.customui.render.PbDataInjectorForTJD;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbFFView;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineDrawingFrame;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineFrame;
import com.galrero.pbmobile.customui.render.klineview.PbFFMagnifierFrame;
import com.galrero.pbmobile.customui.render.klineview.PbKLineGestureOperationListener;
import com.galrero.pbmobile.customui.render.line.view.PbDrawLineWindow;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendDrawingFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendFrame;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendHistory;
import com.galrero.pbmobile.customui.render.wudangview.IPChengJiao;
import com.galrero.pbmobile.customui.render.wudangview.PbWuDangImpl;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.notchutils.SizeUtils;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.settings.PbQhCycleSettingActivity;
import com.galrero.pbmobile.stockdetail.data.PbCountdownUtil;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;
import com.galrero.pbmobile.stockdetail.util.PbStockDetailInterface;
import com.galrero.pbmobile.stockdetail.util.PbTJDDataInterface;
import com.galrero.pbmobile.stockdetail.util.PbTradeUtils;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Abstract base whose hooks (refreshMingXi, refreshPanKou, goMorePage, exitLineTradeState,
 * updateUiForQuickTradeClick and others) do nothing here. The quick-trade popup, mini order panel,
 * line-trade window and history-trend view exist only when the matching view-id getter returns
 * non-zero. The fragment is also its own PbSwitchStateInterface, so its FragmentState travels in
 * the same Bundle as its child views' states.
 */
public abstract class PbHQDetailComFragment extends PbHQDetailBaseFragment
        implements
        PbHQListener,
        PbOnDrawerListener,
        PbSwitchStateInterface,
        ReferenceHandlerInterface,
        PbMarketDetailActivity.OnCycleSettingListener,
        PbMarketDetailActivity.TitleBarIconClick {
    /**
     * Values for mViewBottomType, the lower panel choice. VIEW_DETAIL gates refreshMingXi in
     * updateDetailView and VIEW_PANKOU gates refreshPanKou on quote pushes. VIEW_DETAIL (0) is
     * also the fallback defaultViewType when the activity hides trading.
     */
    protected static final int REFRESH_UI = -1;
    protected static final int VIEW_DETAIL = 0;
    protected static final int VIEW_PANKOU = 1;
    protected static final int VIEW_F10 = 2;
    protected static final int VIEW_LINGZHANG = 3;
    protected static final int VIEW_LINGDIE = 4;

    private static final String TAG = "PbQiHuoDetailBFragment";

    /**
     * Static, so one night-mode value is shared by every instance in the process. IPTrendDataImpl
     * hands it to the trend frame and copies the frame's value back when a key-event pinch
     * callback arrives, so a newly created fragment starts with the last value.
     */
    static int sNightMode = PbFFConstants.getDefaultNightMode();

    protected ViewGroup mBottomLayout;
    protected ViewFlipper mFlipper;
    protected FrameLayout mDrawFrameLayout;

    protected View mView;

    protected PbMarketDetailActivity mDetailActivity;

    protected PbFFTrendDrawingFrame mTrendLineView;
    protected PbFFKLineDrawingFrame mKLineView;

    /**
     * Every HQ callback posts its real work to this handler, and delayed guide pops run on it too.
     * onDestroyView nulls it, and each HQ callback returns early when it is null, so replies that
     * arrive after the view is gone are dropped.
     */
    protected ReferencePbHandler mHandler;

    /**
     * Holds the current record, the biaodi record, and the trend, K-line and deal arrays. Every
     * data interface, callback and redraw here reads through it, so it must exist before the chart
     * frames are built. initFragmentData and updateStockData both create it on demand.
     */
    protected PbHqDetailDataManager mDataManager;

    protected PbQuickTradeMiniPankou mPbQuickTradeMiniPankou;
    protected PbQuickTradePopWindow mPbQuickTradePopWindow;

    protected PbLineTradeEditWindow mLineTradeWindow;

    protected PbHqDetailHeadPanKou mHeadPanKou;

    protected PbBaseMenuViewHolder mMenuHolder;

    protected PbHqIndicatorLayout mTrendKLineRGLayout;
    /**
     * Chart type now shown; -1 until the first view is chosen. PbViewTools classifies it as trend,
     * K-line, biaodi or minute K-line. Redraw, gesture, guide and magnifier paths all branch on
     * it, and the data interfaces read it on every call.
     */
    protected int mViewType = -1;

    /**
     * Number of trend days the user last settled on. restoreTrendDrawDays grows or trims the
     * loaded days until they match it. parseBundle sets it from the incoming bundle, and
     * saveTrendDays sets it after a pinch.
     */
    protected int mDrawDays = 1;
    @Deprecated
    protected boolean bDaysDraw = true;

    /**
     * Active lower panel, one of the VIEW_ constants; -1 means none has been chosen in this class.
     */
    protected int mViewBottomType = -1;

    /**
     * Delay before guide pops appear after updateView. The index guide scheduled when a K-line
     * frame is first built waits this plus 200 ms, which is 500 ms at the default.
     */
    public int mGuidePopDelayMillis = 300;

    private PbDrawLineWindow drawLineWindow;

    // 从上一个界面带过来的默认周期类型
    private int defaultViewType;

    protected IPKLineDataImpl ipKlineData;
    protected IPTrendDataImpl ipTrendData;

    protected PbLineDrawImpl pbLineDraw;

    protected PbDataInjectorForTJD tjdDataInterface;

    /**
     * Set only by a pinch on the trend frame. saveTrendDays writes the day count to preferences
     * only while this is true and then clears it, so day counts that change through data loading
     * alone are not persisted.
     */
    boolean trendDaysChanged = false;
    protected PbWuDangImpl wuDangInterface;

    /**
     * Runs the delayed reopening of the draw-line window in restoreOtherViews. onDestroyView
     * clears and nulls it, and restoreOtherViews builds a new one when it is null.
     */
    Handler delayHandler = new Handler();

    protected IPBiaodiTrendDataImpl ipBiaodi;
    protected IPKLineDataImpl ipBiaodiKlineData;

    /**
     * Magnifier shown while a chart is touched. In portrait it is the content of
     * magnifierPopWindow above the chart; in landscape it is a child view of whichever chart frame
     * is current.
     */
    protected PbFFMagnifierFrame magnifierView;
    private PopupWindow magnifierPopWindow;

    protected PbFFTrendHistory historyTrendView;

    /**
     * Built by getHistoryTrendRequestImpl. While the history view is visible,
     * handleTrendDataResult pushes history trend replies into it.
     */
    protected IPHistoryTrendRequestImpl ipHistoryTrendRequest;
    boolean tradeReturnFlag = false;

    private View.OnClickListener switchOrientationListener;

    /**
     * State saved under getBundleKey() for orientation and contract switches and read back by
     * parseBundle and restoreOtherViews. getSwitchState fills the three window flags from view
     * visibility, so restoreOtherViews can reopen the same windows on the receiving fragment.
     */
    public static class FragmentState implements Serializable {
        int trendDays = 1;
        @Deprecated
        boolean daysDrawFlag = true;
        int viewType = -1;

        boolean quickTradeShown; // 快速交易浮窗是否正在显示
        boolean lineTradeShown; // 条件单窗口是否正在显示
        boolean drawLineShown; // 画线窗口是否正在显示

        @Override
        public String toString() {
            return "mDrawDays=" + trendDays + ",bDaysDraw=" + daysDrawFlag
                + ",mViewType=" + viewType + " is quicktrade show:" + quickTradeShown + " is linetrade show:" + lineTradeShown + ",is drawLine window show:" + drawLineShown;
        }
    }

    /**
     * True once showFirstGuidePop has shown a guide. updateStockData resets it, so the next
     * contract can show one again.
     */
    private boolean guideShown = false;

    /**
     * Inflates the layout and runs setup in a fixed order. mPagerId is read before
     * initFragmentData because owner and receiver ids are copied from it. setFragmentData needs
     * the data manager that initFragmentData creates. restoreOtherViews comes last because
     * reopening windows relies on everything before it. mBaseHandler, the base class's handler
     * slot, gets the same handler instance.
     */
    @Override
    public View initView() {
        mView = View.inflate(mActivity, getFragmentLayoutResId(), null);

        if (mActivity instanceof PbMarketDetailActivity) {
            mDetailActivity = (PbMarketDetailActivity) mActivity;
        }

        mPagerId = getFragmentPagerId();

        PbLog.d(TAG, "pageId:" + mPagerId);
        mHandler = new ReferencePbHandler(PbHQDetailComFragment.this);
        mBaseHandler = mHandler;

        pbLineDraw = new PbLineDrawImpl();

        // 初始化成员变量对象
        initFragmentData();
        // 初始化界面空间
        initFragmentView();
        // 设置界面数据
        setFragmentData();

        PbLog.d(TAG, "initView");

        Bundle bundle = getArguments();
        restoreOtherViews(bundle);

        return mView;
    }

    /**
     * Slides the flipper into place over 300 ms after a switch. Type 0 does nothing. Type 1 starts
     * one screen height below, so on a 2000 px tall screen translationY runs from 2000 to 0. Any
     * other type starts one screen height above. initFirstView passes the 'animal_type' argument
     * here.
     */
    public void startSwitchAnimal(int type) {
        if (mFlipper == null || mActivity == null) {
            return;
        }
        if (type == 0) {
            return;
        }
        ObjectAnimator animator;
        if (type == 1) {
            animator = ObjectAnimator.ofFloat(mFlipper,
                    "translationY", PbViewTools.getScreenSize(mActivity).heightPixels, 0);
        } else {
            animator = ObjectAnimator.ofFloat(mFlipper,
                    "translationY", -PbViewTools.getScreenSize(mActivity).heightPixels, 0);
        }
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Clears pending messages on both handlers and nulls them, so delayed guide pops and posted HQ
     * work cannot reach released views. It then dismisses guide pops and the magnifier popup so no
     * window stays attached to the departing view. The TJD injector is told before the base
     * teardown runs.
     */
    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (mDataManager != null) {
            mDataManager.removeHandlerMessage();
        }
        dismissGuidePops();
        if (magnifierPopWindow != null) {
            magnifierPopWindow.dismiss();
            magnifierPopWindow = null;
        }
        if (tjdDataInterface != null) {
            tjdDataInterface.onDestroyView();
        }
        super.onDestroyView();
    }

    protected ArrayList<PbGuidePop> mGuidePops; // 老版引导提示

    protected ArrayList<PbAnimGuideDialog> mGuideAnimalDialogs; // 左右划动显示操作提示

    /**
     * Dismisses every guide pop and animated guide dialog that showPopGuidePopByFunNo collected,
     * then drops both lists; the next guide starts a new list.
     */
    private void dismissGuidePops() {
        if (mGuidePops != null) {
            for (PbGuidePop pop : mGuidePops) {
                if (pop != null) {
                    pop.dismiss();
                }
            }
            mGuidePops = null;
        }

        if (mGuideAnimalDialogs != null) {
            for (PbAnimGuideDialog dialog : mGuideAnimalDialogs) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            mGuideAnimalDialogs = null;
        }
    }

    /**
     * Runs after deal data returns. The side panel refreshes every time; the detail list refreshes
     * only while the lower panel is VIEW_DETAIL.
     */
    protected void updateDetailView(boolean isDetail) {
        refreshWuDangView(isDetail);
        if (mViewBottomType == VIEW_DETAIL) {
            refreshMingXi();
        }
    }

    /**
     * Hooks called from the push and data paths; this class leaves them empty.
     */
    protected void refreshMingXi() {
        // Override it, do nothing
    }

    protected void refreshGainLossView() {
        // Override it, do nothing
    }

    protected void refreshPanKou() {
        // Override it, do nothing
    }

    protected void refreshOtherHQQuotationPush(ArrayList<PbCodeInfo> codeInfoList) {
        // Override it, do nothing
    }

    /**
     * Sends the current and biaodi records to the host activity for its header, then re-checks the
     * main-contract title. Nothing happens without a PbMarketDetailActivity host.
     */
    @Override
    protected void setFragmentData() {
        if (mDetailActivity != null) {
            mDetailActivity.updateStockData(mDataManager.getPbOptionRecord(),
                    mDataManager.getBiaoDiStockRecord());
            updateMainContractView();
        }
    }

    /**
     * Refreshes the tradeable code mapping. With no tradeable code the quick-trade popup is closed
     * through onQuickTradeClick(false). For a main contract with a mapping, the activity title
     * shows the mapped sub-code.
     */
    protected void updateMainContractView() {
        if (mDataManager == null) {
            return;
        }
        mDataManager.updateCodeInfo();
        if (mDataManager.getCodeInfoForTrade() == null) {
            onQuickTradeClick(false);
        }
        boolean isMainContract = mDataManager.isMainContract();
        if (isMainContract && mDataManager.getCodeInfoForTrade() != null) {
            updateTitleIfMainTitle();
        }
    }

    protected void updateTitleIfMainTitle() {
        if (mDetailActivity != null) {
            mDetailActivity.updateMainContractSubCode(mDataManager.getCodeInfoForTrade());
        }
    }

    @Override
    protected void initFragmentView() {
        mBottomLayout = mView.findViewById(R.id.bottom_menu_layout);
    }

    /**
     * Owner and receiver both take the page id before initBeforeRequest hands them to the data
     * manager. An existing data manager is reused, since updateStockData may create one before the
     * view is built.
     */
    @Override
    protected void initFragmentData() {
        mOwner = mPagerId;
        mReceiver = mPagerId;
        if (mDataManager == null) {
            mDataManager = new PbHqDetailDataManager();
        }
        mDataManager.initBeforeRequest(mOwner, mReceiver);
    }

    /**
     * Moves the fragment to another contract. sameStock is taken before setOptionRecord, because
     * afterwards the manager would compare against the new record and always report a match.
     * Drawings for the new contract are loaded, old data is cleared, an open line-trade window
     * closes and the guide flag resets. onViewFirstGet runs only when the contract really changed.
     */
    public void updateStockData(PbStockRecord optionRecord) {
        if (mDataManager == null) {
            mDataManager = new PbHqDetailDataManager();
        }
        boolean sameStock = mDataManager.isCurrentContract(optionRecord);
        trendDaysChanged = false;

        readDrawLine(optionRecord);

        mDataManager.clearData();
        mDataManager.setOptionRecord(optionRecord);
        mDataManager.updateCodeInfo();

        if (mLineTradeWindow != null) {
            if (mLineTradeWindow.getVisibility() == View.VISIBLE) {
                setLineTradeMode(false);
            }
        }

        guideShown = false;

        if (!sameStock) {
            mDataManager.onViewFirstGet(mViewType);
        }
    }

    /**
     * Loads the drawings kept for the given contract into pbLineDraw, creating pbLineDraw first if
     * the view has not built it.
     */
    public void readDrawLine(PbStockRecord optionRecord) {
        if (pbLineDraw == null) {
            pbLineDraw = new PbLineDrawImpl();
        }
        pbLineDraw.onStockChanged(optionRecord);
    }

    /**
     * Hands the current record and view type to pbLineDraw when leaving draw-line mode; nothing
     * happens before pbLineDraw exists.
     */
    public void saveDrawLine() {
        if (pbLineDraw != null) {
            pbLineDraw.onStockExit(mDataManager.getPbOptionRecord(), mViewType);
        }
    }

    /**
     * HQService连接成功的回调
     */
    @Override
    public void onHQConnected() {
        if (mDataManager != null) {
            mDataManager.clearRequestFlags();
        }
        queryMarketStatus();
        updateView();
    }

    /**
     * 是否可合约切换，需判断当前是否在条件单模式，或者有交易信号画线
     */
    @Override
    protected boolean isContractChangeable() {
        if (mLineTradeWindow != null && mLineTradeWindow.isInLineTradeMode()) {
            return false;
        }
        if (mTrendLineView != null && mTrendLineView.disableContractChange()) {
            return false;
        }
        else if (mKLineView != null && mKLineView.disableContractChange()) {
            return false;
        }
        return true;
    }

    /**
     * 所有请求数据的返回
     */
    @Override
    public void onDataAllReturn(int nModuleId, int nReqNo, int nFunctionNo,
            long nErrorCode, int nReservid, JSONObject jData) {
        if (nModuleId == 90002) {
            // Function 6021 is handled only while PbQuickTradeManager still tracks the request
            // number. Removing the request means a repeated reply with the same number is not
            // handled twice, and a null item ends handling.
            if (nFunctionNo == 6021 && PbQuickTradeManager.getInstance().containsReq(nReqNo)) {
                PbRequestItem qtReq = PbQuickTradeManager.getInstance().removeReq(nReqNo);
                PbLog.d("PbQuickTrade", "onDataAllReturn get a wt request back: " + nReqNo);
                if (qtReq == null) {
                    return;
                }
                String tag = qtReq.mLoginType;
                // A negative error code shows an alert with the reply's message that closes only
                // through its button. checkFanShouOnDataReturn is then told the request failed,
                // with no wtbh.
                if (nErrorCode < 0) {
                    String msg = jData.getAsString("2");
                    PbAlertDialog pbAlertDialog = new PbAlertDialog(mActivity);
                    pbAlertDialog.builder()
                            .setTitle("委托")
                            .setMsg(msg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认",
                                    (View.OnClickListener) view -> onAlertConfirm(view)).show();
                    PbLog.d("PbQuickTrade",
                            "onDataAllReturn. wt error. req no:" + nReqNo);
                    if (mPbQuickTradePopWindow != null) {
                        mPbQuickTradePopWindow.checkFanShouOnDataReturn(false, nReqNo, null);
                    }
                } else {
                    // For a chaidan order the "委托已发送" toast appears only when PbQuickTradeManager
                    // no longer holds that chaidanNo; other orders always show it.
                    if (qtReq.isChaidan) {
                        if (!PbQuickTradeManager.getInstance().containChaiNO(qtReq.chaidanNo)) {
                            PbToastUtils.showToast("委托已发送");
                        }
                    } else {
                        PbToastUtils.showToast("委托已发送");
                    }
                    // wtbh is field "65" of the first data row and stays empty when there are no
                    // rows. It is queued with PbAutoCancelTransactionManager together with the
                    // login type, the isKJFS flag and time 0, after that manager's owner and
                    // receiver are set to this page. The popup then gets the request number and
                    // wtbh.
                    String wtbh = "";
                    JSONArray jDatas = (JSONArray) jData.get("data");
                    if (jDatas != null && jDatas.size() > 0) {
                        JSONObject jItemData = (JSONObject) jDatas.get(0);
                        if (jItemData != null) {
                            wtbh = jItemData.getAsString("65");
                        }
                    }

                    PbEntrustNum entrustNum = new PbEntrustNum();
                    entrustNum.wtbh = wtbh;
                    entrustNum.time = 0;
                    entrustNum.loginType = tag;
                    entrustNum.isKJFS = qtReq.isKJFS;

                    PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                    PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);

                    if (mPbQuickTradePopWindow != null) {
                        mPbQuickTradePopWindow.checkFanShouOnDataReturn(true, nReqNo, wtbh);
                    }
                }
            } else if (nFunctionNo == 6022) { // 撤单
                // Function 6022 (撤单) reports only through the quick-trade popup. It sets the
                // success flag and calls updateKC, then shows the reply's message on error or a
                // fixed success toast otherwise. The early return skips the 6012 check below.
                String msg = jData.getAsString("2");
                if (getQTView() != null) {
                    getQTView().setWTCDSuccessFlag(true);
                    getQTView().updateKC();
                    if (nErrorCode < 0) {
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            } else if (nFunctionNo == 6044) {
                // Functions 6044 and 6079 pass the first data row together with the request
                // number. 6044 goes to the popup; 6079 goes to both the popup and the line-trade
                // window. An empty row array is ignored.
                JSONArray jDatas = (JSONArray) jData.get("data");
                if (jDatas != null && jDatas.size() > 0) {
                    JSONObject jItemData = (JSONObject) jDatas.get(0);
                    if (getQTView() != null) {
                        getQTView().updatePanKouKMSLView(jItemData, nReqNo);
                    }
                }
            } else if (nFunctionNo == 6079) {
                JSONArray jDatas = (JSONArray) jData.get("data");
                if (jDatas != null && jDatas.size() > 0) {
                    JSONObject jItemData = (JSONObject) jDatas.get(0);
                    if (getQTView() != null) {
                        getQTView().updateBZJData(jItemData, nReqNo);
                    }
                    if (mLineTradeWindow != null) {
                        mLineTradeWindow.updateBZJData(jItemData, nReqNo);
                    }
                }
            }
            if (nFunctionNo == 6012) { // 资金
                refreshZJView();
            }
        }
    }

    /**
     * The head order panel is shown unless the user setting PREF_KEY_HIDE_PANKOW_HEAD is true;
     * when unset it counts as shown.
     */
    protected boolean isShowPankou(){
        return !PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_HIDE_PANKOW_HEAD", false);
    }

    protected void showHeadPankou(){
        if (mHeadPanKou != null){
            mHeadPanKou.setVisibility(isShowPankou()?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Shows the head panel only when both the user setting and the caller allow it.
     */
    protected void showHeadPankou(boolean isShow){
        if (mHeadPanKou != null){
            mHeadPanKou.setVisibility((isShowPankou() && isShow)?View.VISIBLE:View.GONE);
        }
    }

    protected void showBottomLayout(boolean isShow){
        if (mBottomLayout != null){
            mBottomLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
    }

    protected void showTradeMiniPankou(boolean isShow){
        if (mPbQuickTradeMiniPankou != null){
            mPbQuickTradeMiniPankou.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 收到数据推送
     */
    @Override
    public void onDataPush(int nModuleId, int nReqNo, int nFunctionNo,
            long nErrorCode, int nReservid, JSONObject jData) {
        PbLog.d(TAG, "onDataPush: nModuleId=" + nModuleId + ",nReqNo= " + nReqNo + ", nFunctionNo="
                + nFunctionNo + ", nErrorcode=" + nErrorCode + ",nReservid=" + nReservid);
        PbLog.d(TAG, "onDataPush:jData=" + jData);
        if (nModuleId == 90002) {
            if (nFunctionNo == 56005) {
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                notifyChicangChange(nReservid, jData);
                updateEntrustLine(nReservid, jData);
                if (mPbQuickTradePopWindow != null) {
                    mPbQuickTradePopWindow.checkFanshouOnDataPush();
                }
            } else if (nFunctionNo == 56006) {
                PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                notifyChicangChange(nReservid, jData);
                refreshKMSL(nReservid, jData);
                refreshZJView();
            } else if (nFunctionNo == 56004) {
                // 56004 reads field "223" as wtzt. A value of 1 runs checkFanshouOnDataPush, and
                // 1, 3 or 5 refresh positions and funds. For example, "3" refreshes positions and
                // funds but skips the popup check, and "2" does nothing.
                int wtzt = PbSTD.StringToInt(jData.getAsString("223"));
                if (wtzt == 1 && mPbQuickTradePopWindow != null) {
                    mPbQuickTradePopWindow.checkFanshouOnDataPush();
                }
                if (wtzt == 1 || wtzt == 3 || wtzt == 5) {
                    notifyChicangChange(nReservid, null);
                    refreshZJView();
                }
            } else if (nFunctionNo == 56014) {
                notifyChicangChange(nReservid, jData);
                refreshKMSL(nReservid, jData);
                refreshZJView();
            }
            if (nFunctionNo == 6012) { // 资金
                refreshZJView();
            }
        }
    }

    /**
     * 刷新五档界面数据
     *
     * @param isDetail
     *            是否是五档
     */
    protected void refreshWuDangView(boolean isDetail) {
        if (wuDangInterface != null) {
            wuDangInterface.updateWuDangView(isDetail);
        }
    }

    protected void refreshWuDangPrices() {
        if (wuDangInterface != null) {
            wuDangInterface.updateWuDangPrices();
        }
    }

    /**
     * Redraws the K-line frame. When the magnifier is on screen its copy is redrawn too, so the
     * zoomed area shows the new data.
     */
    protected void refreshKLineView() {
        if (mKLineView != null) {
            mKLineView.updateAllView();
        }
        if (magnifierView != null && magnifierView.getVisibility() == View.VISIBLE) {
            magnifierView.invalidateFrame(mViewType);
        }
    }

    /**
     * Runs when a reply added addCount bars to a series that already had bars. The start index is
     * shifted by addCount before redrawing, and isMoreKlineRequest is cleared so the next
     * left-edge scroll can ask for more.
     */
    protected void updateMoreHistoryKLine(int addCount) {
        if (mKLineView != null) {
            mKLineView.setStartIndexAdd(addCount);
            mKLineView.updateAllView();
        }
        mDataManager.isMoreKlineRequest = false;
    }

    protected void refreshTrendLineView() {
        if (mTrendLineView != null) {
            mTrendLineView.updateAllView();
        }
        if (magnifierView != null && magnifierView.getVisibility() == View.VISIBLE) {
            magnifierView.invalidateFrame(mViewType);
        }
    }

    /**
     * 重新初始化时触发，市场状态信息从此函数获取
     */
    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO,
            long errorCode, int status, JSONObject jData) {
        if (moduleId == 90000) {
            switch (status) {
                case 20:
                    mDataManager.onDataCurStatus(mViewType);
                    break;
            }
        }
    }

    /*
     * 接收皮肤切换的通知
     */
    @Override
    public void onThemeChanged() {
        if (mDetailActivity.isCurrentFragment(this)) {
            setFragmentData();
        }
        if (mMenuHolder != null) {
            mMenuHolder.onThemeChanged();
        }
        if (mDataManager != null) {
            mDataManager.updateCJDataArray();
        }
        PbViewTools.traversalViewTheme((ViewGroup) mView);
        if (PbViewTools.isKLineViewType(mViewType)) {
            if (mTrendLineView != null) {
                mTrendLineView.onThemeChanged();
            }
        } else if (PbViewTools.isTrendViewType(mViewType)){
            if (mKLineView != null) {
                mKLineView.onThemeChanged();
            }
        }
        if (mDetailActivity != null) {
            mDetailActivity.onThemeChanged();
        }
        if (wuDangInterface != null) {
            wuDangInterface.onThemeChanged();
        }
    }

    public void onQuickTradeUIStyleChanged() {
        if (mPbQuickTradePopWindow != null) {
            mPbQuickTradePopWindow.onUIStyleChanged();
        }
    }

    /**
     * Entrust lines are redrawn only when PREF_KEY_IS_ENTRUST_LINE_SHOW is on (default on), the
     * push belongs to the current contract, and the current frame is not showing its info popup.
     */
    protected void updateEntrustLine(int nReservid, JSONObject jData){
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true) && isSameContract(nReservid, jData)) {
            if (PbViewTools.isTrendViewType(mViewType) && mTrendLineView != null && !mTrendLineView.isInfoPoped()) {
                mTrendLineView.invalidateEntrustLine();
            } else if (PbViewTools.isKLineViewType(mViewType) && mKLineView != null && !mKLineView.isInfoPoped()) {
                mKLineView.invalidateEntrustLine();
            }
        }
    }

    /**
     * Single access point to the quick-trade popup; it stays null until showQuickTradePop first
     * opens it.
     */
    protected PbQuickTradePopWindow getQTView() {
        return mPbQuickTradePopWindow;
    }

    /**
     * Tells every attached component that the contract changed. An existing quick-trade popup is
     * updated only when isNeedShowQuickTrade allows it for the new contract; otherwise it is
     * closed.
     */
    protected void notifyStockChange() {
        PbLog.d(TAG, " on stock changed . name:" + mDataManager.getPbOptionRecord().ContractName);
        PbStockDetailInterface quickTradeInterface = getQTView();
        if (quickTradeInterface != null) {
            if (isNeedShowQuickTrade()) {
                quickTradeInterface.onStockChange();
            } else {
                onQuickTradeClick(false);
            }
        }
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onStockChange();
        }
        if (mTrendLineView != null) {
            mTrendLineView.onStockChange();
        }
        if (mKLineView != null) {
            mKLineView.onStockChange();
        }
        if (tjdDataInterface != null) {
            tjdDataInterface.onStockChange();
        }
        if (wuDangInterface != null) {
            wuDangInterface.onStockChange();
        }
    }

    /**
     * Registers the "tjd_triggered" and "bind_complete" broadcasts for as long as the fragment is
     * attached; onDetach removes them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        addReceiver("tjd_triggered",(context, intent) -> handleTjdTriggered(context,intent));
        addReceiver("bind_complete",(context, intent) -> handleBindComplete(context,intent));
    }

    private void handleTjdTriggered(Context context, Intent data) {
        onTJDTriggerBroadcastReceiver(data);
    }

    private void handleBindComplete(Context context, Intent data) {
        onTJDBindBroadcastReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeAllReceivers();
    }

    /**
     * Reads the PbNotificationBean from the "trigger_bean" extra and acts only for the current
     * contract. If the trigger matches the line trade being edited and its status is ok, the
     * window's model is cleared and line-trade mode closes. The untriggered list is re-queried for
     * any matching id, and message types 6 and 4 also refresh ZSZY.
     */
    private void onTJDTriggerBroadcastReceiver(Intent intent) {
        PbNotificationBean bean = intent.getParcelableExtra("trigger_bean");

        String code = bean.contractCode;
        String market = bean.marketCode;
        PbLog.d("PbLineTrade"," when codition trigger >> get tjd broadcast. " + market + "  code:" + code + " id:" + bean.msgNumber + " msg type:"+bean.msgTypeInt + " msg status:"+bean.msgStatus);

        if (mDataManager == null) {
            return;
        }

        if (PbLineTradeUtil.isCurrentContract(code, market, mDataManager.getPbOptionRecord())) {
            if (mLineTradeWindow != null) {
                boolean sameId = mLineTradeWindow.isLineTradeSameId(bean);
                if (sameId) {
                    if (bean.isStatusOk() ) {
                        // close
                        mLineTradeWindow.setLineTradeModel(null);
                        setLineTradeMode(false);
                    }
                    mLineTradeWindow.getUnTriggered();
                }
            }

            if (bean.msgTypeInt == 6 || bean.msgTypeInt == 4) {
                refreshZSZY();
            }

        }
    }

    /**
     * After account binding completes, untriggered line trades and ZSZY data are fetched again.
     */
    protected void onTJDBindBroadcastReceiver() {
        if (mLineTradeWindow != null) {
            mLineTradeWindow.getUnTriggered();
        }
        refreshZSZY();
        PbLog.d("PbLineTrade"," on tjd bind broadcast received callback");
    }

    /**
     * Finds the funds banner on first use. Showing it also refreshes it at once, because
     * refreshZJView skips a hidden banner.
     */
    protected void showZJBannerView(boolean isShow){
        if (mView == null){
            return;
        }
        if (ziJinBanner == null){
            ziJinBanner = mView.findViewById(R.id.pb_mini_zijin_banner);
        }
        if (ziJinBanner != null){
            if (isShow){
                ziJinBanner.setVisibility(View.VISIBLE);
                refreshZJView();
            }else {
                ziJinBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新止损止盈的数据
     */
    public void refreshZSZY() {
        if (tjdDataInterface != null) {
            tjdDataInterface.queryUnTriggerZSZY();
        }
    }

    protected PbTradeZiJinBanner ziJinBanner;

    /**
     * 刷新资金的数据
     */
    public void refreshZJView() {
        if (ziJinBanner != null && ziJinBanner.getVisibility() == View.VISIBLE){
            ziJinBanner.refreshZJView();
        }
    }

    /**
     * Builds the quick-trade popup the first time it is opened, and only when
     * getQuickTradePopViewId is non-zero; a close request never builds it. Every call then matches
     * the go-trade button to the activity's hidden-trade flag, shows or hides the popup, and shows
     * or hides the funds banner with it.
     */
    public void showQuickTradePop(boolean isShow) {
        if (isShow && mPbQuickTradePopWindow == null && getQuickTradePopViewId()!=0) {
            PbLog.d(TAG, "mPbQuickTradePopWindow create");
            mPbQuickTradePopWindow = mView.findViewById(getQuickTradePopViewId());
            // The mini order panel is looked up and linked only while the popup is first built,
            // and only when its view id is non-zero.
            if (mPbQuickTradeMiniPankou == null && getMiniPankouViewId()!=0) {
                mPbQuickTradeMiniPankou = mView.findViewById(getMiniPankouViewId());
                mPbQuickTradeMiniPankou.initWindow(getContext());
                mPbQuickTradePopWindow.setPanKouView(mPbQuickTradeMiniPankou);
            }

           mPbQuickTradePopWindow.setIPData(new IPQuickTradeData() {
                @Override
                public int getPageId() {
                    return mPagerId;
                }

                @Override
                public DialogInterface.OnDismissListener getDismissListener() {
                    return (DialogInterface.OnDismissListener) dialog -> onQuickTradeDismiss(dialog);
                }

                // On dismiss the page id is re-read, this page is registered again as top with
                // PbUIManager, and its handler is re-attached to the page's UI listener when one
                // exists.
                private void onQuickTradeDismiss(DialogInterface dialog) {
                    mPagerId = getFragmentPagerId();
                    mBaseHandler = mHandler;
                    PbUIManager.getInstance().registerTop(mPagerId);
                    PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
                    if (uiListener != null) {
                        uiListener.regHandler(mBaseHandler);
                    }
                }

                @Override
                public PbStockRecord getStockRecord() {
                    return mDataManager.getPbOptionRecord();
                }

                @Override
                public PbCodeInfo getCodeInfoForTrade() {
                    return mDataManager.getCodeInfoForTrade();
                }
            });
           mPbQuickTradePopWindow.setGoTrade((View.OnClickListener) view -> onTradeButtonClick(view));
        }
        if (mPbQuickTradePopWindow != null) {
            mPbQuickTradePopWindow.showGoTrade(!mDetailActivity.isHiddenTrade());
            mPbQuickTradePopWindow.showWindow(isShow);
        }
        showZJBannerView(isShow);
    }

    private void onTradeButtonClick(View view) {
        onTradeClick();
    }

    /**
     * Sends a quote push to the quick-trade popup and the TJD injector. The line-trade window gets
     * it only when a current record exists.
     */
    protected void notifyHQPush() {
        PbQuickTradePopWindow quickTradeInterface = getQTView();
        if (quickTradeInterface != null) {
            quickTradeInterface.onHQPush(mDataManager.getPbOptionRecord());
        }
        if (mDataManager.getPbOptionRecord() != null && mLineTradeWindow != null) {
            mLineTradeWindow.onHQPush(mDataManager.getPbOptionRecord());
        }
        if (tjdDataInterface != null) {
            tjdDataInterface.onHQPush(mDataManager.getPbOptionRecord());
        }
    }

    protected void notifyChicangChange() {
        PbStockDetailInterface quickTradeInterface = getQTView();
        if (quickTradeInterface != null) {
            quickTradeInterface.onChiCangUpdate(mDataManager.getPbOptionRecord());
        }
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onChiCangUpdate(mDataManager.getPbOptionRecord());
        }

    }

    protected void notifyRefreshKMSL() {
        PbQuickTradePopWindow quickTradePopWindow = getQTView();
        if (quickTradePopWindow != null) {
            quickTradePopWindow.refreshKMSLAmount();
        }
    }

    /**
     * Position updates go out only when PbTradeUtils.isSameContract matches the push to the
     * current record; refreshKMSL uses the same test.
     */
    protected void notifyChicangChange(int nReservid, JSONObject jData) {
        if (isSameContract(nReservid, jData)) {
            notifyChicangChange();
        }
    }

    protected void refreshKMSL(int nReservid, JSONObject jData) {
        if (isSameContract(nReservid, jData)) {
            notifyRefreshKMSL();
        }
    }

    protected boolean isSameContract(int nReservid, JSONObject jData) {
        PbStockRecord stockRecord = mDataManager.getPbOptionRecord();
        return PbTradeUtils.isSameContract(nReservid, jData, stockRecord);
    }

    /**
     * Finds the line-trade window by the non-zero id (0 means no window) and gives it callbacks
     * that redraw the current chart when its data changes. The window is then registered as
     * line-trade source on the chart frames; the K-line frame is skipped while mViewType is 1003.
     */
    protected void initLineTradeWindow() {
        if (getLineTradeViewId() == 0) {
            return;
        }

        mLineTradeWindow = mView.findViewById(getLineTradeViewId());
        mLineTradeWindow.setIpLineTradeData(new IPLineTradeData() {
            @Override
            public void onDataChange() {
                updateLineTradeDraw();
            }

            @Override
            public void onQueryLineTradeOver() {
                updateLineTradeDraw();
                if (isPortrait()) {
                    if (mDetailActivity != null) {
                        mDetailActivity.setLineTradeMode(mLineTradeWindow.isShowWindow(), mLineTradeWindow.hasLineTrade());
                    }
                } else {
                    onQueryLineTradeOverForBottomBtn(mLineTradeWindow != null && mLineTradeWindow.hasLineTrade());
                }
            }

            @Override
            public PbStockRecord getStockRecord() {
                return mDataManager.getPbOptionRecord();
            }

            @Override
            public PbCodeInfo getCodeInfoForTrade() {
                return mDataManager.getCodeInfoForTrade();
            }

            @Override
            public int getPageId() {
                return mPagerId;
            }

            @Override
            public void showTradeLineWindow(boolean isShow) {
                setLineTradeMode(isShow);
            }
        });
        if (mLineTradeWindow != null) {
            mLineTradeWindow.onStockChange();
        }

        if (mTrendLineView != null){
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
        if (mKLineView != null){
            if(mViewType != 1003)
            {
                mKLineView.setLineTradeSource(mLineTradeWindow);
            }

        }
    }

    /**
     * Creates the TJD injector once and hands the same instance to both chart frames. It reads
     * contract data through the data manager, and its refresh callback redraws whichever chart is
     * current.
     */
    protected PbTJDDataInterface getTJDDataInterface() {
        if (tjdDataInterface == null) {
            tjdDataInterface = new PbDataInjectorForTJD(new IPDetail() {
                @Override
                public String getDescription() {
                    return null;
                }

                @Override
                public PbCodeInfo getCodeInfo() {
                    return mDataManager.getCodeInfoForTrade();
                }

                @Override
                public PbStockRecord getStockRecord() {
                    return mDataManager.getPbOptionRecord();
                }
            }, () -> onTjdRefresh());
        }
        return tjdDataInterface;
    }

    private void onTjdRefresh() {
        refreshCurrentView();
    }

    /**
     * A return of 0 means the fragment has no such view, and each lazy lookup that depends on it
     * is skipped; this base returns 0 from all four getters.
     */
    int getMiniPankouViewId() {
        return 0;
    }

    int getLineTradeViewId() {
        return 0;
    }

    int getQuickTradePopViewId() {
        return 0;
    }

    // Only some subclasses say their orientation; the others follow the screen they were picked
    // for (the activity picks portrait or landscape fragments by the configuration).
    boolean isPortrait() {
        return mActivity == null || mActivity.getResources().getConfiguration().orientation
                != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    int getHistoryTrendViewId() {
        return 0;
    }

    /**
     * Opening shows the window and funds banner, ends long-press on the chart, sets edit mode 2,
     * creates a line trade if none exists and offers guide 2. Closing reverses each step and sets
     * edit mode 1. In portrait the activity header is told either way, and the chart redraws so
     * the lines appear or vanish.
     */
    protected void setLineTradeMode(boolean isOpen) {
        if (mLineTradeWindow == null) {
            return;
        }
        if (isOpen) {
            mLineTradeWindow.showWindow(true);
            showZJBannerView(true);
            gotoLineTradeState();
            mLineTradeWindow.setEditMode(2);
            mLineTradeWindow.createIfLineTradeEmpty();

            showPopGuidePopByFunNo(2, "pb_hq_detail_guide_line_trade_anim_frame");
        } else {
            mLineTradeWindow.showWindow(false);
            showZJBannerView(false);
            exitLineTradeState();
            mLineTradeWindow.setEditMode(1);
            mLineTradeWindow.retSetIfLineTradeEmpty();
        }

        if (mDetailActivity != null && isPortrait()) {
            mDetailActivity.setLineTradeMode(isOpen,mLineTradeWindow.hasLineTrade());
        }
        updateLineTradeDraw();
    }

    /**
     * Starting line-trade editing ends long-press mode on the K-line frame for K-line types, and
     * on the trend frame for every other type.
     */
    protected void gotoLineTradeState() {
        if (PbViewTools.isKLineViewType(mViewType)) {
            if (mKLineView != null) {
                mKLineView.exitLongPressMode();
            }
        } else {
            if (mTrendLineView != null) {
                mTrendLineView.exitLongPressMode();
            }
        }
    }

    protected void exitLineTradeState() {
    }

    /**
     * Builds the frame for the first view type and puts it in the flipper. Types that are neither
     * trend nor K-line leave the flipper as it is. The entry animation type comes from the
     * 'animal_type' argument.
     */
    protected void initFirstView() {
        if (PbViewTools.isTrendViewType(mViewType)) {
            createTrendViewIfNull();
            addToFlipper(mTrendLineView);
        } else if (PbViewTools.isKLineViewType(mViewType)) {
            createKlineViewIfNull(mViewType);

            addToFlipper(mKLineView);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            startSwitchAnimal(bundle.getInt("animal_type"));
        }
    }

    /**
     * Keeps exactly one chart in the flipper. The view is detached from any earlier parent first,
     * because Android refuses to add a view that already has a parent.
     */
    protected void addToFlipper(View view) {
        if (view == null || mFlipper == null) {
            return;
        }
        mFlipper.removeAllViews();
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        mFlipper.addView(view);
    }

    /**
     * Updates the magnifier view, then in portrait shows its popup at the window origin or
     * dismisses it. Showing is skipped while the activity is finishing.
     */
    protected void showMagnifier(boolean isShow) {
        if (magnifierView != null) {
            PbLog.d("PbLineTrade", " showMagnifier:" + isShow);
            magnifierView.showWindow(isShow, mViewType);
        }
        if (magnifierPopWindow != null) {
            if (isShow) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    magnifierPopWindow.showAtLocation(mView, 0, 0, 0);
                }
            } else {
                magnifierPopWindow.dismiss();
            }
        }
    }

    /**
     * Switches to targetViewType. needChange is the negation of isViewTypeSameKine, and when true
     * the other frame is swapped into the flipper. Type 1000 takes the trend path and any other
     * type the K-line path. The K-line parameters are fully reset only when the frame is reused,
     * through resetKLineView(true). Data for the target is requested last.
     */
    protected void onChangeView(int targetViewType) {
        boolean needChange = !PbViewTools.isViewTypeSameKine(targetViewType, mViewType);
        PbLog.d(TAG, "onChangeView. need change view:" + needChange + ", targetViewType= "
                + targetViewType + ", mViewType=" + mViewType);

        mDataManager.onViewFirstGet(targetViewType);

        if (targetViewType == 1000) {
            changeToTrendView(targetViewType, needChange);
            refreshTrendView();
        } else {
            changeToKLineView(targetViewType, needChange);
            resetKLineView(needChange ? false : true);
        }
        mDataManager.requestDataForRefresh(targetViewType,false);
    }

    /**
     * Stops quietly if no trend frame can be built (no activity). Otherwise mViewType is set and
     * the side panel is re-evaluated for the new type.
     */
    private void changeToTrendView(int targetViewType, boolean needChange) {
        createTrendViewIfNull();
        if (mTrendLineView == null) {
            return;
        }
        if (needChange) {
            changeView(targetViewType,mTrendLineView);
        }
        mViewType = targetViewType;
        setWudangVisibility();
    }

    /**
     * changeBetweenCycle receives the old mViewType, so it must run before mViewType is
     * overwritten. A swapped frame skips it because changeView has already installed the view.
     * Strategy signals are requested afterwards for the new type.
     */
    protected void changeToKLineView(int targetViewType, boolean needChange) {
        createKlineViewIfNull(targetViewType);
        if (mKLineView == null) {
            return;
        }
        mKLineView.stopAnimation();
        if (needChange) {
            changeView(targetViewType, mKLineView);
        } else {
            mKLineView.changeBetweenCycle(mViewType, targetViewType);
        }
        mViewType = targetViewType;
        setWudangVisibility();
        requestStrategy(mViewType);

    }

    /**
     * Asks PbStrategy for signals only when isShowRequestStrategy allows the current view and
     * contract. The request carries the market, code, period and order range for viewType, and the
     * reply goes to onStrategyReturn with viewType captured.
     */
    private void requestStrategy(int viewType) {
        if (isStrategyShown(mViewType,mDataManager.getPbOptionRecord())) {
            PbStrategy.getInstance().requestContractStrategy(
                    (instrument, period, signs)->onStrategyReturn(viewType, instrument, period, signs),
                    mDataManager.getHqMarket(),
                    mDataManager.getExtCode(), mDataManager.getPeriod(viewType),
                    mDataManager.getOrderStart(viewType), mDataManager.getOrderEnd(viewType));
        }
    }

    private static ArrayList asArrayList(ArrayList signs) {
        return signs;
    }

    /**
     * Drops the reply unless its instrument equals the current code and its period equals
     * viewType's period. A late reply after a contract switch therefore cannot paint another
     * contract's signals.
     */
    private void onStrategyReturn(int viewType,String instrument, String period,ArrayList signs) {
        PbLog.d(PbStrategy.TAG," get signs return. instrument:"+ instrument+" period:"+ period);
        if (mDataManager.getExtCode().equals( instrument) && mDataManager.getPeriod(viewType).equals(period)) {
            mKLineView.setSignals(()-> asArrayList(signs));
            refreshKLineView();
        }
    }

    private boolean isStrategyShown(int viewType, PbStockRecord stockRecord) {
        return PbStrategy.getInstance().isShowRequestStrategy(viewType,stockRecord);
    }

    /**
     * Chooses the side panel state for mViewType. Types 1003 and 1001, or hasWudang returning
     * false, get no panel. Otherwise the panel shows, or switches to its draw-line state while
     * drawings are being edited. The chart is then resized for the result.
     */
    public void setWudangVisibility() {
        if (wuDangInterface == null) {
            return;
        }
        wuDangInterface.setIsTrend(PbViewTools.isTrendViewType(mViewType));
        if (hasWudang() && mViewType != 1003 && mViewType != 1001) {
            if (pbLineDraw != null && pbLineDraw.isEditMode()) {
                wuDangInterface.onDrawLineViewShow(true);
            } else {
                wuDangInterface.showWuDang();
            }
        } else {
            wuDangInterface.setNoWudang();
        }

        adjustViewForWuangState(isWuDangVisible());
    }

    public void setWuDangStockStyle(boolean isStock) {
        if (wuDangInterface != null) {
            wuDangInterface.setForStock(isStock);
        }
    }

    public boolean isWuDangVisible() {
        if (wuDangInterface == null) {
            return false;
        }

        return wuDangInterface.isWuDangVisible();
    }

    protected boolean hasWudang() {
        return true;
    }

    /**
     * Does nothing when the target equals mViewType. Otherwise it installs the view, moves any
     * drawing layer across, and records the new type.
     */
    protected void changeView(int targetViewType, View view) {
        if (targetViewType == mViewType) {
            return;
        }
        PbLog.d(TAG, "changeView to targetViewType=" + targetViewType);
        addToFlipper(view);
        syncDrawingView(targetViewType, view);
        mViewType = targetViewType;
    }

    /**
     * While drawings are being edited, moves pbLineDraw from the frame being left to the one being
     * shown, so editing continues across a trend/K-line switch. Outside edit mode nothing moves.
     */
    private void syncDrawingView(int targetViewType, View view) {
        if (pbLineDraw != null && pbLineDraw.isEditMode()) {
            if (PbViewTools.isTrendViewType(targetViewType)) {
                if (mKLineView != null) {
                    mKLineView.removeDrawingView(pbLineDraw);
                }
                if (view instanceof PbFFTrendFrame) {
                    ((PbFFTrendFrame) view).addDrawingView(pbLineDraw);
                }
            } else if (PbViewTools.isKLineViewType(targetViewType)) {
                if (mTrendLineView != null) {
                    mTrendLineView.removeDrawingView(pbLineDraw);
                }
                if (view instanceof PbFFKLineFrame) {
                    ((PbFFKLineFrame) view).addDrawingView(pbLineDraw);
                }
            }
        }
    }

    /**
     * Built once and reused, so the K-line switch button always gets the same listener.
     */
    private View.OnClickListener getSwitchOrientationListener() {
        if (switchOrientationListener == null) {
            switchOrientationListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchOrientation();
                }
            };
        }
        return switchOrientationListener;
    }

    /**
     * Builds the trend frame once and wires data, callbacks, saved switch state from the
     * arguments, TJD, magnifier and drawings. The side panel is created here as well, since it
     * needs the flipper. The line-trade source is set again on every call, so a window created
     * after the frame is still linked.
     */
    protected void createTrendViewIfNull() {
        if (mActivity == null) {
            return;
        }
        if (mTrendLineView == null) {
            mTrendLineView = new PbFFTrendDrawingFrame(mActivity, getTrendDataImpl(), isPortrait());
            mTrendLineView.setOnCallBackListener(ipTrendData);
            mTrendLineView.onSwitchOver(getArguments());
            mTrendLineView.setActivityContext(getActivity());
            mTrendLineView.updateData();
            mTrendLineView.onStockChange();
            setWuDangInterfaceIfNull();
            mTrendLineView.setInjectorForTJD(getTJDDataInterface());
            mTrendLineView.setMagnifierTouchEvent(getMagnifierTouchListener());

            if (pbLineDraw != null) {
                mTrendLineView.setDrawLines(pbLineDraw.getDrawLines());
            }
        }
        if (mLineTradeWindow != null){
            mTrendLineView.setLineTradeSource(mLineTradeWindow);
        }
    }

    /**
     * Creates the side panel only when the layout has pb_detail_flipper_parent_rl; without it
     * wuDangInterface stays null, which the refresh methods check for. Its deal and record getters
     * return null while there is no data manager.
     */
    protected void setWuDangInterfaceIfNull() {
        if (wuDangInterface == null) {
            RelativeLayout rlContainer = mView.findViewById(R.id.pb_detail_flipper_parent_rl);
            if (rlContainer == null){
                return;
            }
            wuDangInterface = new PbWuDangImpl(getContext(), isPortrait());
            wuDangInterface.initContainer(rlContainer, mFlipper);
            wuDangInterface.setIPChengJiao(new IPChengJiao() {
                @Override
                public ArrayList<PbCJListData> getDeals() {
                    if (mDataManager != null) {
                        return mDataManager.getCJDataArray();
                    }
                    return null;
                }

                @Override
                public String getDescription() {
                    return null;
                }

                @Override
                public PbStockRecord getStockRecord() {
                    if (mDataManager != null) {
                        return mDataManager.getPbOptionRecord();
                    }
                    return null;
                }
            });
            wuDangInterface.setCallbackListener(new PbWuDangImpl.PbWuDangCallbackListener() {
                @Override
                public void onViewAdded() {
                    // Deal detail for the current view type is requested once the panel reports it
                    // was added to the layout.
                    if (mDataManager != null) {
                        mDataManager.requestDetail(mViewType);
                    }
                }

                @Override
                public void onMoreDetailClick() {
                    goMorePage();
                }

                @Override
                public void onClose() {
                    onWuDangToggled(false);
                }

                @Override
                public void onOpen() {
                    onWuDangToggled(true);
                }
            });
        }
    }

    /**
     * Opening or closing the panel resizes the chart. Opening also refreshes the panel with
     * isDetail true.
     */
    private void onWuDangToggled(boolean open) {
        adjustViewForWuangState(open);
        if (open) {
            wuDangInterface.updateWuDangView(true);
        }
    }

    /**
     * Tells the current chart frame whether the right-hand panel is open, then ends long-press
     * mode on that frame. Types that are neither trend nor K-line touch no frame.
     */
    protected void adjustViewForWuangState(boolean showWuDang) {
        if (showWuDang) {
            if (PbViewTools.isTrendViewType(mViewType)) {
                mTrendLineView.onRightViewOpen(true);
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                mKLineView.onRightViewOpen(true);
            }
        } else {
            if (PbViewTools.isTrendViewType(mViewType)) {
                mTrendLineView.onRightViewOpen(false);
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                mKLineView.onRightViewOpen(false);
            }
        }
        if (PbViewTools.isTrendViewType(mViewType)) {
            mTrendLineView.exitLongPressMode();
        } else if (PbViewTools.isKLineViewType(mViewType)) {
            mKLineView.exitLongPressMode();
        }
    }

    /**
     * The first call builds the frame with the data source that matches viewType. Later calls only
     * swap that source, so moving between biaodi and normal K-line reuses one frame. Only in
     * portrait does the frame get the history-trend listener. Guide 7 is scheduled after
     * mGuidePopDelayMillis plus 200 ms.
     */
    protected void createKlineViewIfNull(int viewType) {
        if (mActivity == null) {
            return;
        }
        if (mKLineView == null) {
            IPKlineData kLineDataImpl = getKlineDataByViewType(viewType);

            mKLineView = new PbFFKLineDrawingFrame(mActivity, kLineDataImpl,
                    isPortrait());
            mKLineView.setSwitchButtClickListener(getSwitchOrientationListener());
            mKLineView.setGestureOperationListener(getGestureOperationListener());
            mKLineView.setActivityContext(getActivity());
            mKLineView.onStockChange();
            if (isPortrait()) {
                mKLineView.setTrendHistoryTouchEvent(getTrendHistoryListener());
            }
            mKLineView.onSwitchOver(getArguments());
            setWuDangInterfaceIfNull();

            if (mHandler != null){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopGuidePopByFunNo(7, "pb_detail_guide_index_img");
                    }
                },mGuidePopDelayMillis + 200);
            }
            mKLineView.setInjectorForTJD(getTJDDataInterface());
            mKLineView.setMagnifierTouchEvent(getMagnifierTouchListener());
        } else {
            mKLineView.switchIPData(getKlineDataByViewType(viewType));
            PbLog.d(TAG, "switch view type from:" + mViewType + " to:" + viewType
                    + "  change ip kline data.");
        }

        if (mLineTradeWindow != null){
            mKLineView.setLineTradeSource(mLineTradeWindow);
        }
        if (pbLineDraw != null) {
            mKLineView.setDrawLines(pbLineDraw.getDrawLines());
        }
    }

    IPTrendHistoryEvent trendHistoryEvent;

    /**
     * Built once. Entering history mode looks up the history view on first use, then shows it with
     * the history data source, the follower and the selectable days with the default index. The
     * other callbacks act only while the view exists.
     */
    protected IPTrendHistoryEvent getTrendHistoryListener() {
        if (trendHistoryEvent == null) {
            trendHistoryEvent = new IPTrendHistoryEvent() {
                @Override
                public void gotoHistoryMode(ArrayList<Integer> daysEnable, int defCheckedIndex,IPTrendHistoryEvent trendCurrentFollower) {
                    if (historyTrendView == null && getHistoryTrendViewId()!=0){
                        historyTrendView = mView.findViewById(getHistoryTrendViewId());
                    }
                    if (historyTrendView != null) {
                        historyTrendView.showWindow();
                        historyTrendView.setTrendData(getHistoryTrendRequestImpl());
                        historyTrendView.setHistoryRequestImpl(ipHistoryTrendRequest);
                        historyTrendView.setFollower(trendCurrentFollower);
                        historyTrendView.setDays(daysEnable, defCheckedIndex);
                    }

                }

                @Override
                public void moveToIndex(int dayIndex) {
                    if (historyTrendView != null) {
                        historyTrendView.requestHistoryTrends(dayIndex);
                    }
                }

                @Override
                public void quitHistoryMode() {
                    if (historyTrendView != null) {
                        historyTrendView.closeWindow();
                    }
                }

                @Override
                public int getTrendLastBase(int tradeDate) {
                    return 0;
                }

            };
        }
        return trendHistoryEvent;
    }

    PbKLineGestureOperationListener gestureOperationListener;

    /**
     * Links K-line gestures to the data manager. Reaching the left edge loads more bars for
     * mViewType, and isDataEnd reports when none remain. A double tap switches orientation except
     * while the draw-line window is showing.
     */
    protected PbKLineGestureOperationListener getGestureOperationListener() {
        if (gestureOperationListener == null) {
            gestureOperationListener = new PbKLineGestureOperationListener() {
                @Override
                public void requestMore() {
                    mDataManager.requestMoreKLineData(mViewType);
                }

                @Override
                public void switchToLandScape() {
                    switchOrientation();
                }

                @Override
                public boolean isDataEnd() {
                    return mDataManager.isKLineDataEnd(mViewType);
                }

                @Override
                public void doubleClick() {
                    if (drawLineWindow != null && drawLineWindow.isShowed()){
                        return;
                    }
                    switchOrientation();
                }

            };
        }
        return gestureOperationListener;
    }

    /**
     * Collects this fragment's FragmentState and each child window's state under their own bundle
     * keys, so the activity can hand all of it to the receiving fragment.
     */
    private Bundle createOrientationBundle(){
        Bundle bundle = new Bundle();
        Serializable state = getSwitchState();
        bundle.putSerializable(getBundleKey(),state);
        traversalSomeViewState(bundle,true);
        return bundle;
    }

    /**
     * A contract switch carries only the view type and the saved trend days. Window flags stay
     * false, so windows start closed on the new contract.
     */
    protected Bundle createStockChangeIntent() {
        Bundle bundle = new Bundle();
        FragmentState state = new FragmentState();
        state.viewType = mViewType;
        state.trendDays = getTrendDaysFromSaved();

        bundle.putSerializable(getBundleKey(),state);

        return bundle;
    }

    /**
     * Clamps the stored day count to 1..5 with a default of 1: a stored 7 gives 5, and 0 or a
     * negative value gives 1.
     */
    public static int getTrendDaysFromSaved() {
        int days = PbPreferenceEngine.getInstance()
                .getInt("MySettingConfig", "PREF_KEY_DETAIL_TREND_DAYS", 1);
        if (days > 5) {
            days = 5;
        }
        if (days < 1) {
            days = 1;
        }
        return days;
    }

    // 保存手势改变后的走势天数
    private void saveTrendDays(int trendDays) {

        if (!trendDaysChanged) {
            return;
        }
        if (trendDays >= 1 && trendDays <= 5) {
            PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                    "PREF_KEY_DETAIL_TREND_DAYS", trendDays);
            mDrawDays = trendDays;
        }
        trendDaysChanged = false;
    }

    /**
     * instanceof is false for null, so windows that were never built are skipped without a
     * separate check.
     */
    protected void collectState(View child, Bundle bundle){
        if (child instanceof PbSwitchStateInterface){
            PbSwitchStateInterface switchState = (PbSwitchStateInterface) child;
            bundle.putSerializable(switchState.getBundleKey(),switchState.getSwitchState());
        }
    }

    protected void deliverState(View child, Bundle bundle){
        if (child instanceof PbSwitchStateInterface){
            PbSwitchStateInterface switchState = (PbSwitchStateInterface) child;
            switchState.onSwitchOver(bundle);
        }
    }

    /**
     * Collecting and delivering cover the same five components, so each state is read back under
     * the key its view wrote.
     */
    protected void traversalSomeViewState(Bundle bundle,boolean forCollect) {
        if (forCollect){
            collectState(mKLineView,bundle);
            collectState(mTrendLineView,bundle);
            collectState(mLineTradeWindow,bundle);
            collectState(mPbQuickTradePopWindow,bundle);
            collectState(drawLineWindow,bundle);
        }else {
            deliverState(mKLineView,bundle);
            deliverState(mTrendLineView,bundle);
            deliverState(mLineTradeWindow,bundle);
            deliverState(mPbQuickTradePopWindow,bundle);
            deliverState(drawLineWindow,bundle);
        }

    }

    /**
     * Depth-first over the view tree. A ViewGroup that implements the interface is handled itself,
     * and its children are searched too.
     */
    protected void traversalViewGroupState(ViewGroup parent, Bundle bundle,boolean forCollect) {
        if (parent == null){
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i<childCount;i++){
            View child = parent.getChildAt(i);
            if (child instanceof PbSwitchStateInterface){
                if (forCollect){
                    collectState(child,bundle);
                }else {
                    deliverState(child,bundle);
                }
            }
            if (child instanceof ViewGroup){
                traversalViewGroupState((ViewGroup)child,bundle,forCollect);
            }
        }
    }

    /**
     * Moves the loaded trend days one step toward mDrawDays per call. Too few calls
     * requestTrendLineFive(1, ...); too many drops one day from each series. handleTrendDataResult
     * calls this after every reply, so the check repeats as days arrive. For example, with
     * mDrawDays 3 and 4 days loaded, one day is dropped.
     */
    protected void restoreTrendDrawDays() {
        if (mTrendLineView == null) {
            return;
        }
        if (mDataManager == null) {
            return;
        }
        int dayCount = mDataManager.getTrendDays();
        if (dayCount < mDrawDays) {
            mDataManager.requestTrendLineFive(1, mViewType);
        } else if (dayCount > mDrawDays) {
            zoomTrend();
            zoomBiaodiTrendIfHave();
        }
    }

    /**
     * Same step for the biaodi series, which requests or trims only its own days.
     */
    protected void restoreBiaodiTrendDays() {
        if (mTrendLineView == null) {
            return;
        }
        if (mDataManager == null) {
            return;
        }
        int dayCount = mDataManager.getBiaodiTrendDays();
        if (dayCount < mDrawDays) {
            mDataManager.requestBidaodiTrendLineFive(1, mViewType);
        } else if (dayCount > mDrawDays) {
            zoomBiaodiTrendIfHave();
        }
    }

    public void updateBundleInSameFragment(Bundle bundle){
        parseBundle(bundle);
    }

    /**
     * forSelected true only reads the bundle. false also checks the default indicator, delivers
     * state to both chart frames and reopens windows. A pending cycle-setting change on the
     * activity is applied once and its flag cleared.
     */
    public void updateViewFromPrevious(Bundle bundle,boolean forSelected) {
        if (bundle == null) {
            return;
        }
        PbLog.d(TAG,"updateViewFromPrevious to start parseBundle");
        parseBundle(bundle);
        if (!forSelected){
            setHqIndicatorDefaultChecked();
            deliverState(mKLineView,bundle);
            deliverState(mTrendLineView,bundle);
            restoreOtherViews(bundle);
        }
        if (mDetailActivity != null && mDetailActivity.bQHCycleSettingChange) {
            onCycleSetting();
            mDetailActivity.bQHCycleSettingChange=false;
        }
    }

    /**
     * Reopens the windows that were open before. Quick trade and line trade open at once and then
     * receive their saved state. The draw-line window opens after 200 ms on delayHandler, which is
     * rebuilt if onDestroyView cleared it.
     */
    protected void restoreOtherViews(Bundle bundle) {
        FragmentState state = (FragmentState) onSwitchOver(bundle);
        if (state != null) {
            if (state.quickTradeShown) {
                onQuickTradeClick(true);
                deliverState(mPbQuickTradePopWindow,bundle);
            }
            if (state.lineTradeShown) {
                onLineTradeClick();
                deliverState(mLineTradeWindow,bundle);
            }
            if (state.drawLineShown) {
                if (delayHandler == null) {
                    delayHandler = new Handler();
                }
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDrawLineClick(true);
                        deliverState(drawLineWindow,bundle);
                    }
                }, 200);
            }
        }

    }

    /**
     * Saves visibility as it is at call time, which is why switchOrientation builds its bundle
     * before closing any window. trendDays keeps its default of 1 when there is no data manager.
     */
    @Override
    public Serializable getSwitchState() {
        FragmentState state = new FragmentState();
        state.daysDrawFlag = bDaysDraw;
        if (mDataManager != null) {
            state.trendDays = mDataManager.getTrendDays();
        }
        state.viewType = mViewType;
        if (mPbQuickTradePopWindow != null) {
            state.quickTradeShown = mPbQuickTradePopWindow.getVisibility() == View.VISIBLE;
        }
        if (mLineTradeWindow != null) {
            state.lineTradeShown = mLineTradeWindow.getVisibility() == View.VISIBLE;
        }
        if (drawLineWindow != null) {
            state.drawLineShown = drawLineWindow.isShowed();
        }
        PbLog.d("PbQiHuoDetailBFragment-landswitch-", " getSwitchState.  isQuickTradeShow:" + state.quickTradeShown
                + " isLineTradeShow:" + state.lineTradeShown + " isDrawLineShow:" + state.drawLineShown);
        return state;
    }

    /**
     * Returns null for a null bundle or an absent key; any value under the key is cast to
     * FragmentState.
     */
    @Override
    public Serializable onSwitchOver(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        if (bundle.containsKey(getBundleKey())) {
            return (FragmentState) bundle.getSerializable(getBundleKey());
        }
        return null;
    }

    /**
     * Copies trend days, the days flag and the view type. The view type goes to defaultViewType
     * and takes effect only when setHqIndicatorDefaultChecked selects it on the indicator.
     */
    public void parseBundle(Bundle bundle) {
        FragmentState state = (FragmentState) onSwitchOver(bundle);
        if (state != null) {
            mDrawDays = state.trendDays;
            bDaysDraw = state.daysDrawFlag;
            defaultViewType = state.viewType;
            PbLog.d("PbQiHuoDetailBFragment-landswitch-", " parseBundle mViewType:" + mViewType + " defViewType:" + defaultViewType);
        }
    }

    protected boolean isDrawLineMode() {
        return drawLineWindow != null && drawLineWindow.isShowed();
    }

    /**
     * Builds the bundle first so it records the open windows. Every overlay is then closed, with
     * an unfinished polyline completed before the draw-line window closes. Long-press and the
     * magnifier are ended, and the activity performs the switch. Without a host activity
     * everything is still closed, but no switch happens.
     */
    @Override
    public void switchOrientation() {
        Bundle bundle = createOrientationBundle();
        setLineTradeMode(false);
        onQuickTradeClick(false);
        if (drawLineWindow != null && drawLineWindow.isShowed()) {
            drawLineWindow.procPolyLineDrawing();
        }
        onDrawLineClick(false);
        if (mKLineView != null && mKLineView.isInLongPressMode()) {
            mKLineView.exitLongPressMode();
        }
        if (mTrendLineView != null && mTrendLineView.isInLongPressMode()) {
            mTrendLineView.exitLongPressMode();
        }
        if (magnifierView != null && magnifierView.getVisibility() == View.VISIBLE) {
            magnifierView.setVisibility(View.GONE);
        }
        if (magnifierPopWindow != null && magnifierPopWindow.isShowing()) {
            magnifierPopWindow.dismiss();
        }
        if (mDetailActivity == null) {
            return;
        }
        mDetailActivity.switchOrientation(bundle);
    }

    /**
     * Redraws the trend frame for trend types and the K-line frame for every other type.
     */
    protected void updateLineTradeDraw() {
        if (PbViewTools.isTrendViewType(mViewType)) {
            if (mTrendLineView != null) {
                mTrendLineView.updateAllView();
            }
        } else if (mKLineView != null) {
            mKLineView.updateAllView();
        }
    }

    protected void showMorePage(int currentTabIndex) {
    }

    protected void goMorePage() {
    }

    /**
     * Adds a trend day on a pinch. At 5 days it shows a toast and stops; while an earlier request
     * is pending it does nothing.
     */
    protected void requestPrevTrend() {
        if (mDataManager.getTrendDays() >= 5) {
            Toast.makeText(getContext(), "最多显示5日图", Toast.LENGTH_LONG).show();
            return;
        }
        if (mDataManager.isMoreTrendRequest) {
            return;
        }
        mDataManager.requestTrendLineFive(1, mViewType);
    }

    /**
     * Same as requestPrevTrend for the biaodi series, but silent. It does nothing when there is no
     * biaodi record.
     */
    protected void requestPrevBiaoDiTrendIfHave() {
        if (mDataManager.getBiaoDiStockRecord() == null) {
            return;
        }
        if (mDataManager.getBiaodiTrendDays() >= 5) {
            return;
        }
        if (mDataManager.isMoreBiaodiTrendRequest) {
            return;
        }
        mDataManager.requestBidaodiTrendLineFive(1, mViewType);
    }

    /**
     * Drops the last day from the days array but never goes below one day; with 3 days, index 2 is
     * removed. The new count is persisted only when a pinch has set trendDaysChanged.
     */
    protected void zoomTrend() {
        if (mDataManager.getTrendDays() <= 1) {
            return;
        }
        int dayCount = mDataManager.getTrendDaysDataArray().size();
        mDataManager.getTrendDaysDataArray().remove(dayCount - 1);
        mTrendLineView.updateAllView();
        saveTrendDays(mDataManager.getTrendDays());
    }

    /**
     * Trims one biaodi day the same way without saving anything.
     */
    protected void zoomBiaodiTrendIfHave() {
        if (mDataManager.getBiaoDiStockRecord() == null) {
            return;
        }
        if (mDataManager.getBiaodiTrendDays() <= 1) {
            return;
        }
        int dayCount = mDataManager.getBiaodiTrendDaysArray().size();
        mDataManager.getBiaodiTrendDaysArray().remove(dayCount - 1);
        mTrendLineView.updateAllView();
    }

    /**
     * Resets the K-line frame with the given flag, or redraws the trend frame, according to
     * mViewType.
     */
    protected void clearTrendOrKLine(boolean reset) {
        if (PbViewTools.isKLineViewType(mViewType)) {
            resetKLineView(reset);
        } else if (PbViewTools.isTrendViewType(mViewType)) {
            refreshTrendView();
        }
    }

    private void refreshTrendView() {
        if (mTrendLineView != null) {
            mTrendLineView.exitLongPressMode();
            mTrendLineView.updateAllView();
        }
    }

    /**
     * Leaves long-press mode before the reset, then redraws. clearAll is passed unchanged to
     * resetKLineParam.
     */
    private void resetKLineView(boolean clearAll) {
        if (mKLineView != null) {
            mKLineView.exitLongPressMode();
            mKLineView.resetKLineParam(clearAll);
            mKLineView.updateAllView();
        }
    }

    /**
     * Empties every chart and panel: full K-line reset, trend redraw, side panel refresh and
     * cleared detail data.
     */
    public void clearAllDetailScreen() {
        resetKLineView(true);
        refreshTrendView();
        refreshWuDangView(true);
        resetMingXiViewsData();
    }

    /*
     * 切换合约时，清空明细界面当前数据
     */
    protected void resetMingXiViewsData() {
        mDataManager.clearMingxiData();
    }

    // 获取当前周期
    protected int getKLineViewCycle() {
        // 0 when no K-line frame exists yet.
        int cycle = 0;
        if (mKLineView != null) {
            cycle = mKLineView.getCycle();
        }
        return cycle;
    }

    private static void onAlertConfirm(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1217 to 1219 and 1222 match the login requests sent by quick trade, line trade,
        // condition and trade. Each returns before super. 1217 also clears the bind listener.
        if (requestCode == PbMarketDetailActivity.GO_QUICK_TRADE_LOGIN_FROM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                onQuickTradeClick(true);
                PbBindAccountManager.getInstance().setOnBindListener(null);
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == PbMarketDetailActivity.GO_LINE_TRADE_LOGIN_FROM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == PbMarketDetailActivity.GO_CONDITION_LOGIN_FROM_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        if (requestCode == 1222) {
            if (resultCode == Activity.RESULT_OK) {
                onTradeClick();
                onTradeLoginCallback(requestCode);
            }
            return;
        }
        // Indicator result: the K-line frame redraws only when the 'indicator' extra is true. The
        // branch returns whatever the result code and skips super.
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_INDICATOR) { // selected indicator
            if (data != null){
                boolean indicatorChanged = data.getBooleanExtra("indicator",false);
                if (indicatorChanged && mKLineView != null) {
                    mKLineView.updateAllView();
                }
                PbLog.d("PbQiHuoDetailBFragment-landswitch-","PbQiHuoDetailBFragmentonActivityResult. indicator changed. requestCode:"+requestCode);
            }
            return;
        }
        // Signal result: redraws only in a K-line view; in other views this branch is skipped and
        // the call falls through to super.
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_SIGNAL && PbViewTools.isKLineViewType(mViewType)) { // selected signal
            refreshKLineView();
            return;
        }
        // The sub-view count applies only in portrait with RESULT_OK. PbFFConstants supplies the
        // default when the extra is absent, and this branch continues into super.
        if (requestCode == PbBaseMenuViewHolder.REQUEST_CODE_SUBVIEW_NUM && resultCode == Activity.RESULT_OK && isPortrait()) { // selected subview num
            int index = data.getIntExtra("subview_num_selection",PbFFConstants.getDefaultSubViewNum());
            if (mKLineView != null) {
                mKLineView.resetSubViewNum(index);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the indicator's cycle types after a settings change. If mViewType is still among the
     * more or common types it stays selected; otherwise the first common type is checked. Either
     * way onChangeView runs, so data is reloaded.
     */
    @Override
    public void onCycleSetting() {
        if (mTrendKLineRGLayout == null) {
            return;
        }

        mTrendKLineRGLayout.notifyDataChange();
        boolean inited = false;
        for (int i = 0; i < mTrendKLineRGLayout.getMoreTypes().size(); i++) {
            int type = mTrendKLineRGLayout.getMoreTypes().get(i);
            if (mViewType == type) {
                inited = true;
                break;
            }
        }
        for (int i = 0; i < mTrendKLineRGLayout.getCommonTypes().size(); i++) {
            int type = mTrendKLineRGLayout.getCommonTypes().get(i);
            if (mViewType == type) {
                inited = true;
                break;
            }
        }
        if (inited) {
            mTrendKLineRGLayout.setCheckedByViewType(mViewType);
            onChangeView(mViewType);
        } else {
            mTrendKLineRGLayout.setCheckedByIndex(0);
            onChangeView(mTrendKLineRGLayout.getCommonTypes().get(0));
        }
    }

    /**
     * When the activity hides trading, defaultViewType becomes VIEW_DETAIL (0) before the
     * indicator is checked.
     */
    protected void setHqIndicatorDefaultChecked() {
        if (mTrendKLineRGLayout == null) {
            return;
        }
        if (mDetailActivity != null && mDetailActivity.isHiddenTrade()){
            defaultViewType = VIEW_DETAIL;
        }
        mTrendKLineRGLayout.setCheckedByViewType(defaultViewType);
    }

    /**
     * Everything here runs only while the fragment is visible; a hidden fragment is refreshed by
     * onHiddenChanged when it is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbLog.d(TAG, "onResume: !isHidden");
            updateView();
            refreshZJView();
            if (mLineTradeWindow != null) {
                notifyChicangChange();
                PbLog.d("PbLineTrade", " on resume. jump to condition");
            }
            refreshZSZY();

            if (mMenuHolder != null){
                mMenuHolder.updateMenuData();
            }

        }
    }

    /**
     * Becoming visible triggers the same updateView used on resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PbLog.d(TAG, "onHiddenChanged:!hiden");
            updateView();
        }
    }

    /**
     * Resets PbHQController's calc flag to 0 with no target when the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        PbHQController.getInstance().setCalcFlag(0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Order: request and subscribe data, refresh the header, schedule guides, then match the
     * activity's quick-trade button to the popup.
     */
    @Override
    public void updateView() {
        super.updateView();
        PbLog.d(TAG, "updateView:");
        requestSubscribeData();

        setFragmentData();

        showPopGuidePop();
        updateQuickTradeButton();
    }

    /**
     * Portrait subscribes to the single contract. Landscape subscribes to the activity's contract
     * list while it is shown, and to the single contract otherwise. In landscape without a host
     * activity no subscription is made.
     */
    protected void requestSubscribeData() {
        mDataManager.requestDataForRefresh(mViewType);
        if(isPortrait()){
            mDataManager.hqSingleSubscribe(false);
        }else {
            if (mDetailActivity != null){
                if (mDetailActivity.bShowContractListView()){
                    mDetailActivity.hqListSubscribe();
                }else {
                    mDataManager.hqSingleSubscribe(false);
                }
            }
        }
    }

    /**
     * The activity's button shows as active only while the popup exists and reports isShow.
     */
    private void updateQuickTradeButton() {
        if (mDetailActivity != null) {
            mDetailActivity.setQuickTradeBtn(mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.isShow());
        }
    }

    /**
     * Header icons: delete or close the line trade, go back, close both overlays for the middle
     * icons, or close quick trade.
     */
    @Override
    public void onIconClick(int resId, boolean hideArray) {
        if (resId == R.id.img_public_head_line_trade_delete) {
            deleteLineTrade();
        } else if (resId == R.id.img_public_head_line_trade) {
            closeLineTrade();
        } else if (resId == R.id.img_public_head_left_back) {
            handleBackClick();
        } else if (resId == R.id.img_llayout_middle_up_left || resId == R.id.img_llayout_middle_up_right) {
            onQuickTradeClick(false);
            closeLineTrade();
        } else if (resId == R.id.img_public_head_quick_trade) {
            onQuickTradeClick(false);
        }
    }

    protected void deleteLineTrade() {
        if (mLineTradeWindow != null) {
            mLineTradeWindow.deleteLineTrade();
        }
    }

    /**
     * In portrait, back closes the top overlay in the order quick trade, line trade, draw line,
     * and finishes the activity only when none is open. In landscape it switches orientation.
     */
    private void handleBackClick() {
        if (isPortrait()){
            if (mPbQuickTradePopWindow != null && mPbQuickTradePopWindow.getVisibility() == View.VISIBLE){
                onQuickTradeClick(false);
            }else if (mLineTradeWindow != null && mLineTradeWindow.getVisibility() == View.VISIBLE){
                closeLineTrade();
            }else if (drawLineWindow != null && drawLineWindow.isShowed()){
                onDrawLineClick(false);
            }else {
                exitActivity();
            }
        }else {
            switchOrientation();
        }
    }

    /**
     * Saves first and closes only in the save callback, so the mode change and the untriggered
     * query happen after the save has finished.
     */
    public void closeLineTrade() {
        if (mLineTradeWindow != null) {
            mLineTradeWindow.saveLineTrade(()->onLineTradeSaved(),false);
        }
    }

    private void onLineTradeSaved() {
        setLineTradeMode(false);
        mLineTradeWindow.getUnTriggered();
    }

    /**
     * Saves with the quit flag and finishes the activity from the save callback.
     */
    public void closeLineTradeQuit(){
        if (mLineTradeWindow != null){
            mLineTradeWindow.saveLineTrade(()->onLineTradeQuitSaved(),true);
        }
    }

    private void onLineTradeQuitSaved() {
        exitActivity();
    }

    /**
     * Schedules showFirstGuidePop after mGuidePopDelayMillis, only when the activity wants guides
     * for this orientation and both activity and handler exist.
     */
    public void showPopGuidePop() {
        if (!needShowGuidePop()) {
            return;
        }
        if (mActivity != null && mHandler != null) {
            mHandler.postDelayed(() -> showFirstGuidePop(), mGuidePopDelayMillis);
        }
    }

    // 依次尝试展示引导，只展示第一个成功显示的
    private void showFirstGuidePop() {
        if (guideShown) {
            return;
        }
        for (Map.Entry<Integer, String> entry : PbGuideConstants.getHqDetailGuideSparseArray().entrySet()) {
            if (showPopGuidePopByFunNo(entry.getKey(), entry.getValue())) {
                guideShown = true;
                break;
            }
        }
    }

    /**
     * False when there is no host activity or it is finishing; otherwise the activity decides for
     * the orientation.
     */
    private boolean needShowGuidePop() {
        if (mDetailActivity != null && !mDetailActivity.isFinishing()) {
            return mDetailActivity.needShowGuidePop(isPortrait());
        }
        return false;
    }

    /**
     * Shows guide funNo when its anchor is ready. Each created pop or dialog is kept for
     * dismissGuidePops. Only one that reports isShowed returns true and stores funNo as shown
     * under "hq_detail_guide", so a guide whose anchor was not ready can be tried again later.
     * Landscape offers guide 8 only, and only when the activity supports the contract list.
     */
    protected boolean showPopGuidePopByFunNo(int funNo, String guideKey) {
        if (!PbGuideConstants.isValidContext(this) || PbGuideConstants.hasShowed(funNo)) {
            return false;
        }
        boolean portrait = isPortrait();
        PbAnimGuideDialog dialog = null;
        PbGuidePop pop = null;
        if (portrait) {
            if (funNo == 1 || funNo == 2) {
                dialog = new PbAnimGuideDialog(mDetailActivity);
                dialog.setFunNo(funNo);
                dialog.show();
            } else if (funNo == 5) {
                if (mTrendKLineRGLayout != null) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    pop.showAtViewDownAlineRight(mTrendKLineRGLayout.getIvMore(),
                            -PbViewTools.dip2px(mActivity, 2.0F), -PbViewTools.dip2px(mActivity, 10.0F));
                }
            } else if (funNo == 6) {
                if (hasWudang()) {
                    if (PbViewTools.isNotBiaodiKLineViewType(mViewType)) {
                        if (mKLineView != null && isWuDangVisible()) {
                            pop = new PbGuidePop(mDetailActivity, guideKey);
                            pop.showAtLocation(mKLineView, 17, 0, 0);
                        }
                    } else if (PbViewTools.isTrendViewType(mViewType) && mTrendLineView != null
                            && isWuDangVisible()) {
                        pop = new PbGuidePop(mDetailActivity, guideKey);
                        pop.showAtLocation(mTrendLineView, 17, 0, 0);
                    }
                }
            } else if (funNo == 7) {
                if (mKLineView != null) {
                    // Guide 7 anchors to the first sub-chart title. The title rect is relative to
                    // the frame, so the frame's screen top is added: a title top of 40 in a frame
                    // at screen top 500 gives an anchor top of 540.
                    Rect subTitleRect = mKLineView.getSubTitleRect(0);
                    if (subTitleRect != null) {
                        pop = new PbGuidePop(mDetailActivity, guideKey);
                        Rect viewRect = new Rect();
                        mKLineView.getGlobalVisibleRect(viewRect);
                        Rect anchorRect = new Rect();
                        anchorRect.left = subTitleRect.left;
                        anchorRect.top = subTitleRect.top + viewRect.top;
                        anchorRect.right = subTitleRect.right;
                        anchorRect.bottom = subTitleRect.bottom + viewRect.top;
                        pop.showAtViewRight(mKLineView, anchorRect);
                    }
                }
            } else if (funNo == 4) {
                if (mHeadPanKou != null && mHeadPanKou.getVisibility() == View.VISIBLE && mHeadPanKou.getMoreView() != null) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    pop.showAtViewLeft(mHeadPanKou.getMoreView());
                }
            } else if (funNo == 3) {
                if (mDetailActivity.getAddSelf() != null) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    pop.showAtViewDownAlineRight(mDetailActivity.getAddSelf());
                }
            } else if (funNo == 14) {
                if (mHeadPanKou != null && mHeadPanKou.getVisibility() == View.VISIBLE) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    pop.showAtViewDownMiddle(mHeadPanKou, 0, -pop.getContentMeasureHeight() / 2);
                }
            } else if (funNo == 15) {
                if (mKLineView != null) {
                    // Guide 15 anchors to the centre of the first sub-chart, with the same
                    // frame-top offset as guide 7.
                    Rect subViewRect = mKLineView.getSubViewRect(0);
                    if (subViewRect != null) {
                        pop = new PbGuidePop(mDetailActivity, guideKey);
                        Rect viewRect = new Rect();
                        mKLineView.getGlobalVisibleRect(viewRect);
                        Rect anchorRect = new Rect();
                        anchorRect.left = subViewRect.left;
                        anchorRect.top = subViewRect.top + viewRect.top;
                        anchorRect.right = subViewRect.right;
                        anchorRect.bottom = subViewRect.bottom + viewRect.top;
                        pop.showAtViewCenter(mKLineView, anchorRect, 0, 0);
                    }
                }
            } else if (funNo == 22) {
                if (drawLineWindow.isShowed()) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    pop.showAtViewUpAlignRight(drawLineWindow.getCustomBtn(), -PbViewTools.dip2px(8.0F),
                            PbViewTools.dip2px(5.0F));
                }
            } else if (funNo == 23 && mKLineView != null) {
                // Guide 23 spans the main chart's height from the frame's top: a main rect of
                // 10..410 in a frame at screen top 500 gives an anchor of 500..900.
                Rect mainRect = mKLineView.getMainRect();
                if (mainRect != null) {
                    pop = new PbGuidePop(mDetailActivity, guideKey);
                    Rect viewRect = new Rect();
                    mKLineView.getGlobalVisibleRect(viewRect);
                    Rect anchorRect = new Rect();
                    anchorRect.left = mainRect.left;
                    anchorRect.top = viewRect.top;
                    anchorRect.right = mainRect.right;
                    anchorRect.bottom = mainRect.bottom - mainRect.top + viewRect.top;
                    pop.showAtViewCenter(mKLineView, anchorRect, 0, 0);
                }
            }
        } else if (funNo == 8 && mDetailActivity.bSupportContractList()) {
            pop = new PbGuidePop(mDetailActivity, guideKey);
            pop.showAtLocation(mView, 0, PbViewTools.dip2px(20.0F), 0);
        }
        if (pop != null) {
            if (mGuidePops == null) {
                mGuidePops = new ArrayList<>();
            }
            mGuidePops.add(pop);
        }
        if (dialog != null) {
            if (mGuideAnimalDialogs == null) {
                mGuideAnimalDialogs = new ArrayList<>();
            }
            mGuideAnimalDialogs.add(dialog);
        }
        if ((pop != null && pop.isShowed()) || (dialog != null && dialog.isShowed())) {
            PbPreferenceEngine.getInstance().saveBoolean("hq_detail_guide", String.valueOf(funNo), true);
            return true;
        }
        return false;
    }

    @Override
    public void onTradeLoginCallback(int requestCode) {
        notifyStockChange();
        notifyChicangChange();
        PbLog.d(TAG," on trade login callback");
    }

    @Override
    public boolean onVolumeKeyDown(boolean volumeDown) {
        if (mLineTradeWindow != null && mLineTradeWindow.isEditMode()) {
            if (volumeDown) {
                mLineTradeWindow.onVolumeDown(getPriceRange());
            } else {
                mLineTradeWindow.onVolumeUp(getPriceRange());
            }
            return true;
        } else if (mKLineView != null && mKLineView.isInLongPressMode()) {
            if (volumeDown) {
                mKLineView.onVolumeDown();
            } else {
                mKLineView.onVolumeUp();
            }
            return true;
        } else if (mTrendLineView != null && mTrendLineView.isInLongPressMode()) {
            if (volumeDown) {
                mTrendLineView.onVolumeDown();
            } else {
                mTrendLineView.onVolumeUp();
            }
            return true;
        } else if (pbLineDraw != null && pbLineDraw.isEditMode()) {
            if (volumeDown) {
                pbLineDraw.onVolumeDown();
            } else {
                pbLineDraw.onVolumeUp();
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the K-line frame's range in K-line views and the trend frame's range otherwise.
     */
    private float[] getPriceRange() {
        if (PbViewTools.isKLineViewType(mViewType)) {
            return mKLineView.getPriceRange();
        } else {
            return mTrendLineView.getPriceRange();
        }
    }

    /**
     * Finishes the host only when it is present and not already finishing.
     */
    protected void exitActivity() {
        PbMarketDetailActivity mainActivity = (PbMarketDetailActivity) getActivity();
        if (mainActivity != null
                && !mainActivity.isFinishing()) {
            mainActivity.finish();
        }
    }

    /**
     * Starts from getSupportTrade for the market and group. A futures virtual contract also needs
     * rule type 1. So a supported market with a virtual rule of 1 gives true, a virtual contract
     * with rule 2 gives false, and a non-virtual contract keeps the market flag. A null record
     * gives false.
     */
    protected boolean isNeedShowQuickTrade() {
        PbStockRecord pbOptionRecord = mDataManager.getPbOptionRecord();
        if (pbOptionRecord==null)
            return false;
        boolean canQuickTrade = false;
        {
            canQuickTrade |= PbGlobalData.getInstance().getSupportTrade(
                    mDataManager.getPbOptionRecord().MarketID,
                    mDataManager.getPbOptionRecord().GroupFlag);
            boolean isFuturesVirtualContract = PbDataTools.isFutureVirtualContract(mDataManager.getPbOptionRecord().MarketID);
            boolean isFuturesVirtualContractSupportTrade = false;
            if (isFuturesVirtualContract){
                boolean isCC = PbFuturesConfigBean.getInstance().getRuleType(pbOptionRecord.MarketID,pbOptionRecord.ContractID)==1;
                isFuturesVirtualContractSupportTrade = true && isCC;
            }
            canQuickTrade &= isFuturesVirtualContract?isFuturesVirtualContractSupportTrade:true;
        }
        return canQuickTrade;
    }

    protected boolean isNeedShowDrawLine() {
        return true;
    }

    /**
     * Trade shows only with a host activity that does not hide trading and a contract that passes
     * isNeedShowQuickTrade.
     */
    protected boolean isNeedShowTrade(){
        return mDetailActivity != null && !mDetailActivity.isHiddenTrade() && isNeedShowQuickTrade();
    }

    /**
     * Same test as isNeedShowQuickTrade using checkCloudTradeSupport, and the contract must also
     * be a normal stock.
     */
    protected boolean isNeedShowCloudTrade() {
        PbStockRecord pbOptionRecord = mDataManager.getPbOptionRecord();
        if (pbOptionRecord==null)
            return false;
        boolean canCloudTrade = false;
        {
            canCloudTrade |= PbGlobalData.getInstance().checkCloudTradeSupport(
                    mDataManager.getPbOptionRecord().MarketID,
                    mDataManager.getPbOptionRecord().GroupFlag);
            boolean isFuturesVirtualContract = PbDataTools.isFutureVirtualContract(mDataManager.getPbOptionRecord().MarketID);
            boolean isFuturesVirtualContractSupportTrade = false;
            if (isFuturesVirtualContract){
                boolean isCC = PbFuturesConfigBean.getInstance().getRuleType(mDataManager.getPbOptionRecord().MarketID,mDataManager.getPbOptionRecord().ContractID)==1;
                isFuturesVirtualContractSupportTrade = true && isCC;
            }
            canCloudTrade &= isFuturesVirtualContract?isFuturesVirtualContractSupportTrade:true;
        }
        return canCloudTrade && isNormalStock();
    }

    /**
     * True only when getStockAttr for the market and code equals STOCK_NORMAL; a null record gives
     * false.
     */
    protected boolean isNormalStock() {
        PbStockRecord pbOptionRecord = mDataManager.getPbOptionRecord();
        if (pbOptionRecord==null)
            return false;
        int streckAttr = PbDataTools.getStockAttr(String.valueOf(mDataManager.getPbOptionRecord().MarketID),mDataManager.getPbOptionRecord().ContractID);
        return streckAttr== PbHQDefine.STOCK_ATTR.STOCK_NORMAL;
    }

    /**
     * Alerts need market support from checkAlertTradeSupport and a normal stock.
     */
    protected boolean isNeedShowAlert() {
        PbStockRecord pbOptionRecord = mDataManager.getPbOptionRecord();
        if (pbOptionRecord==null)
            return false;
        boolean canAlert = false;
        {
            canAlert |= PbGlobalData.getInstance().checkAlertTradeSupport(
                    mDataManager.getPbOptionRecord().MarketID,
                    mDataManager.getPbOptionRecord().GroupFlag);
        }
        return canAlert && isNormalStock();
    }

    /**
     * When alerts are not enabled the register page opens instead. Otherwise the alert settings
     * open for the current market and code.
     */
    protected void onAlertClick() {
        if (!PbYTZUtils.isAlertEnable()){
            PbRegisterManager.getInstance().showRegisterPage();
            return;
        }

        if (mDataManager.getPbOptionRecord()!=null){
            PbYTZUtils.startAlertSettingActivity(getContext(), mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().ContractID);
        }
    }

    /**
     * Line trades are allowed on trend views and on non-biaodi K-line views.
     */
    protected boolean isViewSupportLineTrade(int viewType){
        return PbViewTools.isTrendViewType(viewType) || PbViewTools.isNotBiaodiKLineViewType(viewType);
    }

    /**
     * Checks run in order: the view must allow line trades, a tradeable mapping must exist, and
     * the user must be logged in. When the login check fails, a bind listener enters line-trade
     * mode once binding completes, and the login reply arrives as GO_LINE_TRADE_LOGIN_FROM_DETAIL.
     * Logged-in users continue through PbYTZUtils.onClickLineTrade.
     */
    protected void onLineTradeClick() {
        if (!isViewSupportLineTrade(mViewType)) {
            PbAutoDismissDialog.autoDismiss(getContext(),"请切换到分时或者K线",mHandler);
            return;
        }
        if (mDataManager.getMappedStockForTrade()==null){
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!PbYTZUtils.checkTradeLogin(mActivity, mDataManager.getPbOptionRecord(), PbMarketDetailActivity.GO_LINE_TRADE_LOGIN_FROM_DETAIL)){
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingError(String error, boolean bRegOK) {

                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingComplete() {
                    enterLineTradeMode();
                }
            });
            return;
        }
        PbYTZUtils.onClickLineTrade(()->onLineTradeLoginReady());
    }

    private void onLineTradeLoginReady() {
        enterLineTradeMode();

    }

    /**
     * Builds the window on first use, then opens line-trade mode only when checkInTradeList allows
     * it.
     */
    private void enterLineTradeMode() {
        if (mLineTradeWindow == null) {
            initLineTradeWindow();
        }
        if (!mLineTradeWindow.checkInTradeList()) {
            return;
        }
        setLineTradeMode(true);
    }

    protected void updateUiForQuickTradeClick(boolean isOpen) {
    }

    /**
     * true opens the popup after the register, mapping and login checks; false closes it without
     * any check. When the login check fails this returns, and onActivityResult reopens the popup
     * after a successful login.
     */
    protected void onQuickTradeClick(boolean isOtherClicked) {
        if (isOtherClicked){
            // 注册检测
            boolean needShowRegister = PbRegisterManager.getInstance().needShowRegisterPage(802000);
            if (needShowRegister){
                return;
            }
            if (mDataManager.getMappedStockForTrade()==null){
                Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
                return;
            }
            // 登录检测
            boolean canTrade = PbYTZUtils.checkTradeLogin(mActivity,false,mDataManager.getPbOptionRecord(),PbMarketDetailActivity.GO_QUICK_TRADE_LOGIN_FROM_DETAIL);
            if (!canTrade){
                return;
            }
        }
        showQuickTradePop(isOtherClicked);
        if (mPbQuickTradePopWindow != null) {
            updateUiForQuickTradeClick(isOtherClicked);
        }
    }

    /**
     * Opens the condition page for the mapped record with GO_CONDITION_LOGIN_FROM_DETAIL as the
     * login request code, or shows a toast when there is no mapping.
     */
    protected void onConditionClick() {
        PbStockRecord mappedRecord = mDataManager.getMappedStockForTrade();
        if (mappedRecord !=null){
            PbYTZUtils.onLoginConditionDetail(mActivity,mappedRecord,PbMarketDetailActivity.GO_CONDITION_LOGIN_FROM_DETAIL);
            tradeReturnFlag = true;
        }else {
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After the register check, a mapped record must pass the login check before quickJumpTrade
     * opens trading; without a mapping a toast explains.
     */
    protected void onTradeClick() {
        // 注册检测
        boolean needShowRegister = PbRegisterManager.getInstance().needShowRegisterPage(802000);
        if (needShowRegister){
            return;
        }
        PbStockRecord mappedRecord = mDataManager.getMappedStockForTrade();
        if (mappedRecord !=null){
            // 登录检测: a login reply on 1222 opens the trade page through onActivityResult
            if (!PbYTZUtils.checkTradeLogin(mActivity,false,mappedRecord,1222)){
                return;
            }
            PbQuickTradeManager.getInstance().quickJumpTrade(true,mappedRecord,802301);
            tradeReturnFlag = true;
        }else {
            Toast.makeText(getContext(), "未获取到合约信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads mViewType on every call, so one instance follows view changes without being rebuilt.
     * The biaodi variant overrides only the record and code info.
     */
    class IPKLineDataImpl implements IPKlineData {
        @Override
        public ArrayList<PbKLineRecord> getKLineRecords() {
            return mDataManager.getKLineDataArray(mViewType);
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public int getCycle() {
            return mDataManager.getHQKLineDefineOfViewType(mViewType);
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

        @Override
        public String getDescription() {
            return null;
        }
    }

    /**
     * Trend frame data source and callback listener in one. It reads the data manager live and
     * hands gestures back to this fragment.
     */
    class IPTrendDataImpl implements PbOnCallBackListener, IPTrendData {
        @Override
        public Activity getActivityContext() {
            return mActivity;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return mDataManager.getTrendDataArray();
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return mDataManager.getTrendDaysDataArray();
        }

        @Override
        public boolean isDrawDays() {
            return bDaysDraw;
        }

        @Override
        public String getDescription() {

            return null;
        }

        @Override
        public int getNightMode() {
            return sNightMode;
        }

        @Override
        public void pinchGestureCallBack(boolean keyEvent, boolean isEnter) {
            if (keyEvent) {
                sNightMode = mTrendLineView.getNightMode();
            } else {
                trendDaysChanged = true;
                if (isEnter) {
                    requestPrevTrend();
                    requestPrevBiaoDiTrendIfHave();

                } else {
                    zoomTrend();
                    zoomBiaodiTrendIfHave();
                }
            }
        }

        @Override
        public void callbackDoubleClick() {
            if (drawLineWindow != null && drawLineWindow.isShowed()){
                return;
            }
            switchOrientation();
        }

        @Override
        public void callbackSwitchClick() {
            switchOrientation();
        }
    }

    /**
     * Opening refuses biaodi views and views that are neither trend nor K-line. It builds the
     * window on first use and puts pbLineDraw in edit mode on the current frame. Selection and
     * focus listeners are linked both ways, the show setting is stored, and guide 22 is offered
     * after 300 ms. Closing acts only while the window is showing: it saves the drawings and
     * detaches them.
     */
    public void onDrawLineClick(boolean show){
        if (show){
            if ((!PbViewTools.isTrendViewType(mViewType) && !PbViewTools.isKLineViewType(mViewType))
                    || PbViewTools.isBiaodiViewType(mViewType)){
                PbToastUtils.showToast("请先切换到走势或k线");
                return;
            }
            if (drawLineWindow == null){
                drawLineWindow = mView.findViewById(R.id.ind_detail_draw_line);
                drawLineWindow.setPortrait(isPortrait());
                drawLineWindow.setExitDrawLineClickListener(()->exitDrawLine());
            }

            if (pbLineDraw == null){
                pbLineDraw = new PbLineDrawImpl();
            }
            pbLineDraw.setEditMode(true);
            pbLineDraw.setMagnifierTouchEvent(getMagnifierTouchListener());

            if (PbViewTools.isKLineViewType(mViewType)){
                mKLineView.exitLongPressMode();
                mKLineView.addDrawingView(pbLineDraw);
            }else {
                mTrendLineView.exitLongPressMode();
                mTrendLineView.addDrawingView(pbLineDraw);
            }
            drawLineWindow.setDrawSelectionListener(pbLineDraw.getDrawSelectionListener());
            pbLineDraw.setDrawFocusListener(drawLineWindow.getLineFocusChangeListener());

            setLineShow(true);
            drawLineWindow.showWindow(true);

            updateUiForDrawLineClick(show);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopGuidePopByFunNo(22,"pb_detail_guide_draw_line_more_img");
                }
            },300);

        }else{
                if (drawLineWindow != null && drawLineWindow.isShowed()){
                    if (pbLineDraw == null){
                        pbLineDraw = new PbLineDrawImpl();
                    }
                    pbLineDraw.setEditMode(false);
                    saveDrawLine();
                    if (PbViewTools.isKLineViewType(mViewType)){
                        mKLineView.removeDrawingView(pbLineDraw);
                    }else if (PbViewTools.isTrendViewType(mViewType)){
                        mTrendLineView.removeDrawingView(pbLineDraw);
                    }
                    drawLineWindow.showWindow(false);

                    updateUiForDrawLineClick(show);
                }
        }
    }

    private void exitDrawLine(){
        onDrawLineClick(false);
    }

    /**
     * The bottom menu hides while drawing and returns afterwards. The side panel follows the same
     * state, and in portrait so does the header button.
     */
    protected void updateUiForDrawLineClick(boolean show){
        if (show){
            showBottomLayout(false);
            wuDangInterface.onDrawLineViewShow(show);
        }else {
            showBottomLayout(true);
            wuDangInterface.onDrawLineViewShow(show);
        }
        if (mDetailActivity!=null && isPortrait()){
            mDetailActivity.setDrawingBtn(show);
        }
    }


    /**
     * Stores the draw-line shown state in PREF_KEY_IS_SHAPE_LINE_SHOW.
     */
    public void setLineShow(boolean isShow) {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig","PREF_KEY_IS_SHAPE_LINE_SHOW", isShow);
    }

    protected void onQueryLineTradeOverForBottomBtn(boolean hasLineTrade) {
    }

    @Override
    public View getDrawerMenuView(Activity context){
        return null;
    }

    /**
     * Key under which FragmentState is stored in every bundle this class builds or reads.
     */
    @Override
    public String getBundleKey() {
        return "fragment_state";
    }

    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {

    }

    /**
     * When the drawer closes, the head panel setting, the current chart and the new-feature marks
     * are refreshed, since drawer settings may have changed them.
     */
    @Override
    public void onDrawerClosed() {
        showHeadPankou();
        refreshCurrentView();
        if (mMenuHolder != null){
            mMenuHolder.updateNewFunRemind();
        }
    }

    /**
     * Trend types redraw the trend frame and K-line types the K-line frame; other types redraw
     * nothing.
     */
    private void refreshCurrentView() {
        if (PbViewTools.isKLineViewType(mViewType)){
            refreshKLineView();
        }else if (PbViewTools.isTrendViewType(mViewType)){
            refreshTrendLineView();
        }
    }

    /**
     * Third-party items open a web page. The theme key picks the black or white variant, and the
     * page id selects 900005 or 900004 (the latter with a title); any other id shows a toast.
     * Built-in buttons are matched by label against string resources, so a label that matches none
     * does nothing.
     */
    protected void onBottomMenuClick(PbHqBottomMenuPanel bottomMenuPanel, PbHqBottomBtnData hqBottomBtnData) {
        if (hqBottomBtnData == null || bottomMenuPanel == null){
            return;
        }

        if (hqBottomBtnData instanceof PbThirdMenusData){
            PbThirdMenusData pbThirdMenusData = (PbThirdMenusData) hqBottomBtnData;
            Intent intent = new Intent();

            String keyForThemeWhite = pbThirdMenusData.keyForThemeWhite;
            String keyForThemeBlack = pbThirdMenusData.keyForThemeBlack;
            String currentThemeId = PbThemeManager.getInstance().getCurrentThemeId();
            String currentThemeKey = currentThemeId.equals("Theme_Black")?keyForThemeBlack:keyForThemeWhite;
            intent.putExtra("url",pbThirdMenusData.getAppendUrl(mDataManager.getExtCode(),currentThemeKey,""));
            String pageId = pbThirdMenusData.pageId;
            if (pageId.equals(String.valueOf(900005))){
                PbUIManager.getInstance().execUICommand(new PbUICommand(900005,mActivity,intent,false));
            }else if (pageId.equals(String.valueOf(900004))){
                intent.putExtra("title",pbThirdMenusData.textStr);
                PbUIManager.getInstance().execUICommand(new PbUICommand(900004,mActivity,intent,false));
            }else {
                PbToastUtils.showToast("未知的PageId:"+pageId);
            }
            return;
        }

        Resources resource = getResources();
        if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_condition))){
            onConditionClick();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_line_trade))){
            onLineTradeClick();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_quick_trade))){ // 快速交易
            onQuickTradeClick(true);
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_trade))){ // 交易
            onTradeClick();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_alert))){
            onAlertClick();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_share))){ // 分享
            bottomMenuPanel.onShareClick(getActivity());
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_f10))){ // F10
            showMorePage(2);
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_mingxi))){ // 明细
            showMorePage(0);
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_longhu))){ // 龙虎榜
            openLongHu();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_news))){ // 新闻
            onNewsClick();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_inventory_receipt))){ // 库存
            openInventory();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_fund_flow))){ // 资金流向
            openFundFlow();
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_draw_line))){ // 绘图
            onDrawLineClick(true);
        }else if (hqBottomBtnData.textStr.equals(resource.getString(R.string.hq_detail_self_stock_group))){ // 自选分组
            onSelfStockGroupClick();
        }
    }

    /**
     * Builds a PbCodeInfo from the current record and opens group editing. After a contract change
     * in the groups, the host activity refreshes the self-stock state for the captured record.
     */
    protected void onSelfStockGroupClick() {
        if (mDataManager != null) {
            PbStockRecord stockRecord = mDataManager.getPbOptionRecord();
            final PbStockRecord optionRecord = stockRecord;
            PbCodeInfo item = new PbCodeInfo();

            item.ContractID = stockRecord.ContractID;
            item.MarketID = stockRecord.MarketID;
            item.ExchContractID = stockRecord.ExchContractID;
            item.ContractName = stockRecord.ContractName;
            item.GroupFlag = stockRecord.GroupFlag;
            item.GroupOffset = stockRecord.GroupOffset;

            PbNewSelfUIManager.getInstance().editSelfGroup(mActivity, new PbOnSelfChangeListener() {
                @Override
                public void onSelfGroupChange() {
                }

                @Override
                public void onSelfContractChange() {
                    if (mActivity != null) {
                        ((PbMarketDetailActivity)mActivity).refreshSelf(optionRecord);
                    }
                }
            }, item,1);
        }
    }

    /**
     * Opens the fixed market-hot page through PbConfManager's URL resolution as page 900005.
     */
    private void openFundFlow() {
        Intent intent = new Intent();
        String url = "web1/modules/mrkHot/index.html";
        intent.putExtra("url",PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005,getActivity(),intent,false));
    }

    /**
     * The market in the URL is the trade market mapped from the HQ market and group offset, or the
     * record's MarketCode when that mapping is empty. The product comes from ExchContractID
     * through getStrWithNoLastDigital, and the title from the contract name the same way.
     */
    private void openInventory() {
        Intent intent = new Intent();
        intent.putExtra("title",PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ContractName));
        String tradeMarketFromHQMarket = PbTradeData.GetTradeMarketFromHQMarket(mDataManager.getPbOptionRecord().MarketID, mDataManager.getPbOptionRecord().GroupOffset);
        String url = String.format("web1/modules/dataCenter/index.html?linkEC=%s&linkPD=%s#/Inventory",TextUtils.isEmpty(tradeMarketFromHQMarket)?mDataManager.getPbOptionRecord().MarketCode:tradeMarketFromHQMarket,PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID));
        intent.putExtra("url",PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004,getActivity(),intent,false));
    }

    /**
     * Appends the product from ExchContractID through getStrWithNoLastDigital to the news page
     * path and opens it as page 900005.
     */
    protected void onNewsClick() {
        Intent intent = new Intent();
        String url = "web1/modules/nativeIndNews/index.html#/?productId=";
        url = url + PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID);
        intent.putExtra("url",PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005,getActivity(),intent,false));
    }

    /**
     * Opens the data-center page for the product as page 900004, titled with the contract name
     * without its trailing digits.
     */
    private void openLongHu() {
        Intent intent = new Intent();
        intent.putExtra("title",PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ContractName));
        String url = "web1/modules/dataCenter/index.html?linkPD=";
        url = url + PbDataTools.getStrWithNoLastDigital(mDataManager.getPbOptionRecord().ExchContractID);
        intent.putExtra("url",PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900004,getActivity(),intent,false));
    }

    /**
     * Binds the cycle indicator: its settings entry opens cycle settings for marketId, each check
     * runs onChangeView, and the default type is checked last.
     */
    protected void initTrendKlineRGLayout(String marketId) {
        mTrendKLineRGLayout = mView.findViewById(R.id.pb_hq_detail_kline_trend_indicator);
        mTrendKLineRGLayout.setShowPopSetting(true, ()->startCycleSetting(marketId));
        mTrendKLineRGLayout.setDataByType(marketId);
        mTrendKLineRGLayout.setOnCheckedChangeListener(viewType -> onIndicatorChecked(viewType));
        setHqIndicatorDefaultChecked();
    }

    /**
     * Started with GO_CYCLE_SETTING so the host activity can react to the result.
     */
    private void startCycleSetting(String marketId) {
        PbQhCycleSettingActivity.startActForResult(mActivity, marketId, PbMarketDetailActivity.GO_CYCLE_SETTING);
    }

    private void onIndicatorChecked(int viewType) {
        onChangeView(viewType);
    }

    IPMagnifierTouchEvent magnifierTouchEvent;

    /**
     * In portrait one popup is built, filling the space from below the status bar to the chart
     * top; a chart top of 300 with a 60 px status bar gives 240 px. It is not built while the
     * chart has no height. In landscape a 200 dp square is added to the current frame; when the
     * magnifier sat in the other frame it is removed there and a new one is created.
     */
    protected void createMagnifierViewIfNull() {
        if (isPortrait()) {
            if (mActivity == null) {
                return;
            }
            if (magnifierView!=null)
                return;

            Rect viewRect = new Rect();
            if (PbViewTools.isTrendViewType(mViewType)) {
                if (mTrendLineView == null) {
                    return;
                }

                mTrendLineView.getGlobalVisibleRect(viewRect);
            }
            if (PbViewTools.isKLineViewType(mViewType)) {
                if (mKLineView == null) {
                    return;
                }
                mKLineView.getGlobalVisibleRect(viewRect);
            }
            if (viewRect.height()==0)
                return;
            if (magnifierPopWindow == null) {
                int top = viewRect.top;
                int statusBarHeight = SizeUtils.getStatusBarHeight(mActivity);
                int offsetH = top - statusBarHeight;
                magnifierView = new PbFFMagnifierFrame(mActivity, true);
                int w = PbViewTools.getScreenSize(mActivity).widthPixels;
                ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, offsetH);
                magnifierView.setLayoutParams(frameParams);
                magnifierPopWindow = new PopupWindow(mActivity);
                magnifierPopWindow.setWidth(w);
                magnifierPopWindow.setHeight(offsetH);
                magnifierPopWindow.setContentView(magnifierView);
                ColorDrawable colorDrawable = new ColorDrawable(-1);
                magnifierPopWindow.setBackgroundDrawable(colorDrawable);
                magnifierPopWindow.setOutsideTouchable(false);
                magnifierPopWindow.setFocusable(false);
                magnifierPopWindow.setElevation(PbViewTools.dip2px(mActivity,8));
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRect(0,0,w,offsetH);
                    }
                };
                magnifierView.setOutlineProvider(viewOutlineProvider);
            }
        } else {
            if (PbViewTools.isTrendViewType(mViewType)) {
                if (mTrendLineView == null) {
                    return;
                }
                if (magnifierView == null || mTrendLineView.indexOfChild(magnifierView) == -1){
                    if (mKLineView!=null && mKLineView.indexOfChild(magnifierView) != -1){
                        mKLineView.removeView(magnifierView);
                    }
                    magnifierView = new PbFFMagnifierFrame(mActivity, false);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PbViewTools.dip2px(getContext(), 200), PbViewTools.dip2px(getContext(), 200));
                    magnifierView.setLayoutParams(params);
                    mTrendLineView.addView(magnifierView);
                }
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                if (mKLineView == null) {
                    return;
                }
                if (magnifierView == null || mKLineView.indexOfChild(magnifierView) == -1){
                    if (mTrendLineView!=null && mTrendLineView.indexOfChild(magnifierView) != -1){
                        mTrendLineView.removeView(magnifierView);
                    }
                    magnifierView = new PbFFMagnifierFrame(mActivity, false);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(PbViewTools.dip2px(getContext(), 200), PbViewTools.dip2px(getContext(), 200));
                    magnifierView.setLayoutParams(params);
                    mKLineView.addView(magnifierView);
                }
            }
        }

    }


    /**
     * Built once and shared by both frames and the drawing layer. Entering magnify mode creates
     * the view if needed and hands it the source view and drawing lines; K-line views start
     * magnifying at the touch point at once. Quitting clears the lines and hides it.
     */
    protected IPMagnifierTouchEvent getMagnifierTouchListener() {
        if (magnifierTouchEvent == null) {
            magnifierTouchEvent = new IPMagnifierTouchEvent() {

                @Override
                public void intoMagnifyMode(PointF point,PbFFView sourceView) {
                    createMagnifierViewIfNull();
                    if (magnifierView != null){
                        magnifierView.setSourceView(sourceView,mViewType);
                        magnifierView.setDrawLineItems(pbLineDraw.getMagnifierLines(),  mViewType);
                    }

                    if (PbViewTools.isKLineViewType(mViewType)) {
                        magnifying(point);
                    }
                }

                @Override
                public void magnifying(PointF point) {
                    if (magnifierView != null){
                        magnifierView.updateTouch(point,mViewType);
                        showMagnifier(true);
                    }
                }

                @Override
                public void quitMagnifyMode(PointF point) {
                    if (magnifierView != null){
                        magnifierView.setDrawLineItems(null,mViewType);
                        showMagnifier(false);
                    }
                }

            };
        }
        return magnifierTouchEvent;
    }

    /**
     * Biaodi view types read the biaodi record through a separate instance; every other type uses
     * the normal one.
     */
    protected IPKlineData getKlineDataByViewType(int viewType){
        if (PbViewTools.isBiaodiViewType(viewType)) {
            return getBiaodiKLineDataImpl();
        } else {
            return getKLineDataImpl();
        }
    }

    /**
     * Built once. Code info comes from the biaodi record itself and is null without one.
     */
    private IPKlineData getBiaodiKLineDataImpl() {
        if (ipBiaodiKlineData == null){
            // 标的K线数据
            ipBiaodiKlineData = new IPKLineDataImpl() {
                @Override
                public PbStockRecord getStockRecord() {
                    return mDataManager.getBiaoDiStockRecord();
                }

                @Override
                public PbCodeInfo getCodeInfo() {
                    PbStockRecord stockRecord = getStockRecord();
                    if (stockRecord != null) {
                        return stockRecord.getCodeInfo();
                    }
                    return null;
                }
            };
        }
        return ipBiaodiKlineData;
    }


    private IPKlineData getKLineDataImpl() {
        if (ipKlineData == null) {
            ipKlineData = new IPKLineDataImpl();
        }
        return ipKlineData;
    }
    IPTrendData getTrendDataImpl() {
        if (ipTrendData == null) {
            ipTrendData = new IPTrendDataImpl();
        }
        return ipTrendData;
    }

    /**
     * 标的走势数据实现类
     */
    class IPBiaodiTrendDataImpl implements IPTrendData {

        @Override
        public Activity getActivityContext() {
            return mActivity;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getBiaoDiStockRecord();
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return mDataManager.getBiaodiTrendArray();
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return mDataManager.getBiaodiTrendDaysArray();
        }

        @Override
        public boolean isDrawDays() {
            return bDaysDraw;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            if (getStockRecord() != null) {
                return getStockRecord().getCodeInfo();
            }
            return null;
        }

    }

    /**
     * Built once; reads the biaodi record and arrays from the data manager on every call.
     */
    IPTrendData getBiaodiTrendDataImpl() {
        if (ipBiaodi == null) {
            ipBiaodi = new IPBiaodiTrendDataImpl();
        }
        return ipBiaodi;
    }

    /**
     * Feeds the history-trend view. trendRecords is replaced wholesale on each reply, and
     * requestTrendOfSomeday shows loading while the data manager fetches that day.
     */
    class IPHistoryTrendRequestImpl implements IPTrendData, PbFFTrendHistory.HistoryRequest {
        ArrayList<PbTrendRecord> trendRecords = new ArrayList<>();

        public void updateHistoryTrendData(ArrayList<PbTrendRecord> trend) {
            trendRecords = trend;
            if (historyTrendView != null) {
                historyTrendView.updateHistoryView();
            }
        }

        @Override
        public void requestTrendOfSomeday(int day) {
            mDataManager.requestTrendLineHistory(day, mViewType);
            if (historyTrendView != null) {
                historyTrendView.startLoading();
            }
        }

        @Override
        public Activity getActivityContext() {
            return mActivity;
        }

        @Override
        public PbStockRecord getStockRecord() {
            return mDataManager.getPbOptionRecord();
        }

        @Override
        public ArrayList<PbTrendRecord> getTrendData() {
            return trendRecords;
        }

        @Override
        public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
            return null;
        }

        @Override
        public boolean isDrawDays() {
            return false;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public PbCodeInfo getCodeInfo() {
            return mDataManager.getCodeInfoForTrade();
        }

    }

    IPTrendData getHistoryTrendRequestImpl() {
        if (ipHistoryTrendRequest == null) {
            ipHistoryTrendRequest = new IPHistoryTrendRequestImpl();
        }
        return ipHistoryTrendRequest;
    }

    /**
     * Keeps link navigation in the same WebView by loading the URL itself and returning true.
     */
    protected class WebViewCliented extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * HQ callbacks do nothing after onDestroyView. Otherwise the work is posted to mHandler and
     * runs on its thread after this callback returns.
     */
    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos, int reqNo) {
        if (mDataManager ==null || mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            handleTrendDataResult(mReqPbCodeInfos);
        });

    }

    /**
     * Ignores replies for other contracts. In a trend view, when a multi-day load finishes, the
     * day count is saved and a toast appears the first time 5 days are reached, using prevDrawDays
     * taken before saving; days are then matched and the frame redrawn. In a K-line view the reply
     * fills the visible history view. Biaodi replies count only in view 1000.
     */
    private void handleTrendDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos) {
        if (mDataManager.isCurrentContract(mReqPbCodeInfos)) {
            if (PbViewTools.isTrendViewType(mViewType)) {
                if (mDataManager.onTrendReturn()) {
                    if (mDataManager.isMoreTrendRequest) {
                        boolean finished = mDataManager.onTrendDaysReturn();
                        if (finished) {
                            int prevDrawDays = mDrawDays;
                            saveTrendDays(mDataManager.getTrendDays());
                            if (mDataManager.getTrendDays() >= 5 && prevDrawDays != 5) {
                                Toast.makeText(mActivity, "已加载全部", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    restoreTrendDrawDays();
                    refreshTrendLineView();
                }
            } else if (PbViewTools.isKLineViewType(mViewType)) {
                if (historyTrendView != null && historyTrendView.getVisibility() == View.VISIBLE) {
                    ArrayList<PbTrendRecord> trend = mDataManager.onTrendHistoryReturn();
                    ipHistoryTrendRequest.updateHistoryTrendData(trend);
                }
            }
        } else if (mDataManager.isCurrentBiaodiContract(mReqPbCodeInfos)) {
            if (mViewType == 1000) {
                if (mDataManager.onStockTrendReturn()) {
                    if (mDataManager.isMoreBiaodiTrendRequest) {
                        mDataManager.onBiaoDiTrendDaysReturn();
                    }
                    restoreBiaodiTrendDays();
                    refreshTrendLineView();
                }
            }
        }
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos, int reqNo) {
        if (mDataManager ==null || mHandler == null) {
            return;
        }
        mHandler.post(() -> {
            handleKLineDataResult(mReqPbCodeInfos);
        });
    }

    /**
     * Compares bar counts before and after the reply. Going from 200 to 350 bars calls
     * updateMoreHistoryKLine(150) so the visible bars stay in place; a first load from 0 or an
     * unchanged count just redraws. Strategy signals are requested again whenever the count
     * changed, for non-biaodi views only.
     */
    private void handleKLineDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos) {
        if (mDataManager.isCurrentContract(mReqPbCodeInfos) && PbViewTools.isNotBiaodiKLineViewType(mViewType)) {
            PbLog.d("HQREFRESH", "onHQKLineDataResult.  isCurrentContract");
            int djz1 = mDataManager.getCurrentKLineNum(mViewType);
            if (mDataManager.onKLineReturn(mViewType)) {
                int djz2 = mDataManager.getCurrentKLineNum(mViewType);
                if (djz2 - djz1 > 0 && djz1!=0) {
                    updateMoreHistoryKLine(djz2 - djz1);
                } else {
                    refreshKLineView();
                }
                if (djz2 != djz1){
                    requestStrategy(mViewType);
                }
            }
        } else if (mDataManager.isCurrentBiaodiContract(mReqPbCodeInfos)
                && PbViewTools.isBiaodiViewType(mViewType)) {
            PbLog.d("HQREFRESH", "onHQKLineDataResult.  isCurrentBiaodiContract");
            int djz1 = mDataManager.getCurrentKLineNum(mViewType);
            if (mDataManager.onBiaoDiKLineReturn(mViewType)) {
                int djz2 = mDataManager.getCurrentKLineNum(mViewType);
                if (djz2 - djz1 > 0 && djz1!=0) {
                    updateMoreHistoryKLine(djz2 - djz1);
                } else {
                    refreshKLineView();
                }
            }
        }
    }

    /**
     * The contract list is notified in landscape straight away, while the rest of the push waits
     * for mHandler.
     */
    @Override
    public void onHQQuotationPushResult(ArrayList<PbCodeInfo> mPbRecords, int moduleId, int reservId,
            int size, JSONObject data) {
        if (mDataManager ==null || mHandler == null) {
            return;
        }
        mHandler.post(() -> handleQuotationPush(mPbRecords, moduleId));
        if (!isPortrait()){
            notifyContractListView(mPbRecords, false);
        }
    }

    /**
     * A current-contract push that changes the record refreshes the header, the trade windows, the
     * side-panel prices and, for VIEW_PANKOU, the order panel. A biaodi push re-enters the trend
     * or K-line result callbacks, which post again, and view 1001 also refreshes the gain-loss
     * view.
     */
    private void handleQuotationPush(ArrayList<PbCodeInfo> mReqPbCodeInfos, int moduleId) {
        if (mDataManager.isCurrentContract(mReqPbCodeInfos)) {
            PbLog.d("HQREFRESH", "onHQQuotationPushResult.  isCurrentContract");

            if (mDataManager.updateStockWhenPush()) {
                setFragmentData();
                notifyHQPush();

                refreshWuDangPrices();
                if (mViewBottomType == VIEW_PANKOU) {
                    refreshPanKou();
                }

            }

        }
        if (mDataManager.isCurrentBiaodiContract(mReqPbCodeInfos)) {
            PbLog.d("HQREFRESH", "onHQQuotationPushResult. isCurrentBiaodiContract");
            if (mDataManager.updateBiaoDiStockWhenPush()) {
                if (PbViewTools.isTrendViewType(mViewType)) {
                    onHQTrendDataResult(mReqPbCodeInfos, moduleId);
                } else if (PbViewTools.isBiaodiViewType(mViewType)) {
                    onHQKLineDataResult(mReqPbCodeInfos, moduleId);
                }
                setFragmentData();
                if (mViewType == 1001){
                    refreshGainLossView();
                }
                if (mViewBottomType == VIEW_PANKOU) {
                    refreshPanKou();
                }
            }
        }

        refreshOtherHQQuotationPush(mReqPbCodeInfos);
    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos, int reqNo) {
        if (mDataManager ==null || mHandler == null) {
            return;
        }
        mHandler.post(() -> handleDetailDataResult(mReqPbCodeInfos));
    }

    /**
     * Deal detail counts only for the current contract and when onDealDataReturn accepts it; the
     * deal rows are then rebuilt and the side panel refreshed.
     */
    private void handleDetailDataResult(ArrayList<PbCodeInfo> mReqPbCodeInfos) {
        if (mDataManager.isCurrentContract(mReqPbCodeInfos) && mDataManager.onDealDataReturn()) {
            PbLog.d("HQDETAIL","on hq detail return");
            mDataManager.updateCJDataArray();
            updateDetailView(false);
        }
    }

    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack,
            int size, JSONObject jData) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> handleHQDataAllReturn(functionNo, reqNo));
    }

    /**
     * Function 17 resets market state. Function 103 refreshes the main-contract mapping and
     * redraws the current chart.
     */
    private void handleHQDataAllReturn(int funcId, int reqID) {
        if (funcId == 17) {
            clearMarketStatus();
        }
        if (funcId == 103) {
            PbLog.d("QuickTrade", "onHQDataAllReturn. reqNO:" + reqID + " funcNO:" + funcId);
            updateMainContractView();
            refreshCurrentView();

        }
    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jData) {
        if (mHandler == null) {
            return;
        }
        if (functionNo == 17) {
            mHandler.post(() -> onMarketStatusPush());
        } else if (functionNo == 268435457 && PbViewTools.isMinKLineType(mViewType)) {
            if (mDataManager == null){
                return;
            }
            int defKLineType = mDataManager.getHQKLineDefineOfViewType(mViewType);
            JSONArray jDatas = (JSONArray) jData.get("Data");
            if (jDatas != null && jDatas.size() > 0) {
                JSONObject jItemData = (JSONObject) jDatas.get(0);
                if (jItemData != null) {
                    int hqMarketId = PbSTD.StringToInt(jItemData.getAsString("market"));
                    String code = jItemData.getAsString("code");
                    int countdown = PbSTD.StringToInt(jItemData.getAsString("countdown"));
                    int cycle = PbSTD.StringToInt(jItemData.getAsString("type"));
                    boolean isSameStock = mDataManager.isCurrentContract((short) hqMarketId, code);
                    if (isSameStock && cycle == defKLineType) {
                        mHandler.post(() -> showCountdown(countdown, cycle));
                    }
                }
            }
        }
    }

    /**
     * Resets market data, then asks the activity to refresh its contract list for the status
     * change.
     */
    private void onMarketStatusPush() {
        clearMarketStatus();
        notifyContractListView(null,true);
    }

    /**
     * Formats the countdown for the cycle with PbCountdownUtil and shows it on the K-line frame.
     */
    private void showCountdown(int countdown, int cycle) {
        mKLineView.showCountdown(PbCountdownUtil.getCountDownString(countdown, cycle));
    }

    /**
     * Runs the activity update on mHandler, so nothing happens after onDestroyView has nulled the
     * handler.
     */
    protected void notifyContractListView(ArrayList<PbCodeInfo> codeInfos,boolean isMarketStatus) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(() -> notifyActivityContractList(codeInfos, isMarketStatus));
    }

    private void notifyActivityContractList(ArrayList<PbCodeInfo> codeInfos, boolean isMarketStatus) {
        if (mDetailActivity != null) {
            mDetailActivity.notifyContractListView(codeInfos,isMarketStatus);
        }
    }

    /**
     * Resets the data manager and the trend cache, then re-requests everything through updateView
     * and refreshes the side panel.
     */
    protected void clearMarketStatus(){
        if (mDataManager != null){
            mDataManager.resetData();
        }
        if (mTrendLineView != null){
            mTrendLineView.clearTrendCache();
        }
        updateView();
        refreshWuDangView(true);
    }

    /**
     * Passes the list, position and style straight to the data manager for a contract-list
     * subscription.
     */
    public void hqListSubscribe(ArrayList<PbNameTableItem> items, int position, int styleType){
        mDataManager.hqListSubscribe(items,position,styleType);
    }

    public void hqSingleSubscribe(){
        mDataManager.hqSingleSubscribe(false);
    }

}
