/*
 * Shows a four-tab screen driven by mViewType (0–3), with a header for the current biaodi above a
 * ViewFlipper that holds one tab view at a time. Each tab view is created the first time its tab
 * is chosen and is reused afterwards. A single PbHqQiQuanDataManager owns the list data, the
 * current biaodi and its quote record, and the tab views read that data back through the
 * IPQiQuanData getters. Quote pushes, hot-list results and biaodi selections reload or refresh the
 * data manager first, then redraw the header and only the active tab. Trade replies reach
 * mHandler, which shows dialogs or toasts and hands successful entrust numbers to the auto-cancel
 * queue. addChildView must run first, since it creates rootView and dataManager, which most other
 * methods use without a null check.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorData;
import com.galrero.pbmobile.customui.hqdetail.PbHqIndicatorLayout;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Besides being the quote page, the fragment is the click listener for the header, the scroll
 * listener that is forwarded to the hot tab, the IPQiQuanData source passed to every tab view, and
 * the receiver of the startup all-data callback.
 */
public class PbNewQiQuanFragment extends PbHQBaseFragment implements View.OnClickListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbObserverCHScrollView.ScrollViewListener, IPQiQuanData, PbAutoRefreshHqWithNetworkInter
{
    private final static String LOG_TAG = "PbNewQiQuanFragment";

    /**
     * Inflated once in addChildView. Every header and flipper view is looked up inside it, so
     * initHeaderViews must run after the inflate.
     */
    private View rootView;

    protected PbHqIndicatorLayout mRGLayout;
    protected ViewFlipper mFlipper; //容纳具体内容视图的flipper
    protected FrameLayout mDrawFrameLayout;

    protected PbNewQiQuanSingleView mQiQuanSingleTUpView;
    protected PbNewQiQuanSingleView mQiQuanSingleTDownView;
    protected PbNewQiQuanTView mQiQuanTView;
    protected PbNewQiQuanReChaoView mQiQuanReChaoView;

    /////////////////////////////// top标的部分 /////////////////////////////////////////
    private RelativeLayout biaoDiLayout; //标的popWindow区域
    private TextView biaoDiTextView; //标的名称
    private TextView daysToExpiryView; //--天到期
    private RelativeLayout trendLayout; //查看走势图
    private TextView nowPriceView; //当前价
    private TextView detailChangeView; //详情涨跌
    private TextView upperView; //上方
    private TextView lowerView; //下方
    private TextView volumeView; //成交量
    private TextView openInterestView; //持仓量
    private Drawable selectBiaoDiIcon; //点击标的选股的徽标

    /**
     * Read once in addChildView. Only the height is used, halved, as the height of the biaodi
     * select window.
     */
    private DisplayMetrics screenMetrics;
    private int screenHeight;

    /**
     * Created lazily on the first showPopWindow call and kept for reuse. The back-key listener in
     * onResume dismisses it while it is showing.
     */
    PbQiQuanBiaoDiSelectWindow biaoDiSelectWindow;
    ////////////////////////////////////////////////////////////////////////////
    protected int mViewType = 0;

    /**
     * Created in addChildView before the first tab is shown. It is shared by every tab through the
     * IPQiQuanData getters and holds the current biaodi, the per-tab lists and the title settings.
     */
    private PbHqQiQuanDataManager dataManager;

    /**
     * Handles pushes that carry no code list. It reloads the biaodi record from the
     * PbHQDataManager cache, then asks only the active tab to redraw from its existing data,
     * passing a null list and true. Tab 3 does this through updateHotStockList instead of
     * updateHQPushData.
     */
    @Override
    protected void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jsonMyData) {
        // Only pushes tagged with functionNo 17 are handled here; every other functionNo is ignored.
        if (functionNo == 17 && dataManager != null) {
            //标的
            PbStockRecord stockRecord = new PbStockRecord();
            // getHQData fills the fresh record and returns whether it succeeded. The record is
            // stored and the header redrawn only on success, so a failed lookup leaves the last
            // shown quote in place.
            if (dataManager.getCurrentBiaodiData() != null) {
                if (PbHQDataManager.getInstance().getHQData(stockRecord, dataManager.getCurrentBiaodiData().MarketID, dataManager.getCurrentBiaodiData().ContractID, 0)) {
                    dataManager.setBiaoDiStockRecord(stockRecord);
                    updateQuoteViews(dataManager.getCurrentBiaodiData());
                }
            }

            // Only the visible tab is redrawn. Hidden tabs catch up when onChangeView switches to
            // them, because changeView always ends with updateCurrentView.
            switch (mViewType) {
                case 0:
                    if (mQiQuanSingleTUpView != null) {
                        mQiQuanSingleTUpView.updateHQPushData(null, true);
                    }
                    break;
                case 1:
                    if (mQiQuanSingleTDownView != null) {
                        mQiQuanSingleTDownView.updateHQPushData(null, true);
                    }
                    break;
                case 2:
                    if (mQiQuanTView != null) {
                        mQiQuanTView.updateHQPushData(null, true);
                    }
                    break;
                case 3:
                    if (mQiQuanReChaoView != null) {
                        mQiQuanReChaoView.updateHotStockList(null, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onHQDetailDataResult(ArrayList<PbCodeInfo> codeInfo, int reqNo) {

    }

    /**
     * Handles pushes that carry a code list. The header is refreshed only when the list contains
     * the current biaodi contract. The active tab is then updated either incrementally with hqList
     * or, when its rows changed, with a full updateData.
     */
    @Override
    protected void onHQQuotationPushResult(ArrayList<PbCodeInfo> hqList, int moduleId, int reservId, int size, JSONObject jsonMyData) {
        if (hqList == null) {
            return;
        }

        // Either guard drops the push silently. No data is stored for a later replay.
        if (dataManager == null || mHandler == null) {
            return;
        }

        if (dataManager.isCurrentBiaodiContract(hqList)) {
            //标的合约数据刷新
            PbStockRecord stockRecord = new PbStockRecord();
            if (dataManager.getCurrentBiaodiData() != null) {
                //更新标的行情
                if (PbHQDataManager.getInstance().getHQData(stockRecord, dataManager.getCurrentBiaodiData().MarketID, dataManager.getCurrentBiaodiData().ContractID, 0)) {
                    dataManager.setBiaoDiStockRecord(stockRecord);
                    updateQuoteViews(dataManager.getCurrentBiaodiData());
                }
            }
        }

        // The hot tab takes the raw pushed list directly and never goes through refreshListData.
        if (this.mViewType == 3) {
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.updateHotStockList(hqList, false);
            }
        } else {
            // refreshListData returns true when the list for this tab must be rebuilt. Example: on
            // tab 2 a true result calls mQiQuanTView.updateData(false), while a false result calls
            // updateHQPushData(hqList, false) so only the pushed rows change.
            boolean needAddDataAndAdjust = dataManager.refreshListData(mViewType);
            switch (this.mViewType) {
                case 0:
                    if (needAddDataAndAdjust) {
                        if (mQiQuanSingleTUpView != null) {
                            mQiQuanSingleTUpView.updateData();
                        }
                    } else {
                        if (mQiQuanSingleTUpView != null) {
                            mQiQuanSingleTUpView.updateHQPushData(hqList, false);
                        }
                    }
                    break;
                case 1:
                    if (needAddDataAndAdjust) {
                        if (mQiQuanSingleTDownView != null) {
                            mQiQuanSingleTDownView.updateData();
                        }
                    } else {
                        if (mQiQuanSingleTDownView != null) {
                            mQiQuanSingleTDownView.updateHQPushData(hqList, false);
                        }
                    }
                    break;
                case 2:
                    if (needAddDataAndAdjust) {
                        if (mQiQuanTView != null) {
                            mQiQuanTView.updateData(false);
                        }
                    } else {
                        if (mQiQuanTView != null) {
                            mQiQuanTView.updateHQPushData(hqList, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfo, int reqNo) {
    }

    @Override
    protected void onHQKLineDataResult(ArrayList<PbCodeInfo> codeInfo, int reqNo) {
    }

    /**
     * Rebuilds mHotHeYueList from scratch, with one record per returned code and in the same
     * order, looked up with that code's GroupFlag. The getHQData result is not checked, so the
     * list always has codeInfo.size() entries. A null codeInfo leaves it empty. The sort list is
     * redrawn and the push resubscribed only while tab 3 is active.
     */
    @Override
    protected void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeInfo, int reqNo) {
        dataManager.mHotHeYueList.clear();
        if (codeInfo != null) {
            for (int i = 0; i < codeInfo.size(); i++) {
                PbStockRecord stockRecord = new PbStockRecord();
                PbHQDataManager.getInstance().getHQData(stockRecord, codeInfo.get(i).MarketID, codeInfo.get(i).ContractID, codeInfo.get(i).GroupFlag);
                dataManager.mHotHeYueList.add(stockRecord);
            }
        }
        if (this.mViewType == 3) {
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.refreshHotSortList();
            }
            dataManager.requestHQPushData(this.mViewType);
        }


    }

    /**
     * Each returned packet makes PbStartupDataQuery check again whether all startup quote data has
     * arrived. The fragment passes itself as the AllHQQueryReturnInterface to be told when it has.
     */
    @Override
    protected void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject jsonData) {
        PbStartupDataQuery.getInstance().checkHQDataReturn(this);
    }

    /**
     * Resubscribes pushes for the active tab only, via the data manager.
     */
    @Override
    public void requestHqPush() {
        dataManager.requestHQPushData(mViewType);
    }

    @Override
    protected void refreshSelfGroupChange() {

    }

    /**
     * Only the hot tab redraws on a self-contract change, and only while it is the active tab.
     */
    @Override
    protected void refreshSelfContractChange() {
        if (mQiQuanReChaoView != null && mViewType == 3) {
            mQiQuanReChaoView.selfColorSingleLineRefresh();
        }
    }

    /**
     * The order matters. Views are inflated and looked up before anything uses them, dataManager
     * is created and loaded before onChangeView (changeView calls reloadListData and
     * requestHQPushData on it), and rootView is attached before the first tab is placed in the
     * flipper.
     */
    @Override
    public void addChildView() {
        rootView = View.inflate(mActivity, R.layout.pb_hq_new_qiquan_frag, null);

        screenMetrics = PbViewTools.getScreenSize(mActivity);
        screenHeight = screenMetrics.heightPixels;

        // mPagerId is later passed as both owner and receiver to the auto-cancel manager when an
        // entrust reply succeeds.
        mPagerId = 801310;
        // mHandler is a field initializer, so it is already non-null here. The base class gets
        // this fragment's handler.
        mBaseHandler = mHandler;
        initHeaderViews();

        dataManager = new PbHqQiQuanDataManager();
        // The first load sorts ascending (true), matching the default reloadListData uses when a
        // tab view does not exist yet.
        dataManager.loadListData(true);//初始化期权list表数据

        // Takes effect only if setFromMyHQ was called before addChildView.
        if (fromMyHq) {
            incl_head_titlebar.setVisibility(View.GONE);
        }
        mflContent.addView(rootView);

        // exec is true because mViewType already equals the requested type. Without forcing it,
        // onChangeView would skip the switch and the flipper would stay empty.
        onChangeView(mViewType, true);

        //根据标的所属的期权类型设置交易登录类型
        if (dataManager.getCurrentBiaodiInfo() != null) {
            // The checks run in order and the first match wins. isStockQiQuan sets "6", and either
            // of the other two sets "8". When none matches, or no biaodi info exists, the login
            // type is left unchanged.
            if (PbDataTools.isStockQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId)) {
                PbJYDataManager.getInstance().setGotoLoginType("6");
            } else if (PbDataTools.isStockQHQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId, 0)) {
                PbJYDataManager.getInstance().setGotoLoginType("8");
            } else if (PbDataTools.isStockGZQiQuan(dataManager.getCurrentBiaodiInfo().optionmarketId, 0)) {
                PbJYDataManager.getInstance().setGotoLoginType("8");
            }
        }
    }

    /**
     * The root view is made focusable in touch mode and given focus because a View's OnKeyListener
     * only receives key events while that view has focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is examined. Back is consumed only when it closes a showing
                // select window. Every other key, and back with no window showing, returns false
                // so normal handling continues.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (biaoDiSelectWindow != null && biaoDiSelectWindow.isShowing()) {
                                biaoDiSelectWindow.dismiss();
                                return true;
                            }
                            break;
                        default:
                            return false;
                    }
                }
                return false;
            }
        });

        refreshOnShow();
    }

    /**
     * Fully redraws the active tab from the data manager. The T tab passes true here, while the
     * push path in onHQQuotationPushResult passes false.
     */
    private void updateCurrentView() {
        if (mViewType == 1) {
            if (mQiQuanSingleTDownView != null) {
                mQiQuanSingleTDownView.updateData();
            }
        } else if (mViewType == 0) {
            if (mQiQuanSingleTUpView != null) {
                mQiQuanSingleTUpView.updateData();
            }
        } else if (this.mViewType == 2) {
            if (mQiQuanTView != null) {
                mQiQuanTView.updateData(true);
            }
        } else if (this.mViewType == 3) {
            if (mQiQuanReChaoView != null) {
                mQiQuanReChaoView.updateData();
            }
        }
    }

    /**
     * The current sort direction is taken from the active tab view so that a reload keeps the
     * user's order. Example: on tab 1 with mQiQuanSingleTDownView sorted descending,
     * loadListData(false) is called. A tab view that does not exist yet defaults to ascending
     * (true). Tab 3 rebuilds the hot list instead.
     */
    private void reloadListData() {
        if (mViewType == 0) {
            boolean leftTitleSort = mQiQuanSingleTUpView != null ? mQiQuanSingleTUpView.getCurrentLeftTitleAscendOrder() : true;
            dataManager.loadListData(leftTitleSort);
        } else if (mViewType == 1) {
            boolean leftTitleSort = mQiQuanSingleTDownView != null ? mQiQuanSingleTDownView.getCurrentLeftTitleAscendOrder() : true;
            dataManager.loadListData(leftTitleSort);
        } else if (mViewType == 2) {
            boolean leftTitleSort = mQiQuanTView != null ? mQiQuanTView.getCurrentLeftTitleAscendOrder() : true;
            dataManager.loadListData(leftTitleSort);
        } else if (mViewType == 3) {
            dataManager.initHotOptionList();
        }
    }

    /**
     * 更改视图切换，并处理数据显示
     *
     * @param targetViewType 目标视图类型
     * @param view           目标内容，如跟踪合约视图，热门合约视图等
     */
    private void changeView(int targetViewType, View view) {
        PbLog.d(LOG_TAG, "changeView to targetViewType=" + targetViewType);
        //处理内容区域
        showInFlipper(view);

        // mViewType must be updated before the calls below, since they branch on it to pick
        // which tab to load, subscribe and redraw.
        this.mViewType = targetViewType;
        // Load, subscribe, then redraw. The redraw in updateCurrentView reads whatever
        // reloadListData just produced.
        reloadListData();
        dataManager.requestHQPushData(this.mViewType);
        updateCurrentView();
    }

    //在flipper中显示目标内容，如跟踪合约视图，热门合约视图等
    private void showInFlipper(View view) {
        // The flipper holds exactly one child at a time. A null view or a missing flipper makes
        // this a no-op.
        if (view == null || mFlipper == null) {
            return;
        }
        mFlipper.removeAllViews();
        // The view is detached from any previous parent because ViewGroup.addView throws
        // IllegalStateException for a child that already has a parent.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mFlipper.addView(view);
    }

    private long lastClickTime = 0;

    /**
     * Returns true when fewer than demand milliseconds have passed since the last accepted click.
     * Only accepted clicks move lastClickTime. Example: with demand 500 and last 1000, a click at
     * 1300 returns true and keeps 1000, and a click at 1600 returns false and stores 1600.
     */
    private boolean isClickTooFrequent(long demand) {
        if ((System.currentTimeMillis() - lastClickTime) < demand) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    private void initHeaderViews() {
        //标的区域
        biaoDiLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_biaodi);
        // The biaodi area and the trend area both route to onClick, which tells them apart by view
        // id.
        biaoDiLayout.setOnClickListener(this);
        biaoDiTextView = (TextView) rootView.findViewById(R.id.tv_biaodi);
        //到期天数
        daysToExpiryView = (TextView) rootView.findViewById(R.id.tv_daiqiri);
        //查看走势图
        trendLayout = (RelativeLayout) rootView.findViewById(R.id.rlayout_kanzoushi);
        trendLayout.setOnClickListener(this);
        //当前价
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_now_price);
        //详情涨跌
        detailChangeView = (TextView) rootView.findViewById(R.id.tv_detail_zd);
        //上方
        upperView = (TextView) rootView.findViewById(R.id.tv_upper);
        //下方
        lowerView = (TextView) rootView.findViewById(R.id.tv_lower);
        //成交量
        volumeView = (TextView) rootView.findViewById(R.id.tv_cjl);
        //持仓量
        openInterestView = (TextView) rootView.findViewById(R.id.tv_ccl);

        //内容显示区域
        this.mDrawFrameLayout = (FrameLayout) rootView.findViewById(R.id.pb_framelayout_qiquan);
        mDrawFrameLayout.setClickable(true);
        mDrawFrameLayout.setFocusable(true);
        //内容信息区域
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.pb_qiquan_flipper);

        selectBiaoDiIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_qiquan_select_biaodi");
        // ImageSpan draws the drawable within its bounds, so the intrinsic size must be set or the
        // icon would not appear. onThemeChanged repeats this for the re-themed drawable.
        selectBiaoDiIcon.setBounds(0, 0, selectBiaoDiIcon.getIntrinsicWidth(), selectBiaoDiIcon.getIntrinsicHeight());

        initIndicator();
        updatePublicHeaderLeftTV("筛选", false);
    }

    /////////按钮导航部分///////////
    private void initIndicator() {
        // The type ids and the names pair up by position, and the ids are the same values as the
        // mViewType cases. Example: id 2 is shown as "T型报价" and is built by case 2 of
        // onChangeView.
        mRGLayout = (PbHqIndicatorLayout) rootView.findViewById(R.id.pb_qiquan_indicator);
        mRGLayout.setBackGroudColorID("c_22_4");
        mRGLayout.setData(mActivity, new PbHqIndicatorData() {
            @Override
            public ArrayList<Integer> initCommonTypes() {
                Integer[] arr = new Integer[]{0,
                        1,
                        2,
                        3
                };
                return new ArrayList<>(Arrays.asList(arr));
            }

            @Override
            public ArrayList<String> initCommonTypeNames() {
                String[] arr = new String[]{"认购期权", "认沽期权", "T型报价", "热炒合约"};
                return new ArrayList<>(Arrays.asList(arr));
            }
        });
        // User taps arrive with exec false, so tapping the tab that is already active does
        // nothing.
        mRGLayout.setOnCheckedChangeListener(checkedType -> switchViewType(checkedType));
        mRGLayout.setDefaultViewType(mViewType);
        mRGLayout.setCheckedByViewType(mViewType);
    }

    private void switchViewType(int checkedType) {
        onChangeView(checkedType, false);
    }

    /**
     * Unless exec is true, a request for the current type is ignored. Each tab view is built once
     * and kept, which preserves its sort state for reloadListData. Both single views use the same
     * class and differ only by the boolean: true for tab 0 and false for tab 1. Unknown types fall
     * through with no change.
     */
    protected void onChangeView(int type, boolean exec) {
        if (exec || this.mViewType != type) {
            switch (type) {
                case 0: {
                    if (mQiQuanSingleTUpView == null) {
                        mQiQuanSingleTUpView = new PbNewQiQuanSingleView(mActivity, mHandler, true, this, this);
                    }
                    changeView(type, mQiQuanSingleTUpView);
                }
                break;
                case 1: {
                    if (mQiQuanSingleTDownView == null) {
                        mQiQuanSingleTDownView = new PbNewQiQuanSingleView(mActivity, mHandler, false, this, this);
                    }
                    changeView(type, mQiQuanSingleTDownView);
                }
                break;
                case 2: {
                    if (mQiQuanTView == null) {
                        mQiQuanTView = new PbNewQiQuanTView(mActivity, mHandler, this);
                    }
                    // For the T-quote tab, updateData(true) also runs again inside changeView
                    // through updateCurrentView.
                    mQiQuanTView.updateData(true);
                    changeView(type, mQiQuanTView);
                }
                break;
                case 3: {
                    if (mQiQuanReChaoView == null) {
                        mQiQuanReChaoView = new PbNewQiQuanReChaoView(mActivity, this);
                    }
                    changeView(type, mQiQuanReChaoView);
                }
                break;
                default:
                    break;
            }
        }
    }
    ////////按钮导航部分结束///////////

    private boolean fromMyHq = false;

    /**
     * Forwards a sort-direction change to the data manager with the same tab type, for tabs 0–2
     * only. Type 3, any other value, and a null dataManager do nothing.
     */
    @Override
    public void changeDataViaAscendOrder(boolean ascendOrder, int type) {
        if (type == 1) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(ascendOrder, 1);
            }
        } else if (type == 0) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(ascendOrder, 0);
            }
        } else if (type == 2) {
            if (dataManager != null) {
                dataManager.changeDataViaAscendOrder(ascendOrder, 2);
            }
        }
    }

    public void setFromMyHQ(boolean isFromMyHq) {
        this.fromMyHq = isFromMyHq;
    }

    @Override
    public void resetToPos() {
    }

    /**
     * Runs on both hide and show. refreshOnShow checks isHidden itself, so hiding only reloads
     * changed title settings and skips all view work.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshOnShow();
    }

    /**
     * Reloads the title settings if they changed. While the fragment is visible, it then pushes
     * the new titles into the created list views, resubscribes for the active tab, redraws every
     * created list tab (not just the active one), refreshes the header, and resets the login type
     * through the data manager.
     */
    private void refreshOnShow() {
        boolean needToUpdate = false;
        if (dataManager.isTitleSettingChanged()) {
            //如果设置发生变化, 重新加载titleSetting
            dataManager.reloadTitleSettings();
            needToUpdate = true;
        }

        if (!isHidden()) {
            if (needToUpdate) {
                // The hot tab is not part of the title-setting refresh. Only the two single views
                // and the T view are.
                if (mQiQuanSingleTDownView != null) {
                    mQiQuanSingleTDownView.refreshTitleSetting();
                }
                if (mQiQuanSingleTUpView != null) {
                    mQiQuanSingleTUpView.refreshTitleSetting();
                }
                if (mQiQuanTView != null) {
                    mQiQuanTView.setTitleView();
                    mQiQuanTView.setListAdapter();
                }
            }
            //初始化之后, 请求数据
            dataManager.requestHQPushData(mViewType);

            //更新期权tab
            if (mQiQuanSingleTDownView != null) {
                mQiQuanSingleTDownView.updateHQPushData(null, true);
            }
            if (mQiQuanSingleTUpView != null) {
                mQiQuanSingleTUpView.updateHQPushData(null, true);
            }
            if (mQiQuanTView != null) {
                mQiQuanTView.updateData(true);
            }

            updateBiaoDiTitle();
            updateExpiryDays();
            updateQuoteViews(dataManager.getCurrentBiaodiData());

            dataManager.setGotoLoginType();

            if (PbStartupDataQuery.getInstance().checkHQQuerying(false)) {
                return;
            }
        }
    }

    @Override
    public Activity getActivityContext() {
        return mActivity;
    }

    /**
     * These IPQiQuanData accessors delegate straight to dataManager, so every tab view reads the
     * same shared state that the fragment updates.
     */
    @Override
    public PbStockRecord getCurrentBiaoDiData() {
        return dataManager.getCurrentBiaodiData();
    }

    @Override
    public ArrayList<PbStockRecord> getQiQuanUpData() {
        return dataManager.getQiQuanUpData();
    }

    @Override
    public ArrayList<PbStockRecord> getQiQuanDownData() {
        return dataManager.getQiQuanDownData();
    }

    @Override
    public ArrayList<String> getXQJDataList() {
        return dataManager.getXQJDataList();
    }

    @Override
    public ArrayList<PbMyTitleSetting> getTitleSetting() {
        return dataManager.getTitleSetting();
    }

    @Override
    public ArrayList<PbStockRecord> getCurrentHotOptionList() {
        return dataManager.getCurrentHotOptionList();
    }

    @Override
    public int getPZPosition() {
        return dataManager.getPZPosition();
    }

    @Override
    public void initHotOptionList() {
        dataManager.initHotOptionList();
    }

    @Override
    public void qiquanViewItemLongClickMenu(PbCodeInfo info, DialogInterface.OnDismissListener onDismissListener) {
        // Long-press menus from the tab views are handled by the base fragment's
        // processItemLongClickMenu.
        processItemLongClickMenu(info, onDismissListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlayout_biaodi) {
            showPopWindow();
        } else if (id == R.id.rlayout_kanzoushi) {
            // The trend page opens only for a biaodi record with a positive MarketID and a
            // non-empty ContractID. Otherwise the tap is ignored.
            if (mActivity == null
                    || dataManager == null
                    || dataManager.getCurrentBiaodiData() == null
                    || dataManager.getCurrentBiaodiData().MarketID <= 0
                    || TextUtils.isEmpty(dataManager.getCurrentBiaodiData().ContractID)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("market", dataManager.getCurrentBiaodiData().MarketID);
            intent.putExtra("code", dataManager.getCurrentBiaodiData().ContractID);
            intent.putExtra("groupflag", dataManager.getCurrentBiaodiData().GroupFlag);
            // Market, code and group flag travel as intent extras. PbUIManager runs the UI command
            // identified by that page number.
            PbUICommand command = new PbUICommand(801001, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        } else if (id == R.id.tv_shaixuan) {
            // This branch sends an empty intent with a different page number.
            Intent intent = new Intent();
            PbUICommand command = new PbUICommand(801311, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(command);
        }
    }

    /**
     * Builds "标的-" plus the show name, or "标的---" when there is no info. A trailing space is then
     * appended and an ImageSpan is placed over exactly that space. Example: with show name "X",
     * the text "标的-X" has length 4, so the icon covers position 4 to 5.
     */
    private void updateBiaoDiTitle() {
        String prefixText = "标的";
        String text = prefixText;
        PbBiaoDiCodeInfo biaoDiCodeInfo = dataManager.getCurrentBiaodiInfo();
        if (biaoDiCodeInfo != null) {
            text += "-" + biaoDiCodeInfo.showName;
        } else {
            text += "-" + "--";
        }
        if (selectBiaoDiIcon != null) {
            SpannableString spannableString = new SpannableString(text + " ");
            ImageSpan imageSpan = new ImageSpan(selectBiaoDiIcon, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, text.length(), text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            biaoDiTextView.setText(spannableString);
        } else {
            biaoDiTextView.setText(text);
        }
    }

    /**
     * Keeps the "--天到期" placeholder unless there is a record with OptionRecord. Otherwise it
     * counts the days from the market's trade date to StrikeDate through PbViewTools. Example: a
     * count of 12 shows "12天到期".
     */
    private void updateExpiryDays() {
        String text = "--天到期";
        if (dataManager != null) {
            PbStockRecord data = dataManager.getQiQuanDaoQRData();
            if (data != null && data.OptionRecord != null) {
                int marketTradeDate = PbHQDataManager.getInstance().getMarketTradeDate(data.MarketID);
                int days = PbViewTools.getDaysDruationFromToday(marketTradeDate, data.OptionRecord.StrikeDate);
                text = String.format("%d天到期", days);
            }
        }
        daysToExpiryView.setText(text);
    }

    /**
     * A missing record or HQRecord leaves every header value as it was. The change text is the
     * change value, two spaces, then the percent value. Both the price and the change share the
     * price field's colour, the upper and lower values use pankou colours, and volume and open
     * interest keep their existing colours.
     */
    private void updateQuoteViews(PbStockRecord stockRecord) {
        if (stockRecord == null || stockRecord.HQRecord == null) {
            return;
        }
        String nowPriceText = PbViewTools.getStringByFieldID(stockRecord, 5);
        String detailChangeText = PbViewTools.getStringByFieldID(stockRecord, 32);
        String detailChangePercentText = PbViewTools.getStringByFieldID(stockRecord, 24);
        nowPriceView.setText(nowPriceText);

        detailChangeText = detailChangeText + "  " + detailChangePercentText;
        detailChangeView.setText(detailChangeText);

        int priceColor = PbViewTools.getColorByFieldID(stockRecord, 5);
        nowPriceView.setTextColor(priceColor);
        detailChangeView.setTextColor(priceColor);

        upperView.setText(PbViewTools.getStringByFieldID(stockRecord, 3, null));
        upperView.setTextColor(PbViewTools.getPankouColor(stockRecord, 3));

        lowerView.setText(PbViewTools.getStringByFieldID(stockRecord, 4, null));
        lowerView.setTextColor(PbViewTools.getPankouColor(stockRecord, 4));

        volumeView.setText(PbViewTools.getStringByFieldID(stockRecord, 6, null));
        openInterestView.setText(PbViewTools.getStringByFieldID(stockRecord, 305, null));
    }

    /**
     * The window and its listener are built once, at half the screen height. The biaodi list is
     * loaded if it is null or empty. The current group and list are set again on every open, so
     * the window reflects the latest selection.
     */
    public void showPopWindow() {
        if (biaoDiSelectWindow == null) {
            biaoDiSelectWindow = new PbQiQuanBiaoDiSelectWindow(mActivity, screenHeight / 2).build();
            biaoDiSelectWindow.setOnSelectedListener(new PbQiQuanBiaoDiSelectWindow.IOnSelectedListener() {
                @Override
                public void onSelected(PbBiaoDiCodeInfo biaoDiCodeInfo, int groupSelect, int codeInfoSelect) {
                    applyBiaoDiSelection(biaoDiCodeInfo, groupSelect, codeInfoSelect);
                }
            });
        }

        if (dataManager.getBiaoDiDataList() == null || dataManager.getBiaoDiDataList().size() <= 0) {
            dataManager.initBiaoDiList();
        }

        biaoDiSelectWindow.setBiaoDiData(dataManager.getCurrentBiaoDiGroupIndex(), dataManager.getBiaoDiDataList());
        biaoDiSelectWindow.showAtLocation((View) rootView.findViewById(R.id.llayout_qiquan), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The scroll callbacks are forwarded only while the hot tab is active. On other tabs they do
     * nothing.
     */
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollType) {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollChanged(scrollType);
        }
    }

    @Override
    public void onScrollStoped() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollStoped();
        }
    }

    @Override
    public void onScrollToLeftEdge() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToLeftEdge();
        }
    }

    @Override
    public void onScrollToRightEdge() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToRightEdge();
        }
    }

    @Override
    public void onScrollToMiddle() {
        if (mViewType == 3 && mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onScrollToMiddle();
        }
    }
    /**
     * Runs only when the base class's preHandleMessage lets the message through and it carries a
     * Bundle. Only what 1000 is handled, for functions 6075 and 6021. A negative errorCode shows a
     * blocking alert with the text under key "2", and a non-negative one shows a toast.
     */
    public PbHandler mHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (!preHandleMessage(msg)) {
                return;
            }

            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            long errorNo = data.getLong("errorCode");
            int function = data.getInt("functionNO");
            int reqId = data.getInt("requestNO");
            int reservId = data.getInt("reservId");
            switch (msg.what) {
                case 1000: {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (function == 6075) {
                        if (errorNo < 0) {
                            String msgText = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("询价")
                                    .setMsg(msgText)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", v -> onInquiryConfirm(v)).show();
                        } else {
                            Toast.makeText(mActivity, "询价请求已发送", Toast.LENGTH_SHORT).show();
                        }
                    } else if (function == 6021) {
                        PbRequestItem removedItem;
                        // Only request numbers registered with PbQuickTradeManager are handled,
                        // and each is removed so its reply is processed once. Other 6021 replies
                        // leave the switch through break.
                        if (PbQuickTradeManager.getInstance().containsReq(reqId)) {
                            removedItem = PbQuickTradeManager.getInstance().removeReq(reqId);
                        } else {
                            break;
                        }
                        if (removedItem == null) {
                            break;
                        }
                        String loginType = removedItem.mLoginType;
                        if (errorNo < 0) {
                            String msgText = jData.getAsString("2");
                            new PbAlertDialog(mActivity).builder()
                                    .setTitle("委托")
                                    .setMsg(msgText)
                                    .setCancelable(false).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("确认", v -> onEntrustConfirm(v)).show();
                        } else {
                            // The entrust number is read from key "65" of the first element of
                            // "data". It stays an empty string when the array is missing or empty,
                            // and the toast and queue entry still go ahead.
                            JSONArray jArray = (JSONArray) jData.get("data");
                            String wtbh = "";
                            if (jArray != null && jArray.size() > 0) {
                                JSONObject jsonObject = (JSONObject) jArray.get(0);
                                if (jsonObject != null) {
                                    wtbh = jsonObject.getAsString("65");
                                }
                            }
                            String msgText = String.format("委托编号：%s", wtbh);
                            Toast.makeText(mActivity, msgText, Toast.LENGTH_SHORT).show();
                            // The queued entry carries time 0, the login type and the isKJFS flag
                            // from the original request. Owner and receiver are set to this page's
                            // mPagerId before the entry is emitted.
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            entrustNum.wtbh = wtbh;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            entrustNum.isKJFS = removedItem.isKJFS;
                            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(mPagerId, mPagerId);
                            PbAutoCancelTransactionManager.getInstance().emmitToCancelQueue(entrustNum);
                        }
                    }
                    break;
                }
            }
        }
    };

    private void onEntrustConfirm(View v) {

    }

    private void onInquiryConfirm(View v) {

    }

    /**
     * A null selection is ignored. The info and both indices are stored first. The header title
     * and quote are redrawn only when the quote lookup succeeds. After that, the lists, expiry
     * days, subscription and active tab are refreshed whether or not the lookup succeeded.
     */
    private void applyBiaoDiSelection(PbBiaoDiCodeInfo biaoDiCodeInfo, int groupIndex, int codeInfoIndex) {
        if (biaoDiCodeInfo == null) {
            return;
        }

        if (dataManager != null) {
            dataManager.setCurrentBiaodiInfo(biaoDiCodeInfo);
            dataManager.setCurrentBiaoDiGroupIndex(groupIndex);
            dataManager.setCurrentBiaoDiCodeInfoIndex(codeInfoIndex);
            PbStockRecord stockRecord = new PbStockRecord();
            if (PbHQDataManager.getInstance().getHQData(stockRecord, biaoDiCodeInfo.marketId, biaoDiCodeInfo.pbCode, 0)) {
                dataManager.setBiaoDiStockRecord(stockRecord);
                updateBiaoDiTitle();
                updateQuoteViews(dataManager.getCurrentBiaodiData());
            }
            reloadListData();
            updateExpiryDays();
            dataManager.requestHQPushData(this.mViewType);
            updateCurrentView();
        }
    }

    /**
     * Re-themes the whole view tree and the base colours. It then reloads the icon for the new
     * theme and sets its bounds before rebuilding the title, so the span picks up the new
     * drawable. Finally it passes the change on to the select window and to each tab view that has
     * been created.
     */
    @Override
    public void onThemeChanged() {
        PbViewTools.traversalViewTheme((ViewGroup) rootView);
        initBaseViewColors();

        selectBiaoDiIcon = PbThemeManager.getInstance().getDrawableByResourceId("pb_qiquan_select_biaodi");
        selectBiaoDiIcon.setBounds(0, 0, selectBiaoDiIcon.getIntrinsicWidth(), selectBiaoDiIcon.getIntrinsicHeight());
        updateBiaoDiTitle();

        updateQuoteViews(dataManager.getCurrentBiaodiData());

        if (biaoDiSelectWindow != null) {
            biaoDiSelectWindow.onThemeChanged();
        }

        if (mQiQuanSingleTUpView != null) {
            mQiQuanSingleTUpView.onThemeChanged();
        }
        if (mQiQuanSingleTDownView != null) {
            mQiQuanSingleTDownView.onThemeChanged();
        }
        if (mQiQuanTView != null) {
            mQiQuanTView.onThemeChanged();
        }
        if (mQiQuanReChaoView != null) {
            mQiQuanReChaoView.onThemeChanged();
        }
    }

    /**
     * When the startup query reports that all data has returned, only the active tab's list data
     * is reloaded. Nothing is redrawn here.
     */
    @Override
    public void onAllDataReturned() {
        reloadListData();
    }
}
