/*
 * Shows the contracts of one self-selected group as a list with a fixed name column and
 * horizontally scrolling data columns. It keeps the visible rows fed with live quotes and lets the
 * user sort by a column header, switch groups through tabs, and open the search, edit and settings
 * screens. Rows flow from PbNewSelfDataManager's group list through filterSelfContracts into
 * displayItems, which the adapter renders. subscribeHQ subscribes only the rows in the tracked
 * visible window, and quote pushes are posted to messageHandler and redrawn row by row in
 * refreshVisibleRows. Sorting snapshots displayItems into originalItems and sorts displayItems in
 * place, and resetting copies the snapshot back. The sort fields sortState, currentSortCode and
 * sortDirty are static, so every instance of the class shares them.
 */
package com.galrero.pbmobile.selfstock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbCloudSelfListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbMarqueeView;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQuickTradeMenuWindow;
import com.galrero.pbmobile.customui.PbTListView;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.funcationguide.PbGuideConstants;
import com.galrero.pbmobile.customui.funcationguide.PbGuidePop;
import com.galrero.pbmobile.customui.hqmenu.PbSelfSelectSettingMenuDrawer;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbOnHScrollListener;
import com.galrero.pbmobile.hq.slidingmenu.IPHQID;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.view.PbContractMenuWindow;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;
import com.galrero.pbmobile.trade.quick.PbAutoCancelTransactionManager;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Serves at once as quote listener, cloud-sync listener, startup-query callback and coordinator of
 * the header and row horizontal scrollers, so many of the interface methods below are entry points
 * called from outside the class.
 */
public class PbSelfStockFragment extends PbBaseFragment
        implements View.OnClickListener, AdapterView.OnItemLongClickListener, PbHQListener, PbCloudSelfListener,
        PbStartupDataQuery.AllHQQueryReturnInterface, PbObserverCHScrollView.ScrollViewListener,
        PbQuickTradeMenuWindow.MenuClickCallback, PbOnHScrollListener, PbAutoRefreshHqWithNetworkInter,
        PbOnThemeChangedListener {
    private static final String TAG = "PbSelfStockFragment";
    /**
     * Values 10 to 14 share one number space: sortState holds SORT_DEFAULT_CODE while unsorted and
     * SORT_DESC_STATE or SORT_ASC_STATE while a column is sorted, and currentSortCode holds one of
     * the three codes.
     */
    private static final int SORT_DESC_CODE = 10;
    private static final int SORT_ASC_CODE = 11;
    private static final int SORT_DEFAULT_CODE = 12;

    /**
     * compareItems puts the smallest value first under SORT_DESC_STATE and the largest first under
     * SORT_ASC_STATE. sortFieldById sets SORT_DESC_STATE together with the up-arrow icon and
     * SORT_ASC_STATE together with the down-arrow icon.
     */
    private static final int SORT_DESC_STATE = 13;
    private static final int SORT_ASC_STATE = 14;

    /**
     * Static, so the direction is kept across recreation of this fragment within the process and
     * is seen by any other instance. filterSelfContracts reapplies the sort whenever this is not
     * SORT_DEFAULT_CODE.
     */
    private static int sortState = 12;// 当前排序的是上涨还是下跌的状态
    private static int currentSortCode = 12;//当前排序的code
    /**
     * Set when the user leaves for search or edit, and whenever the list is refilled from the
     * group. requestOptionalSorting then retakes the
     * unsorted snapshot even if the row count has not changed.
     */
    private static Boolean sortDirty = false;

    /**
     * subscribeHQ widens the window so that at least this many rows from m_firstVisible are
     * requested, even when fewer are on screen.
     */
    private static final int PREFETCH_COUNT = 15;

    /**
     * A separate copy of the selected group's contracts, refilled by filterSelfContracts.
     * m_itemCount is set from its size there, so it can include contracts that the market filter
     * or a missing name-table entry keep out of displayItems.
     */
    private ArrayList<PbCodeInfo> groupContracts;//当前分组下的合约信息
    private ArrayList<PbCodeInfo> indexContracts;

    private PbTListView listView;
    /**
     * Holds the rows the adapter draws, in display order. After creation it is only cleared and
     * refilled in place, never reassigned, and it is the same object that initListAdapter hands to
     * each new adapter.
     */
    private ArrayList<PbNameTableItem> displayItems;
    private ArrayList<PbNameTableItem> originalItems; // 存放没有被排序前的原始数据
    private PbTOfferSelfHQRightListAdapter listAdapter;

    private PbMoreKLinePopWindow klinePopWindow;
    private PbKLinePopWindowAdapter klinePopAdapter;
    private int pageIdForHq;
    private int pageIdForUpdateHq;
    private View groupSettingButton;
    PbContractMenuWindow menuWindow;

    private TextView titleTextView;
    private LinearLayout zixuanHeadLayout;

    protected View contentView;
    protected TextView mHeadTvEdit; //左侧的编辑
    protected ImageView mHeadRightSearch, mHeadRightSetting; //右侧搜索图标、设置图标

    LinearLayout headLayout;
    ImageView swithFontBtn;
    View m_rl_add_self;            //导入自选部分
    View m_btn_add_self;          //导入自选按钮
    View m_btn_download_self;     //从服务器下载的按钮
    private PbCHScrollView m_hScrollView;
    private View m_head_hView;

    //行情拓展
    private TextView zixuanTitleText;
    private TextView myHqTitleText;
    private IPHQID m_switchFragmentTool;
    boolean m_bOpenFromHqFragment = false;
    String m_hqCode = "";
    private ImageView multiColumnSwitch;

    //整合设置菜单到右侧弹出菜单
    private DrawerLayout drawerLayout;
    private PbSelfSelectSettingMenuDrawer settingMenuDrawer;

    private int[] m_headItemTitleIds;

    private PbMarqueeView indexMarquee;

    //------- 表头控件栏排序 -------//

    private TextView[] columnHeaders; // 每列的头部标识的TextView - 用来点击排序
    private ArrayList<PbMyTitleSetting> titleSettings; // 索引值
    private int[] columnFieldIds; // 列ID - 根据头部标识对应每列字段排序

    private int[] columnSortStates; // 点击能排序位置的头部
    private TextView multiPurposeColumnHeader; // 当前排序列的头部控件
    /**
     * sortFieldById moves a column through these states by shifting right one bit per click. From
     * NONE (0) it jumps to CYCLE_START (4) and shifts to 2 (DOWN). The next click gives 1 (UP),
     * and the one after gives 0 (NONE), which resets the sort.
     */
    private int SORT_NONE_STATE = 0;
    private int SORT_UP_STATE = 1;
    private int SORT_DOWN_STATE = 2;
    private int SORT_CYCLE_START = 4;
    /**
     * Set when the left head button cancels a sort. The next header click is then forced to
     * SORT_UP_STATE whatever its cycle position, and the flag is cleared.
     */
    private boolean clickFirstColumn = false;
    public boolean isZXUPDOWN = false; //标记是否是自选刷新还是点击排序刷新
    private boolean m_bEdit;
    /**
     * Field id of the sorted column, which compareItems switches on. sortFieldById copies it from
     * columnFieldIds, so it is a column's setting id, not its position.
     */
    private int m_iSortId = 5;

    private String[] marketTypeNames = {"\u5168\u90e8", "\u80a1\u7968", "\u671f\u8d27", "\u671f\u6743", "\u73b0\u8d27",
            "\u8d35\u91d1\u5c5e", "\u5916\u6c47"};
    /**
     * Filter ids matched in filterSelfContracts, paired by index with marketTypeNames. The first
     * id, 100, reaches that switch's default branch and keeps every row, and refreshPage resets
     * the filter to it each time.
     */
    private int[] marketTypeIds = {100, 101, 102, 103, 104, 105, 106};
    private int currentMarketType = marketTypeIds[0];

    private PbThemeChangeReceiver mReceiver;//主题切换广播
    private DisplayMetrics displayMetrics;
    public PbCHScrollView mTouchView; //滚动视图的头部
    /**
     * Holds the header scroller and each row scroller. onHScrollChanged moves all of them
     * together, and resetToPos returns them to the left edge.
     */
    protected List<PbCHScrollView> mHScrollViews = new ArrayList<PbCHScrollView>();//滚动条容器 包含<H Scroll View>,Head
    private ImageView leftIcon;
    private ImageView rightIcon;
    /**
     * Counts the rows in the current group or list. refreshVisibleRows and scrollListToTop reset
     * it from displayItems, and filterSelfContracts sets it from the group's contract count.
     */
    private int m_itemCount = 0;
    /**
     * m_firstVisible and m_lastVisible form the half-open range of displayItems indexes that
     * subscribeHQ subscribes and refreshVisibleRows redraws. The scroll listener updates the range
     * and caps the end at m_itemCount.
     */
    private int m_firstVisible = 0;
    private int m_lastVisible = 20;

    // ==================== Group Tabs ====================
    private int selectedGroupIndex = 0;
    /**
     * selectedGroupIndex is the tab position and selectedPlateId the id of the group shown there.
     * initGroupTabs realigns the two whenever the group list may have changed.
     */
    private int selectedPlateId = PbSelfGroup.PLATE_ID_DEFAULT_SELF;

    private int pos = -1; // 记录长按位置

    /**
     * Assigned to mBaseHandler in initView and in reOnDismissListener. Messages without a data
     * bundle, or refused by preHandleMessage, are dropped before any field is read.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) {
                return;
            }
            if (!preHandleMessage(msg)) {
                return;
            }
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int requestNo = data.getInt("requestNO");
            int functionNo = data.getInt("functionNO");
            long errorCode = data.getLong("errorCode");
            switch (msg.what) {
                case 1000: {
                    JSONObject jData = (JSONObject) data.getSerializable("jData");
                    if (moduleId == 90002 && jData != null && !jData.isEmpty()) {
                        // A 6021 reply is acted on only while PbQuickTradeManager still holds its
                        // request number. Removing the number here means a repeated reply with the
                        // same number falls through, and a null removed item ends handling.
                        if (functionNo == 6021 && PbQuickTradeManager.getInstance().containsReq(Integer.valueOf(requestNo))) {
                            PbRequestItem requestItem = PbQuickTradeManager.getInstance().removeReq(Integer.valueOf(requestNo));
                            if (requestItem == null) {
                                return;
                            }
                            String loginType = requestItem.mLoginType;
                            // A negative error code shows the reply's key "2" text in a dialog
                            // whose button only closes it, and nothing is queued for cancellation.
                            if (errorCode < 0L) {
                                String errorMsg = jData.getAsString("2");
                                new PbAlertDialog(PbSelfStockFragment.this.mActivity).builder()
                                        .setTitle("\u59d4\u6258").setMsg(errorMsg).setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                break;
                            }
                            // The entrust number is key "65" of the first record under "data".
                            // With no records it stays empty, and the toast and queued entry still
                            // go ahead with it.
                            JSONArray dataArray = (JSONArray) jData.get("data");
                            String entrustNo = "";
                            if (dataArray != null && dataArray.size() > 0) {
                                JSONObject firstRecord = (JSONObject) dataArray.get(0);
                                if (firstRecord != null) {
                                    entrustNo = firstRecord.getAsString("65");
                                }
                            }
                            String tip = String.format("\u59d4\u6258\u7f16\u53f7\uff1a%s", entrustNo);
                            Toast.makeText(PbSelfStockFragment.this.mActivity, tip, Toast.LENGTH_SHORT).show();
                            // The order is queued with time 0 to PbAutoCancelTransactionManager,
                            // with this page as both owner and receiver, carrying the login type
                            // and flag copied from the removed request.
                            PbEntrustNum entrustNum = new PbEntrustNum();
                            entrustNum.wtbh = entrustNo;
                            entrustNum.time = 0;
                            entrustNum.loginType = loginType;
                            entrustNum.isKJFS = requestItem.isKJFS;
                            PbAutoCancelTransactionManager.getInstance()
                                    .setOwnerAndReceiver(PbSelfStockFragment.this.mPagerId, PbSelfStockFragment.this.mPagerId)
                                    .emmitToCancelQueue(entrustNum);
                            break;
                        }
                        // A 6075 reply has no pending-request check: an error shows a dialog, and
                        // any other result shows only a toast.
                        if (functionNo == 6075) {
                            if (errorCode < 0L) {
                                String errorMsg = jData.getAsString("2");
                                new PbAlertDialog(PbSelfStockFragment.this.mActivity).builder()
                                        .setTitle("\u8be2\u4ef7").setMsg(errorMsg).setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("\u786e\u8ba4", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).show();
                                break;
                            }
                            Toast.makeText(PbSelfStockFragment.this.mActivity,
                                    "\u8be2\u4ef7\u8bf7\u6c42\u5df2\u53d1\u9001", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 1002:
                    // Message 1002 only makes the quick-trade manager refresh its record status,
                    // and does so only for these two function numbers.
                    if (functionNo == 56005 || functionNo == 56006) {
                        PbQuickTradeManager.getInstance().refreshPCRecordStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PbTListView.OnRefreshListener refreshListener = new PbTListView.OnRefreshListener() {

        @Override
        public void onRefresh() {//下拉刷新
            // Waits one second on a worker thread before resubscribing. onPostExecute then runs on
            // the main thread to resubscribe, redraw the rows and close the pull-down indicator.
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    subscribeHQ(false);
                    listAdapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }

            }.execute(null, null, null);
        }
    };

    /**
     * 请求未触发预警列表
     */
    boolean m_alertQueryDone = true;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_SELF);
    }

    /**
     * The redraw is deferred through messageHandler rather than done inside the callback. codeList
     * is passed on as is, and refreshVisibleRows removes from it each entry it matches.
     */
    @Override
    public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeList, int moduleId, int reservId, int size, JSONObject obj) {
        if (messageHandler == null)
            return;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshVisibleRows(codeList, false);
            }
        });
    }

    /**
     * Each completed reply is handed to PbStartupDataQuery with this fragment as its
     * AllHQQueryReturnInterface. onAllDataReturned in this class is that interface's method and
     * scrolls the list to the top.
     */
    @Override
    public void onHQDataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo, long errorCode, int isLastPack, int size,
                                  JSONObject jsHQData) {
        if (messageHandler == null)
            return;

        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                PbStartupDataQuery.getInstance().checkHQDataReturn(PbSelfStockFragment.this);
            }
        });
    }

    @Override
    public void onHQDataPush(int moduleId, int reservId, int functionNo, int size, JSONObject jsData) {
        if (messageHandler == null)
            return;
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only functionNo 17 pushes are acted on. Resubscribing first picks up group changes,
                // then every row in the visible range is redrawn.
                if (functionNo == 17) {//自选更新
                    subscribeHQ(false);
                    refreshVisibleRows(null, true);
                }
            }
        });

    }

    /**
     * Builds views only and loads no group rows; the list is first filled by refreshPage from
     * onResume or onHiddenChanged. inflateContentView must come first, because every later step
     * looks views up in contentView.
     */
    @Override
    public View initView() {
        inflateContentView();
        mPagerId = getPageId();
        mBaseHandler = messageHandler;
        initDisplayList();
        initHeadViews();
        buildHeaderColumns();
        initListView();
        initSettingDrawer();

        applyThemeColors();
        initNetWorkState(contentView);
        return contentView;
    }

    /**
     * The base class's netConnectTip receivers are registered only while the fragment is started.
     * onStart and onStop keep the network and quote registrations paired.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (netConnectTip != null) {
            netConnectTip.unregisterNetworkBroadcast();
            netConnectTip.unregisterHqBroadcast();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (netConnectTip != null) {
            netConnectTip.registerNetworkBroadCast();
            netConnectTip.registerHqBroadCast();
        }
    }

    /**
     * Both drawer callbacks act on this page: an edit-menu click drops any active sort, and
     * toggling the hide-title option recomputes whether the group tab bar shows. When the layout
     * has no drawer, no callback is set.
     */
    private void initSettingDrawer() {
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.pb_mystock_drawer_layout);
        settingMenuDrawer = contentView.findViewById(R.id.pb_self_setting_menu);

        if (settingMenuDrawer != null) {
            settingMenuDrawer.setOnSelfEditListener(new PbSelfSelectSettingMenuDrawer.OnSelfEditListener() {
                @Override
                public void onMenuClick() {
                    resetSortState();
                }
            });
            settingMenuDrawer.setOnHideTitleListener(() -> onHideTitleChanged());
        }
    }

    private void onHideTitleChanged() {
        updateGroupTabVisibility();
    }

    /**
     * 创建ContentView
     */
    protected void inflateContentView() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_mystock_fragment, null);
    }

    /**
     * m_bEdit starts true, so the left head button opens the edit page rather than cancelling a
     * sort. groupContracts starts empty before any view exists.
     */
    @Override
    public void initData() {
        super.initData();

        m_bEdit = true;
        pageIdForHq = getPageId();
        pageIdForUpdateHq = getPageId();
        groupContracts = new ArrayList<>();
    }

    /**
     * Only a visible fragment listens for quotes and reloads here. A hidden one does so later in
     * onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            PbHQController.getInstance().addHQListener(this);
            refreshPage();
        }
    }

    /**
     * Clearing menuWindow makes processItemLongClickMenu build a new window, with fresh listeners,
     * the next time it runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PbHQController.getInstance().removeHQListener(this);
        clearHScrollView();
        menuWindow = null;
    }

    private void resetHeadScroll() {
        resetToPos();
        leftIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Full reload, run on resume and when shown. Header and adapter are rebuilt only when the
     * column settings changed, which also clears any sort and scrolls the columns back to the
     * left. Tabs are realigned before the rows are refilled so that selectedPlateId names an
     * existing group, and the market filter is reset to its first id just before the refill. The
     * subscription and alert query come after the refill because both read displayItems.
     */
    private void refreshPage() {

        listView.setPbUIListener(PbUIManager.getInstance().getUIListener(mPagerId));
        setMiddleTitle(m_hqCode);

        if (isTitleSettingsChanged()) {
            buildHeaderColumns();
            initListAdapter();
            m_hScrollView.scrollTo(0, 0);
        }
        initGroupTabs();
        scrollListToTop();
        currentMarketType = marketTypeIds[0];
        refreshListAndGuide();

        subscribeHQ(false);
        queryUntriggeredAlerts();
        syncBigFontState();
    }

    /**
     * Hiding closes the settings drawer without animation and stops quote callbacks. Showing
     * reloads the page, returns the columns to the left edge and listens again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshPage();
            resetHeadScroll();
            PbHQController.getInstance().addHQListener(this);
        } else {
            if (drawerLayout != null && settingMenuDrawer != null && drawerLayout.isDrawerOpen(settingMenuDrawer)) {
                drawerLayout.closeDrawer(settingMenuDrawer, false);
            }
            PbHQController.getInstance().removeHQListener(this);
        }
    }

    private void initDisplayList() {
        if (displayItems == null) {
            displayItems = new ArrayList<>();
        }

        // 获取屏幕尺寸
        displayMetrics = PbViewTools.getScreenSize(mActivity);

    }

    /**
     * Must run before buildHeaderColumns, which uses the arrow icons and the edit button found
     * here. The download button shows only when cloud self-select sync is supported.
     */
    private void initHeadViews() {
        titleTextView = (TextView) contentView.findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setText(R.string.IDS_ZiXuan);
        zixuanHeadLayout = (LinearLayout) contentView.findViewById(R.id.llayout_public_head_zixuan_hangqing);
        zixuanTitleText = (TextView) contentView.findViewById(R.id.tv_public_head_middle_name_zixuan);
        myHqTitleText = (TextView) contentView.findViewById(R.id.tv_public_head_middle_name_wodehangqing);
        myHqTitleText.setOnClickListener(this);


        // Outside the HQ entry mode setMiddleTitle ignores its text, so this call only sets which
        // title layout shows.
        setMiddleTitle("我的行情");

        multiColumnSwitch = (ImageView) contentView.findViewById(R.id.iv_switch_multi_column);
        multiColumnSwitch.setVisibility(View.VISIBLE);
        multiColumnSwitch.setOnClickListener(this);

        leftIcon = (ImageView) contentView.findViewById(R.id.pb_market_left_arrow);
        rightIcon = (ImageView) contentView.findViewById(R.id.pb_market_right_arrow);

        m_rl_add_self = contentView.findViewById(R.id.ll_add_download_self);
        m_btn_add_self = contentView.findViewById(R.id.tv_btn_add_self);
        m_btn_download_self = contentView.findViewById(R.id.tv_btn_download_self);

        m_btn_add_self.setOnClickListener(this);
        m_btn_download_self.setOnClickListener(this);

        if (PbNewSelfDataManager.getInstance().isSupportCloudSelf()) {
            m_btn_download_self.setVisibility(View.VISIBLE);

        } else {
            m_btn_download_self.setVisibility(View.GONE);
        }

        optionalInitView();
    }

    public void setFragmentLoader(IPHQID loader) {
        m_switchFragmentTool = loader;
    }

    /**
     * Both this and setFragmentLoader should be called before the page is shown: refreshPage
     * passes m_hqCode to setMiddleTitle, and a click on the my-HQ title calls
     * m_switchFragmentTool.
     */
    public void setSelfStockIntoHQ(boolean isOpenFromHQ, String hqCode) {
        m_bOpenFromHqFragment = isOpenFromHQ;
        m_hqCode = hqCode;
    }

    /**
     * When opened from the HQ page, shows the two-part title with the given text in its second
     * part, drawables removed and fixed sizes. Otherwise the plain title shows and the text is not
     * used.
     */
    private void setMiddleTitle(String text) {
        if (m_bOpenFromHqFragment) {
            myHqTitleText.setText(text);
            myHqTitleText.setCompoundDrawables(null, null, null, null);
            zixuanHeadLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            zixuanTitleText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_9"));
            zixuanTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            myHqTitleText.setTextColor(PbThemeManager.getInstance().getColorById("c_21_11"));
            myHqTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            zixuanHeadLayout.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Protected so that a subclass can set up other head buttons. The edit button is hidden but
     * still gets its text and listener, and onClick compares views against its id.
     */
    protected void optionalInitView() {
        mHeadTvEdit = (TextView) contentView.findViewById(R.id.tv_public_head_left);
        mHeadTvEdit.setVisibility(View.GONE);
        mHeadTvEdit.setText(R.string.IDS_BianJi);
        mHeadTvEdit.setOnClickListener(this);

        mHeadRightSearch = (ImageView) contentView.findViewById(R.id.img_public_head_right_search);
        mHeadRightSearch.setVisibility(View.VISIBLE);
        mHeadRightSearch.setOnClickListener(this);

        mHeadRightSetting = (ImageView) contentView.findViewById(R.id.img_public_head_right_myhq_setting);
        mHeadRightSetting.setVisibility(View.VISIBLE);
        mHeadRightSetting.setOnClickListener(this);
    }

    /**
     * 判断用户列表设置是否改变
     *
     * @return
     */
    private boolean isTitleSettingsChanged() {
        // Compares the cached titleSettings with the manager's current list, first by size and
        // then element by element with isEQuqla. A null cache, a different count or one differing
        // column at the same position all count as a change, so the same columns in a new order
        // also count.
        ArrayList<PbMyTitleSetting> realtimeSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        if (titleSettings == null || titleSettings.size() != realtimeSettings.size()) {
            return true;
        } else {
            for (int i = 0; i < realtimeSettings.size(); i++) {
                PbMyTitleSetting realSetting = realtimeSettings.get(i);
                PbMyTitleSetting setting = titleSettings.get(i);
                if (!realSetting.isEQuqla(setting)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs when a group change is reported: tabs first so selectedPlateId names an existing group,
     * then rows, then the subscription.
     */
    private void reloadAfterGroupChange() {
        initGroupTabs();
        refreshListAndGuide();
        subscribeHQ(false);
    }

    /**
     * Hands the selected group's plate id to the edit page. The group settings button passes func
     * 1.
     */
    public void jumpToSelfEditPage(int func) {
        Intent intent = new Intent( mActivity, PbSelfStockEditActivity.class );
        intent.putExtra("plateId", selectedPlateId);
        intent.putExtra("func", func);
        mActivity.startActivity(intent);
    }

    /**
     * 构造表头
     */
    private void buildHeaderColumns() {
        // Header cells are found by generated id names item2 to item52. All 51 are hidden first,
        // and then setting k (counting from 0) is shown in item(k+2) and stored at index k of
        // columnHeaders, columnFieldIds and columnSortStates. With 4 settings, for example, item2
        // to item5 show.
        headLayout = contentView.findViewById(R.id.hv_head);//用来滚动的标题栏

        titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        //构造数组空间大小
        columnHeaders = new TextView[titleSettings.size()];
        columnFieldIds = new int[titleSettings.size()];
        columnSortStates = new int[titleSettings.size()];

        leftIcon.setVisibility(View.INVISIBLE);
        // The right arrow hints at further columns and shows only when there are more than three.
        if (titleSettings.size() > 3) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
        }

        for (int i = 1; i < 52; i++) {
            String tv_id = String.format("item%d", i + 1);
            Resources r = getResources();
            TextView headIndexTextView = (TextView) headLayout.findViewById(r.getIdentifier(tv_id, "id", mActivity.getPackageName()));
            headIndexTextView.setVisibility(View.GONE);
        }
        int headWidth = getHeadItemWidth();
        int index = 1;
        for (PbMyTitleSetting tModel : titleSettings) {
            String tv_id = String.format("item%d", ++index);
            Resources r = getResources();
            TextView headIndexTextView = (TextView) headLayout.findViewById(r.getIdentifier(tv_id, "id", mActivity.getPackageName()));
            String titleName = tModel.name;
            // A setting with an empty name keeps its cell hidden but still gets width, arrow icon,
            // array slot and click listener.
            if (titleName != null && !titleName.isEmpty()) {
                // A missing cell for a named column ends the method here, before any click
                // listener is set and before the sort state below is reset.
                if (headIndexTextView == null) {
                    return;
                }
                headIndexTextView.setText(titleName);
                headIndexTextView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams itemPrms = headIndexTextView.getLayoutParams();
            itemPrms.width = headWidth;
            headIndexTextView.setLayoutParams(itemPrms);

            headIndexTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            headIndexTextView.setPadding(0, 0, 20, 0);
            setDownClickDrawable(headIndexTextView);
            columnFieldIds[index - 2] = Integer.valueOf(tModel.id);
            columnSortStates[index - 2] = SORT_NONE_STATE;
            columnHeaders[index - 2] = headIndexTextView;
        }
        for (TextView header : columnHeaders) {
            header.setOnClickListener(new OnNeedSortFieldClickListener());
        }
        /* 初始化状态 */
        isZXUPDOWN = false;
        mHeadTvEdit.setText("编辑");
        m_bEdit = true;
        sortState = SORT_DEFAULT_CODE;
        currentSortCode = SORT_DEFAULT_CODE;
        // Rebuilding the header always drops an active sort: displayItems gets the unsorted
        // snapshot back, if one was ever taken.
        if (null != originalItems) {
            displayItems.clear();
            displayItems.addAll(originalItems);
        }
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Each scrolling column takes 3/9 of the screen width in big-font mode and 2/9 otherwise. On a
     * 1080 px wide screen that is 360 px or 240 px.
     */
    private int getHeadItemWidth() {
        int headWidth;
        if (PbGlobalData.getInstance().isHQListBigFont()) {
            headWidth = PbViewTools.getScreenSize(mActivity).widthPixels * 3 / 9;
        } else {
            headWidth = PbViewTools.getScreenSize(mActivity).widthPixels * 2 / 9;
        }
        return headWidth;
    }

    /**
     * The fixed name column gets 2/9 of the screen width and the font switch 1/9, for example 240
     * px and 120 px on a 1080 px screen, and every scrolling cell gets getHeadItemWidth. The
     * registered scrollers are then cleared and only the header scroller is added back, so row
     * scrollers must register again through addHViews.
     */
    private void initRightHeadLayout() {
        m_hScrollView = (PbCHScrollView) contentView.findViewById(R.id.horizontalScrollView_qh);
        m_head_hView = contentView.findViewById(R.id.hv_head);

        int headWidth = PbViewTools.getScreenSize(mActivity).widthPixels;

        View item1 = contentView.findViewById(R.id.item1);
        ViewGroup.LayoutParams item1Prms = item1.getLayoutParams();
        item1Prms.width = headWidth * 2 / 9;
        item1.setLayoutParams(item1Prms);

        initFontSwitch(headWidth * 1 / 9);

        headWidth = getHeadItemWidth();

        for (int i = 1; i < 52; i++) {
            String tv_id = String.format("item%d", i + 1);
            View view = m_head_hView.findViewById(getResources().getIdentifier(tv_id, "id", mActivity.getPackageName()));
            if (view != null) {
                ViewGroup.LayoutParams tempPrms = view.getLayoutParams();
                tempPrms.width = headWidth;
                view.setLayoutParams(tempPrms);
            }
        }
        clearHScrollView();
        addHScrollView(m_hScrollView);
    }

    /**
     * The click flips the global big-font flag first, so applyFontSize and any later
     * syncBigFontState read the new value.
     */
    private void initFontSwitch(int width) {
        swithFontBtn = (ImageView) contentView.findViewById(R.id.font_switch);
        swithFontBtn.setImageResource(PbGlobalData.getInstance().isHQListBigFont() ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);

        ViewGroup.LayoutParams switchPrms = swithFontBtn.getLayoutParams();
        switchPrms.width = width;
        swithFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean changeToBig = !PbGlobalData.getInstance().isHQListBigFont();
                PbGlobalData.getInstance().setHQListBigFont(changeToBig);
                applyFontSize(changeToBig);
            }
        });
    }

    /**
     * Applies the global font flag only when the adapter's own flag differs, for example after the
     * flag was flipped elsewhere. Before an adapter exists it does nothing.
     */
    private void syncBigFontState() {
        if (listAdapter == null) return;
        final boolean changeToBig = PbGlobalData.getInstance().isHQListBigFont();
        if (listAdapter.isBigFont() == changeToBig) return;
        applyFontSize(changeToBig);
    }

    /**
     * Needs swithFontBtn and listAdapter, so it can run only after initListView. Header widths are
     * reset for the new flag before the adapter is switched and redraws the rows.
     */
    private void applyFontSize(final boolean changeToBig) {
        swithFontBtn.setImageResource(changeToBig ? R.drawable.pb_hq_list_big_font : R.drawable.pb_hq_list_normal_font);
        resetHeadItemsLayout();
        listAdapter.setBigFont(changeToBig);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the same cells as buildHeaderColumns, one per title setting starting at item2, and
     * gives each the width for the current font mode.
     */
    private void resetHeadItemsLayout() {
        int headWidth = getHeadItemWidth();
        PbLog.d(TAG, "resetRightHeadItemsLayout headItemWidth=" + headWidth);

        int index = 1;
        for (PbMyTitleSetting tModel : titleSettings) {
            String tv_id = String.format("item%d", ++index);
            TextView itemColumn = (TextView) headLayout.findViewById(getResources().getIdentifier(tv_id, "id", mActivity.getPackageName()));
            //动态设置表头宽度
            ViewGroup.LayoutParams tempPrms = itemColumn.getLayoutParams();
            tempPrms.width = headWidth;
            itemColumn.setLayoutParams(tempPrms);
            itemColumn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            itemColumn.setPadding(0, 0, 20, 0);
            Drawable[] drawablesTmp = itemColumn.getCompoundDrawables();
            itemColumn.setCompoundDrawables(drawablesTmp[0], drawablesTmp[1], drawablesTmp[2], drawablesTmp[3]);

        }
    }

    /**
     * Builds a new adapter over the same displayItems each time: at setup, after the column
     * settings change and after a theme change. Alert marks set through findAlarm on the old
     * adapter do not carry over, and onThemeChanged queries them again afterwards.
     */
    private void initListAdapter() {

        if (listView == null) {
            listView = (PbTListView) contentView.findViewById(R.id.lv_pb_mystock_listview);
        }
        listAdapter = new PbTOfferSelfHQRightListAdapter(PbMobileApplication.getInstance(), this, displayItems, false, 50, getPageId(), mActivity);
        listView.setAdapter(listAdapter);

    }

    /**
     * Stopping a vertical scroll resubscribes the new window of rows. The scroll listener turns
     * list positions into displayItems indexes. When the list counts more items than displayItems,
     * positions shift down by one: firstVisibleItem 5 with 10 visible gives the range 4 to 14, and
     * with nothing shifted it gives 5 to 15. initRightHeadLayout runs last and sets the header
     * views that applyThemeColors reads.
     */
    private void initListView() {
        initListAdapter();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE)//上下滑动停下
                {
                    subscribeHQ(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (displayItems == null || displayItems.isEmpty())
                    return;
                if (totalItemCount > displayItems.size()) {
                    if (firstVisibleItem <= 0) {
                        m_firstVisible = 0;
                        m_lastVisible = m_firstVisible + visibleItemCount - 1;
                    } else {
                        m_firstVisible = firstVisibleItem - 1;
                        m_lastVisible = m_firstVisible + visibleItemCount;
                    }
                } else {
                    m_firstVisible = firstVisibleItem;
                    m_lastVisible = m_firstVisible + visibleItemCount;
                }

                if (m_lastVisible > m_itemCount) {
                    m_lastVisible = m_itemCount;
                }
            }
        });
        listView.setOnItemLongClickListener(this);
        listView.setonRefreshListener(refreshListener);
        listView.removeAllRelatedListView();
        resetToPos();
        initRightHeadLayout();

    }

    private void initIndexMarquee() {
        indexMarquee = (PbMarqueeView) contentView.findViewById(R.id.ind_pb_mystock_marquee);
        if (indexContracts == null) {
            indexContracts = PbStockConfigBean.getInstance().getHSZhiShuArray();
        }
        indexMarquee.initData(indexContracts);
        indexMarquee.updateData();
    }

    private void updateIndexMarquee() {
        if (indexMarquee != null) {
            indexMarquee.updateData();
        }
    }

    /**
     * Reads m_head_hView, so it must follow initRightHeadLayout. All 51 header cells get the same
     * text color, hidden or not.
     */
    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.pb_mystock_drawer_layout, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.rl_self_list, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.ind_pb_mystock_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_public_head_left, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(contentView, R.id.llayout_mystock_lv_head, "c_22_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.item1, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_btn_add_self, "c_1_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(contentView, R.id.tv_btn_download_self, "c_1_1");
        for (int i = 1; i < 52; i++) {
            String tv_id = String.format("item%d", i + 1);
            TextView headIndexTextView = (TextView) m_head_hView.findViewById(getResources().getIdentifier(tv_id, "id", mActivity.getPackageName()));
            headIndexTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        }
    }

    public void setCurrentPropertyUsed(int index) {
        currentSortCode = index;

    }

    /**
     * The search and add buttons set sortDirty, so after the user returns, requestOptionalSorting
     * retakes its snapshot. The left head button has two roles chosen by m_bEdit: open the edit
     * page through a UI command, or cancel the current sort and make the next header click start
     * with the up arrow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_public_head_middle_name_wodehangqing) {
            if (getActivity() != null) {
                m_switchFragmentTool.switchHQFragment(getActivity().getSupportFragmentManager(), m_switchFragmentTool.getCurrentHQID(), true);
            }
        } else if (id == R.id.img_public_head_right_search || id == R.id.tv_btn_add_self) {
            PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_self, R.string.statis_label_search_add_self);
            Intent intent = new Intent();
            intent.setClass(mActivity, PbStockSearchActivity.class);
            startActivity(intent);
            sortDirty = true;
        } else if (id == R.id.img_public_head_right_myhq_setting) {
            drawerLayout.openDrawer(GravityCompat.END);
            if (settingMenuDrawer != null) {
                settingMenuDrawer.onOpen();
            }
        } else if (id == R.id.iv_switch_multi_column) {
            Intent intent = new Intent(getActivity(), MultiColumnSelfStockActivity.class);
            intent.putExtra("plateId", selectedPlateId);
            startActivity(intent);
        } else if (id == R.id.img_public_head_right_update) {
            subscribeHQ(false);
        } else if (id == mHeadTvEdit.getId()) {
            if (m_bEdit) {
                Intent intent = new Intent();
                PbUICommand cmd = new PbUICommand(803001, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(cmd);
                sortDirty = true;
            } else if (!m_bEdit) {
                resetSortState();
                clickFirstColumn = true;
            }
        } else if (id == R.id.tv_btn_download_self) {
            //导入自选文言逻辑统计
            PbBaiduMonitor.onEvent(mActivity, R.string.statis_id_self, R.string.statis_label_cloud_download);
            Intent intent = new Intent(mActivity, PbSelfSyncActivity.class);
            intent.putExtra("go_group_contracts", true);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Skipped for a visitor without a token, when no cloud trade URL is set, or when no rows are
     * shown.
     */
    private void queryUntriggeredAlerts() {
        if (PbRegisterManager.getInstance().isVisitorWithoutToken()) {
            return;
        }
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            return;
        }
        if (displayItems == null || displayItems.size() == 0) {
            return;
        }

        // Lets only one query run at a time. Both callbacks set m_alertQueryDone back, and a call
        // made while a query runs is dropped, not queued.
        if (!m_alertQueryDone) return;
        m_alertQueryDone = false;

        PbBindAccountManager.getInstance().queryUnTriggerAlert(new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> mList) {
                if (mList != null) {
                    if (null != listAdapter) {
                        listAdapter.findAlarm(mList);
                    }
                }
                PbLog.d("QUERY_UNTRIGGER_ALERTS", " on alert query over");
                m_alertQueryDone = true;
            }

            @Override
            public void onQueryError(Throwable throwable) {
                if (throwable.getMessage() != null) {
                    PbLog.e(throwable.getMessage());
                }
                PbLog.d("QUERY_UNTRIGGER_ALERTS", " on alert query error");
                m_alertQueryDone = true;
            }
        });
    }

    /**
     * Turns formatted display text into a float by checking one suffix. For example "1.5万" gives
     * 1.5 × 10000 = 15000, "2亿" gives 2 × 100000000, "3.2%" gives 3.2 and "-5" gives 5 × -1 = -5.
     * Only the first matching branch applies, so the minus sign is stripped only when none of 万, 亿
     * or % is present.
     */
    private float parseNumericValue(String valueStr) {
        float multiplier = 1f;
        String numStr = valueStr;
        if (valueStr.contains("万")) {
            multiplier = 10000;
            numStr = valueStr.replace("万", "");
        } else if (valueStr.contains("亿")) {
            multiplier = 100000000;
            numStr = valueStr.replace("亿", "");
        } else if (valueStr.contains("%")) {
            numStr = valueStr.replace("%", "");
        } else if (valueStr.contains("-")) {
            multiplier = -1f;
            numStr = valueStr.replace("-", "");
        }
        return PbSTD.StringToValue(numStr) * multiplier;
    }

    /**
     * After refilling and updating the empty view, the multi-column guide is scheduled 300 ms
     * later. This happens only when the host is a PbBaseMainActivity whose current page is 803000,
     * the same value getPageId returns here. The guide shows only if there are still rows when the
     * delay ends.
     */
    private void refreshListAndGuide() {
        filterSelfContracts();
        updateEmptyState();

        if (mActivity != null) {
            if ((mActivity instanceof PbBaseMainActivity) &&
                    ((PbBaseMainActivity) mActivity).mCurrentPageID == 803000) {
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (m_itemCount > 0) {
                                showPopGuidePopByFunNo(12, "pb_self_guide_multi_column");
                            }
                        }
                    }, 300);
                }
            }
        }

    }

    /**
     * The guide shows at most once per function number. Only funNo 12 anchors a pop under the
     * multi-column switch; any other number, or a null switch, passes a null pop to setShowed,
     * whose result is returned.
     */
    protected boolean showPopGuidePopByFunNo(final int funNo, String showString) {
        if (PbGuideConstants.isValidContext(this) && !PbGuideConstants.hasShowed(funNo)) {
            PbGuidePop newPop = null;
            if (12 == funNo && multiColumnSwitch != null) {
                newPop = new PbGuidePop(getActivity(), showString);
                Rect rect = new Rect();
                multiColumnSwitch.getGlobalVisibleRect(rect);
                newPop.showAtViewDownAlignLeft(multiColumnSwitch, rect, PbViewTools.dip2px(mActivity, 6), -PbViewTools.dip2px(mActivity, 6));
            }

            return PbGuideConstants.setShowed(newPop, funNo);
        }
        return false;
    }

    /**
     * Decides empty or not from the group's total contract count, not from displayItems. A market
     * filter that leaves no rows therefore still shows the list rather than the import panel.
     */
    private void updateEmptyState() {
        int itemNumsInSelectedGroup = PbNewSelfDataManager.getInstance().getSelfGroupContractCount(selectedPlateId);
        if (itemNumsInSelectedGroup == 0) {
            listView.setVisibility(View.GONE);
            m_rl_add_self.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            m_rl_add_self.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from refreshPage and when all startup quote data has returned. m_itemCount is taken
     * from the rows as they stand before any refill that follows.
     */
    private void scrollListToTop() {
        m_itemCount = displayItems.size();
        listView.setSelection(0);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws rows in place by passing each row's current child view to the adapter's getView.
     * With isReqDetailHQ true, every row in the window is redrawn. Otherwise only rows whose
     * market id and case-insensitive contract id match an entry of codeList are redrawn, and a
     * null codeList does nothing.
     */
    private void refreshVisibleRows(final ArrayList<PbCodeInfo> codeList, final boolean isReqDetailHQ) {
        if (codeList == null && !isReqDetailHQ) {
            return;
        }
        m_itemCount = displayItems.size();

        int firstHQToUpdate = m_firstVisible;
        int lastHQToUpdate = m_lastVisible;

        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        int headerViewCount = listView.getHeaderViewsCount();
        int viewPosShift = headerViewCount;
        // With header views, the stored window is used and the child shift is the header count
        // while the list sits at the top, else 1. Without headers, the window is the union of the
        // list's own visible positions and the stored window, and the shift is 0.
        if (headerViewCount > 0) {
            if (firstVisiblePos != 0) {
                viewPosShift = 1;
            }
        } else {
            firstHQToUpdate = Math.min(firstVisiblePos, m_firstVisible);
            lastHQToUpdate = Math.max(lastVisiblePos, m_lastVisible);
            viewPosShift = 0;
        }

        for (int i = firstHQToUpdate; i < displayItems.size(); i++) {
            if (i >= lastHQToUpdate) {
                break;
            }

            PbNameTableItem nameTableItem = displayItems.get(i);
            if (nameTableItem == null) {
                continue;
            }
            if (!isReqDetailHQ) {
                // A matched entry is removed from codeList and the scan stops, so each pushed code
                // redraws at most one row: the first row in the window that matches it.
                for (int j = codeList.size() - 1; j >= 0; j--) {
                    PbCodeInfo codeInfo = codeList.get(j);
                    if (codeInfo != null && codeInfo.MarketID == nameTableItem.MarketID
                            && codeInfo.ContractID.equalsIgnoreCase(nameTableItem.ContractID)) {
                        // Child index is row + shift − first visible position, floored at 0. For
                        // example, with one header and list position 3 first on screen, row 2 maps
                        // to 2 + 1 − 3 = child 0.
                        int index = i + viewPosShift - firstVisiblePos;
                        if (index < 0) {
                            index = 0;
                        }
                        View view = listView.getChildAt(index);
                        listAdapter.getView(i, view, listView);
                        codeList.remove(j);
                        break;
                    }
                }
            } else {
                int index = i + viewPosShift - firstVisiblePos;
                if (index < 0) {
                    index = 0;
                }
                View view = listView.getChildAt(index);
                listAdapter.getView(i, view, listView);
            }
        }
    }

    /**
     * Rebuilds the tab bar from the manager's group list on every call, marking selectedGroupIndex
     * as selected. With a null list the selection and tabs are left as they were, and only the tab
     * bar visibility is recomputed.
     */
    private void initGroupTabs() {
        ArrayList<Integer> plateIds = PbNewSelfDataManager.getInstance().getSelfGroupPlateIdList();
        if (plateIds != null) {
            // The selection falls back to the first group when its index is past the end, its
            // plate no longer exists, or another plate now sits at that index. For example, with
            // groups A, B, C and C selected, deleting C leaves two entries, index 2 is out of
            // range, and A is shown.
            if (selectedGroupIndex >= plateIds.size()) {
                selectedGroupIndex = 0;
            } else if (!PbNewSelfDataManager.getInstance().isSelfGroupExistByPlateId(selectedPlateId)) {
                selectedGroupIndex = 0;
            } else if (plateIds.get(selectedGroupIndex) != selectedPlateId) {
                selectedGroupIndex = 0;
            }
            selectedPlateId = plateIds.get(selectedGroupIndex);
        }

        // The group settings button is looked up and wired only on the first call.
        if (groupSettingButton == null) {
            groupSettingButton = contentView.findViewById(R.id.btn_self_group_setting);
            groupSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToSelfEditPage(1);
                }
            });
        }

        //设置 Tab 标题
        ArrayList<String> groupNames = new ArrayList<>();
        if (plateIds != null) {
            for (int i = 0; i < plateIds.size(); i++) {
                groupNames.add(PbNewSelfDataManager.getInstance().getSelfGroupPlateNameByPlateId(plateIds.get(i)));
            }
            // A "+" tab follows the group names. Its position equals the number of groups, and
            // onGroupTabSelected treats that position as add-group.
            groupNames.add("+");

            PbTabLayout pbTabLayout = (PbTabLayout) contentView.findViewById(R.id.pb_self_groups_tab_layout);
            pbTabLayout.addTabLayout(groupNames, R.layout.pb_self_fragment_group_tab_item,
                    (tab, position) -> onGroupTabSelected(plateIds, tab, position),
                    selectedGroupIndex, true);
        }
        updateGroupTabVisibility();
    }

    /**
     * Positions past the "+" tab are ignored. After a group is added, a reported contract change
     * only refills rows, while a group change also rebuilds the tabs.
     */
    private void onGroupTabSelected(ArrayList<Integer> plateIds, TabLayout.Tab tab, int index) {
        //点击添加
        if (index == plateIds.size()) {
            PbNewSelfUIManager.getInstance().addSelfGroup(mActivity, new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshListAndGuide();
                    subscribeHQ(false);
                }

                @Override
                public void onSelfGroupChange() {
                    reloadAfterGroupChange();
                }
            });
        } else if (index < plateIds.size()) {
            selectedGroupIndex = index;
            selectedPlateId = plateIds.get(index);
            refreshListAndGuide();
            subscribeHQ(false);
        }
    }

    // ==================== Data & Display ====================
    private void filterSelfContracts() {
        // Refills displayItems from the selected group. Each contract is looked up in the name
        // table and kept if the current market filter accepts it, and any contract missing from
        // the name table is removed from the group in PbNewSelfDataManager. The loop walks
        // groupContracts, a separate copy, so those removals do not change the list being walked.
        if (groupContracts == null) {
            groupContracts = new ArrayList<>();
        }
        groupContracts.clear();
        ArrayList<PbCodeInfo> source = PbNewSelfDataManager.getInstance().getSelfGroupContractList(selectedPlateId);
        if (source != null && source.size() > 0) {
            groupContracts.addAll(source);
        }
        m_itemCount = groupContracts.size();

        displayItems.clear();
        boolean hasOrphan = false;
        for (int i = 0; i < m_itemCount; i++) {
            PbCodeInfo item = groupContracts.get(i);
            if (item == null) continue;

            PbNameTableItem tableItem = PbHQDataManager.getInstance().getNameTableItem(item.MarketID, item.ContractID);
            if (tableItem == null) {
                // 本地N表没有该合约信息，移除
                PbNewSelfDataManager.getInstance().removeContractInGroup(item, selectedPlateId);
                hasOrphan = true;
                continue;
            }

            // Ids 100 and any unknown id reach default and keep the row. 102 keeps rows passing
            // any of isStockQH, isStockGZQiQuan or isStockQHQiQuan, and 103 checks only the market
            // id through isStockQiQuan.
            switch (currentMarketType) {
                default:
                    displayItems.add(tableItem);
                    break;
                case 101: {
                    if (PbDataTools.isStockZQ(tableItem.MarketID, tableItem.GroupFlag)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
                case 102: {
                    if (PbDataTools.isStockQH(tableItem.MarketID, tableItem.GroupFlag) ||
                            PbDataTools.isStockGZQiQuan(tableItem.MarketID, tableItem.GroupFlag) ||
                            PbDataTools.isStockQHQiQuan(tableItem.MarketID, tableItem.GroupFlag)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
                case 103: {
                    if (PbDataTools.isStockQiQuan(tableItem.MarketID)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
                case 104: {
                    if (PbDataTools.isStockXH(tableItem.MarketID, tableItem.GroupFlag)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
                case 105: {
                    if (PbDataTools.isStockGJSXH(tableItem.MarketID, tableItem.GroupFlag)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
                case 106: {
                    if (PbDataTools.isStockWH(tableItem.MarketID, tableItem.GroupFlag)) {
                        displayItems.add(tableItem);
                    }
                    break;
                }
            }
        }

        // Marks the snapshot stale because the rows were just rebuilt. An active sort is then
        // reapplied, which retakes originalItems from the fresh, unsorted rows first.
        sortDirty = true;
        if (sortState != SORT_DEFAULT_CODE) {
            requestOptionalSorting();
        }

        // When contracts were removed, groupContracts and m_itemCount are reloaded so they match
        // the group as it now stands. A group of 8 with 2 unresolved contracts, for example, ends
        // with m_itemCount 6.
        if (hasOrphan) {
            if (groupContracts == null) groupContracts = new ArrayList<>();
            groupContracts.clear();
            source = PbNewSelfDataManager.getInstance().getSelfGroupContractList(selectedPlateId);
            if (source != null && source.size() > 0) {
                groupContracts.addAll(source);
            }
            m_itemCount = groupContracts.size();
        }
        listAdapter.notifyDataSetChanged();
    }

    // ==================== HQ Subscribe ====================
    private void subscribeHQ(boolean clear) {
        // Builds one subscription request, with key "1" holding the contract list and key "5" the
        // field numbers of the current columns. With clear set to true, the contract list is
        // empty.
        PbJSONArray jsonArray = new PbJSONArray();
        if (!clear) {
            // Widens the stored window: first 30 and last 36, for example, become last 45. The
            // widened value stays in m_lastVisible for later redraws.
            if (m_lastVisible < m_firstVisible + PREFETCH_COUNT) {
                m_lastVisible = m_firstVisible + PREFETCH_COUNT;
            }

            if (displayItems == null) {
                displayItems = new ArrayList<>();
            }
            for (int i = m_firstVisible; i < displayItems.size(); i++) {
                if (i >= m_lastVisible) {
                    break;
                }
                PbNameTableItem contract = displayItems.get(i);
                if (contract != null) {
                    // For rows passing any of the option checks, the underlying contract is also
                    // added, ahead of the row itself, but only when PbHQDataManager returns data
                    // for both the row and its underlying.
                    if (PbDataTools.isStockQiQuan(contract.MarketID)
                            || PbDataTools.isStockGZQiQuan(contract.MarketID, contract.GroupFlag)
                            || PbDataTools.isStockQHQiQuan(contract.MarketID, contract.GroupFlag)) {

                        PbStockRecord stockRecord = new PbStockRecord();
                        if (PbHQDataManager.getInstance().getHQData(stockRecord, contract.MarketID, contract.ContractID, contract.GroupFlag)) {
                            if (stockRecord.OptionRecord != null) {
                                PbStockRecord stockOptionRecord = new PbStockRecord();
                                if (PbHQDataManager.getInstance().getHQData(stockOptionRecord, stockRecord.OptionRecord.StockMarket,
                                        stockRecord.OptionRecord.StockCode, 0)) {
                                    PbJSONObject mJsonObject = new PbJSONObject();
                                    mJsonObject.put("2", PbSTD.IntToString(stockOptionRecord.MarketID), false);
                                    mJsonObject.put("3", stockOptionRecord.ContractID, false);
                                    jsonArray.add(mJsonObject.getString());
                                }
                            }
                        }
                    }
                    PbJSONObject jsonObject = new PbJSONObject();
                    jsonObject.put("2", PbSTD.IntToString(contract.MarketID), false);
                    jsonObject.put("3", contract.ContractID, false);
                    jsonArray.add(jsonObject.getString());
                }
            }
        }

        PbJSONObject jsonObject = new PbJSONObject();
        jsonObject.put("1", jsonArray.getString(), true);
        jsonObject.put("5", getSubscribeFieldNos(), true);
        String subscribeData = jsonObject.toJSONString();

        // The page id serves as both owner and receiver of the subscription.
        PbHQController.getInstance().HQSubscribe(getPageId(), getPageId(), 0, subscribeData);

    }

    /**
     * Loads titleSettings if the header has not been built, so a subscription made before
     * buildHeaderColumns still gets the column fields.
     */
    private String getSubscribeFieldNos() {
        //获取表头字段
        if (titleSettings == null) {
            titleSettings = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        }
        ArrayList<String> subs = new ArrayList<>();
        for (PbMyTitleSetting setting : titleSettings) {
            subs.add(setting.id);
        }
        String needSubScribeFields = PbViewTools.getHQSubscribeFieldNoArray(subs);
        return needSubScribeFields;
    }

    // ==================== Long Click Menu ====================
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Whenever there are rows, the position is lowered by one to index displayItems, so
        // position 4 opens the menu for row 3. Positions past the last row open nothing, and the
        // long press is always reported as handled.
        if (displayItems.size() >= 1) {
            position -= 1;
        }
        pos = position;
        if (pos < displayItems.size()) {
            PbNameTableItem nameTableItem = displayItems.get(pos);
            PbCodeInfo codeInfo = new PbCodeInfo(nameTableItem.MarketID, nameTableItem.ContractID, nameTableItem.ExchContractID, nameTableItem.GroupOffset, nameTableItem.ContractName, nameTableItem.GroupFlag);
            processItemLongClickMenu(codeInfo);
        }
        return true;
    }

    /**
     * One menu window is created on first use and then reused. Later calls only swap in the
     * contract and group, so its listeners are set once per window until onDestroy clears it.
     */
    public void processItemLongClickMenu(PbCodeInfo contract) {
        if (menuWindow == null) {
            menuWindow = new PbContractMenuWindow(mActivity, mPagerId, contract, true, selectedPlateId);
            menuWindow.setOutsideTouchable(true);
            menuWindow.setOnSelfChangeListener(new PbOnSelfChangeListener() {
                @Override
                public void onSelfContractChange() {
                    refreshListAndGuide();
                    subscribeHQ(false);
                }

                @Override
                public void onSelfGroupChange() {
                    reloadAfterGroupChange();
                }
            });
            menuWindow.setOnQuickTradeDismissListener(new reOnDismissListener());
        } else {
            menuWindow.updateContract(contract, selectedPlateId);
        }

        menuWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    // ==================== Horizontal Scroll ====================
    @Override
    public void onScrollChanged(PbObserverCHScrollView.ScrollType scrollState) {
        if (scrollState == PbObserverCHScrollView.ScrollType.IDLE) {
            super.regHandler();
        } else {
            super.unRegHandler();
        }
    }

    /**
     * The edge callbacks drive the arrow hints. The left arrow hides only at the left edge. The
     * right arrow hides at the right edge and shows elsewhere only when there are more than three
     * columns.
     */
    @Override
    public void onScrollToLeftEdge() {
        leftIcon.setVisibility(View.INVISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollToRightEdge() {
        leftIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollToMiddle() {
        leftIcon.setVisibility(View.VISIBLE);
        if (titleSettings != null && titleSettings.size() > 3) {
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tab bar hides only when the hide-title preference is on and there is at most one group,
     * or no group list at all. With the preference on and two groups, it stays visible.
     */
    private void updateGroupTabVisibility() {
        boolean hideTitle = PbPreferenceEngine.getInstance().getBoolean(
                "MySettingConfig", "PREF_KEY_SELF_ONE_GROUP_HIDE_TITLE", false);
        ViewGroup rlGroupTab = (ViewGroup) contentView.findViewById(R.id.prl_self_group_tab);
        ArrayList<Integer> plateIds = PbNewSelfDataManager.getInstance().getSelfGroupPlateIdList();

        if (rlGroupTab != null) {
            if (hideTitle && (plateIds == null || plateIds.size() == 1)) {
                rlGroupTab.setVisibility(View.GONE);
            } else {
                rlGroupTab.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAllDataReturned() {
        scrollListToTop();
    }

    @Override
    public void requestHqPush() {
        subscribeHQ(false);
    }

    @Override
    public void onSelfUploadSuccess() {
    }

    @Override
    public void onSelfUploadFail() {
    }

    /**
     * Tabs are rebuilt before the rows so the selected plate still exists after the download
     * replaced the groups, and the subscription follows the new rows.
     */
    @Override
    public void onSelfDownloadSuccess() {
        PbSingleToast.makeText(mActivity, "成功从云端同步自选合约", Toast.LENGTH_LONG).show();
        initGroupTabs();
        refreshListAndGuide();
        subscribeHQ(false);
    }

    @Override
    public void onSelfDownloadFail() {
        PbSingleToast.makeText(mActivity, "下载自选合约失败", Toast.LENGTH_LONG).show();
    }

    /**
     * The host activity must be a PbBaseActivity; any other host fails the cast.
     */
    @Override
    public void onSelfAuthExpire() {
        ((PbBaseActivity) mActivity).showAuthExpireDialog();
    }

    @Override
    public void onSelfDownloadSuccessNoData() {
        PbSingleToast.makeText(mActivity, "云端为空", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLastUploadTimeGet(String lastBackupTimeStamp, String lastBackupDevice) {

    }

    /**
     * After the quick-trade menu closes, this page is registered again as the top page and its
     * handler is attached to the page's UI listener. Quote and trade replies then reach
     * messageHandler again.
     */
    class reOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mPagerId = getPageId();
            mBaseHandler = messageHandler;
            PbUIManager.getInstance().registerTop(mPagerId);
            PbUIListener uiListener = PbUIManager.getInstance().getUIListener(mPagerId);
            if (uiListener != null) {
                uiListener.regHandler(mBaseHandler);
            }
        }
    }

    /**
     * Maps a clicked header back to its column by matching view ids against item2 to item51. Scan
     * position i is the same index k that buildHeaderColumns used for item(k+2). The cells are
     * looked up again from contentView on every click.
     */
    class OnNeedSortFieldClickListener implements View.OnClickListener {
        TextView[] mTextViewItems = new TextView[50];

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 50; i++) {
                String tv_id = String.format("item%d", i + 2);
                mTextViewItems[i] = (TextView) contentView.findViewById(mActivity.getResources().getIdentifier(tv_id, "id", mActivity.getPackageName()));
                if (v.getId() == mTextViewItems[i].getId()) {
                    sortFieldById(i, mTextViewItems[i]);
                    break;
                }
            }
        }
    }

    /**
     * Resets every other column to the neutral icon and state. The clicked column moves one step
     * through its cycle, and the new state decides whether the rows are sorted one way, the other
     * way, or restored.
     */
    public void sortFieldById(int index, TextView headValue) {

        /* 设置第一列以外的各个头部的签名 */
        for (int i = 0; i < columnHeaders.length; i++) {
            if (index != i) {// 排除自己
                columnSortStates[i] = SORT_NONE_STATE;
                setDownClickDrawable(columnHeaders[i]);
            }
        }
        if (columnSortStates[index] == SORT_NONE_STATE) {
            columnSortStates[index] = SORT_CYCLE_START;
            setDrawable(R.drawable.pb_list_down_clickable_icon, headValue);
        }
        // From NONE the state becomes 4 >> 1 = 2 (down); from 2 it becomes 1 (up); from 1 it
        // becomes 0, which resets. A click after a cancel from the edit button is forced to 1
        // instead.
        columnSortStates[index] = columnSortStates[index] >> 1;
        if (clickFirstColumn) {
            columnSortStates[index] = SORT_UP_STATE;
            clickFirstColumn = false;
        }
        if (columnSortStates[index] == SORT_UP_STATE) {// 上涨
            setDrawable(R.drawable.pb_zx_img_zdf, headValue);
            multiPurposeColumnHeader = headValue;
            m_bEdit = false;
            mHeadTvEdit.setText("取消排序");
            // The up arrow sets SORT_DESC_STATE, under which compareItems puts the smallest value
            // first. The down arrow below sets SORT_ASC_STATE, which puts the largest first, so a
            // first click on a column lists its largest values at the top.
            sortState = SORT_DESC_STATE;
            currentSortCode = SORT_DESC_CODE;
            m_iSortId = columnFieldIds[index];
            isZXUPDOWN = true;
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
            // Rows moved, so the subscription is rebuilt for whichever rows now fall in the
            // window.
            requestHqPush();
        } else if (columnSortStates[index] == SORT_DOWN_STATE) {// 下跌
            setDrawable(R.drawable.pb_zx_img_zdf_jiangxu, headValue);
            multiPurposeColumnHeader = headValue;
            m_bEdit = false;
            mHeadTvEdit.setText("取消排序");
            sortState = SORT_ASC_STATE;
            currentSortCode = SORT_ASC_CODE;
            isZXUPDOWN = true;
            m_iSortId = columnFieldIds[index];
            requestOptionalSorting();
            listAdapter.notifyDataSetChanged();
            requestHqPush();
        } else if (columnSortStates[index] == SORT_NONE_STATE) {// 默认状态
            resetSortState();
        }
    }

    /**
     * Returns the edit button to its edit role and restores unsorted rows only if a snapshot
     * exists. columnSortStates is left as it is, so a column reset through the settings drawer
     * resumes its cycle from where it was on its next click.
     */
    private void resetSortState() {
        m_bEdit = true;
        mHeadTvEdit.setText("编辑");
        if (multiPurposeColumnHeader != null) {
            setDrawable(R.drawable.pb_list_down_clickable_icon, multiPurposeColumnHeader);//置默认状态
        }
        isZXUPDOWN = false;
        sortState = SORT_DEFAULT_CODE;
        currentSortCode = SORT_DEFAULT_CODE;
        if (null != originalItems) {
            displayItems.clear();
            displayItems.addAll(originalItems);
            listAdapter.notifyDataSetChanged();
        }
        requestHqPush();
    }

    /**
     * Places the drawable at the right of the text, sized to its minimum width and height. It
     * needs an attached activity, because getActivity supplies the resources.
     */
    public void setDrawable(int res, TextView textView) {
        Drawable drawableImg = getActivity().getResources().getDrawable(res);
        drawableImg.setBounds(0, 0, drawableImg.getMinimumWidth(), drawableImg.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawableImg, null);
    }

    /**
     * Registers a row scroller, aligning it with the others through the two-argument addHViews.
     * Observer scrollers also report scroll stops to this fragment.
     */
    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        addHViews(hScrollView, listView);
        if (hScrollView instanceof PbObserverCHScrollView) {//需要监听滚动条滚动的view
            final PbObserverCHScrollView view = (PbObserverCHScrollView) hScrollView;
            view.setOnScrollStopListner(this);
        }
    }

    // 对自选合约排序
    public void requestOptionalSorting() {
        // The unsorted snapshot is retaken when the row count changed, after a visit to search
        // or edit, or after a refill from the group. Otherwise the earlier snapshot is kept.
        if (originalItems == null) {
            // Takes the snapshot first, then sorts. In the default state the call only refreshes
            // the snapshot. Collections.sort is stable, so rows whose values compare equal keep
            // their current order in displayItems.
            originalItems = new ArrayList<>();
        }
        if (originalItems.size() != displayItems.size() || sortDirty) {
            originalItems.clear();
            originalItems.addAll(displayItems);
            sortDirty = false;
        }
        if (sortState == SORT_DEFAULT_CODE) {
            return;
        }
        Collections.sort(displayItems, (obj0, obj1) -> compareItems(obj0, obj1));
    }

    /**
     * Loads both rows' records from PbHQDataManager on every comparison, so sorting n rows makes
     * on the order of n log n pairs of lookups. For rows passing any option check, the
     * underlying's record is also loaded from the option record's market and code with group flag
     * 0. For other rows the underlying record stays empty but is still passed to field formatting.
     */
    private int compareItems(PbNameTableItem element0, PbNameTableItem element1) {
        PbStockRecord record0 = new PbStockRecord();
        PbStockRecord record0Option = new PbStockRecord();
        boolean isQuanQiOrQH = PbDataTools.isStockQiQuan(element0.MarketID)
                || PbDataTools.isStockGZQiQuan(element0.MarketID, element0.GroupFlag)
                || PbDataTools.isStockQHQiQuan(element0.MarketID, element0.GroupFlag);
        if (isQuanQiOrQH) {
            PbHQDataManager.getInstance().getHQData(record0, element0.MarketID, element0.ContractID, element0.GroupFlag);
            if (record0.OptionRecord != null) {
                PbHQDataManager.getInstance().getHQData(record0Option, record0.OptionRecord.StockMarket, record0.OptionRecord.StockCode, 0);
            }
        } else {
            PbHQDataManager.getInstance().getHQData(record0, element0.MarketID, element0.ContractID, element0.GroupFlag);
        }
        PbStockRecord record1 = new PbStockRecord();
        PbStockRecord record1Option = new PbStockRecord();
        isQuanQiOrQH = PbDataTools.isStockQiQuan(element1.MarketID)
                || PbDataTools.isStockGZQiQuan(element1.MarketID, element1.GroupFlag)
                || PbDataTools.isStockQHQiQuan(element1.MarketID, element1.GroupFlag);
        if (isQuanQiOrQH) {
            PbHQDataManager.getInstance().getHQData(record1, element1.MarketID, element1.ContractID, element1.GroupFlag);
            if (record1.OptionRecord != null) {
                PbHQDataManager.getInstance().getHQData(record1Option, record1.OptionRecord.StockMarket, record1.OptionRecord.StockCode, 0);
            }
        } else {
            PbHQDataManager.getInstance().getHQData(record1, element1.MarketID, element1.ContractID, element1.GroupFlag);
        }
        // Every branch turns the field into a number and then orders by direction. The first list
        // formats with the underlying record and reads the number with StringToValue, and the
        // second formats without it. The default branch formats with the underlying and parses 万,
        // 亿, % and a minus sign through parseNumericValue.
        switch (m_iSortId) {
            // 需要期权标的行情计算的字段
            case 1:
            case 2:
            case 3:
            case 4:
            case 14:
            case 15:
            case 16:
            case 18:
            case 27:
            case 62:
            case 75:
            case 80:
            case 83:
            case 163:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 307:
            case 308:
            case 314:
            case 315:
            case 316:
            case 317:
            case 318:
            case 319:
            case 320:
            case 400: {
                float value0 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record0, m_iSortId, record0Option));
                float value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record1, m_iSortId, record1Option));
                // With SORT_DESC_STATE a larger value returns 1 and goes later, so values 3, 1, 2
                // end as 1, 2, 3. Any other state returns the reverse and gives 3, 2, 1.
                if (sortState == SORT_DESC_STATE) {
                    return value0 > value1 ? 1 : (value0 == value1 ? 0 : -1);
                } else {
                    return value0 > value1 ? -1 : (value0 == value1 ? 0 : 1);
                }
            }
            case 5:
            case 8:
            case 17:
            case 31:
            case 32:
            case 60:
            case 61:
            case 72:
            case 73:
            case 305:
            case 306: {
                float value0 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record0, m_iSortId));
                float value1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record1, m_iSortId));
                if (sortState == SORT_DESC_STATE) {
                    return value0 > value1 ? 1 : (value0 == value1 ? 0 : -1);
                } else {
                    return value0 > value1 ? -1 : (value0 == value1 ? 0 : 1);
                }
            }
            case 6: {
                // Volume text can carry a 万 or 亿 suffix, so it goes through parseNumericValue,
                // formatted without the underlying record.
                float volume0 = parseNumericValue(PbViewTools.getStringByFieldID(record0, 6));
                float volume1 = parseNumericValue(PbViewTools.getStringByFieldID(record1, 6));
                if (sortState == SORT_DESC_STATE) {
                    return volume0 > volume1 ? 1 : (volume0 == volume1 ? 0 : -1);
                } else {
                    return volume0 > volume1 ? -1 : (volume0 == volume1 ? 0 : 1);
                }
            }
            case 7: {
                // Amount is compared as the raw double from HQRecord rather than formatted text,
                // and a missing HQRecord counts as 0.
                double amount0 = (record0.HQRecord != null) ? record0.HQRecord.amount : 0.0;
                double amount1 = (record1.HQRecord != null) ? record1.HQRecord.amount : 0.0;
                if (sortState == SORT_DESC_STATE) {
                    return amount0 > amount1 ? 1 : (amount0 == amount1 ? 0 : -1);
                } else {
                    return amount0 > amount1 ? -1 : (amount0 == amount1 ? 0 : 1);
                }
            }
            case 23: {
                // Sorting on field 23 reads the formatted text of field 24, with every % removed.
                float porp0 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record0, 24).replaceAll("%", ""));
                float porp1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record1, 24).replaceAll("%", ""));
                if (sortState == SORT_DESC_STATE) {
                    return porp0 > porp1 ? 1 : (porp0 == porp1 ? 0 : -1);
                } else {
                    return porp0 > porp1 ? -1 : (porp0 == porp1 ? 0 : 1);
                }
            }
            case 25: {
                // Field 25 is formatted with the underlying record, and only the first % is
                // dropped before parsing.
                float rate0 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record0, 25, record0Option).replace("%", ""));
                float rate1 = PbSTD.StringToValue(PbViewTools.getStringByFieldID(record1, 25, record1Option).replace("%", ""));
                if (sortState == SORT_DESC_STATE) {
                    return rate0 > rate1 ? 1 : (rate0 == rate1 ? 0 : -1);
                } else {
                    return rate0 > rate1 ? -1 : (rate0 == rate1 ? 0 : 1);
                }
            }
            default: {
                float r0 = parseNumericValue(PbViewTools.getStringByFieldID(record0, m_iSortId, record0Option));
                float r1 = parseNumericValue(PbViewTools.getStringByFieldID(record1, m_iSortId, record1Option));
                if (sortState == SORT_DESC_STATE) {
                    return r0 > r1 ? 1 : (r0 == r1 ? 0 : -1);
                } else {
                    return r0 > r1 ? -1 : (r0 == r1 ? 0 : 1);
                }
            }
        }
    }

    /***************** 主题改变回调 ******************/
    @Override
    public void onAttach(Activity activity) {
        // The theme receiver lives from attach to detach. It is registered with the application's
        // local broadcast manager for the theme-change action and unregistered in onDetach.
        super.onAttach(activity);
        mReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    @Override
    public void onThemeChanged() {
        // Reapplies colors across the whole view tree, then builds a new adapter so rows redraw
        // with the new theme while keeping the first visible position. Alerts are queried again
        // for the new adapter, and the pull-to-refresh colors, the settings drawer and any
        // existing long-press menu are told about the change.
        PbViewTools.traversalViewTheme((ViewGroup) contentView);
        applyThemeColors();

        /* 重新初始化list view */
        int selection = 0;
        if (null != listView)
            selection = listView.getFirstVisiblePosition();
        PbLog.d("PBTHEMECHAGE", "old selection:" + selection);
        initListAdapter();
        queryUntriggeredAlerts();
        if (null != listView) {
            listView.initPullViewColors();
            listView.setSelection(selection);
        }
        settingMenuDrawer.onThemeChanged();
        if (menuWindow != null) {
            menuWindow.onThemeChanged();
        }
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQDetailDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> codeList, int reqNo) {

    }

    /*****************  Header 回调 ******************/

    /**
     * 联动滚动
     */
    @Override
    public void onHScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves every registered scroller except the one being touched to the new offset. Dragging
        // the header to x = 300, for example, smooth-scrolls every row scroller to (300, 0).
        for (PbCHScrollView scrollView : mHScrollViews) {
            if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * 设置正在滚动的view
     */
    @Override
    public void setTouchedView(PbCHScrollView touchView) {
        // The view set here is the one onHScrollChanged skips, so the scroller the user drags is
        // not driven back by its own offset.
        mTouchView = touchView;
    }

    /**
     * 获取正在滚动的view
     *
     * @return
     */
    @Override
    public PbCHScrollView getTouchView() {
        return mTouchView;
    }

    /**
     * 清空视图
     */
    @Override
    public void clearHScrollView() {
        // Recreates the list if it is null, then empties it. Header and row scrollers must
        // register again afterwards.
        if (null == mHScrollViews)
            mHScrollViews = new ArrayList<>();
        mHScrollViews.clear();
    }

    /**
     * 重置滚动条位置
     */
    @Override
    public void resetToPos() {
        // Smooth-scrolls every registered scroller back to the left edge.
        if (mHScrollViews == null)
            return;
        for (PbCHScrollView hScrollView : mHScrollViews) {
            hScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 增加滑动视图
     *
     * @param hScrollView 右边滑动条
     * @param hv_listView 总listview
     */
    public void addHViews(final PbCHScrollView hScrollView, ListView hv_listView) {
        // A new row scroller is aligned to the first registered scroller's offset. The alignment
        // is posted to the list view, so it runs later on that view's thread rather than
        // immediately, and it is skipped when the offset is 0. With a non-zero offset and a null
        // list, the method returns without registering the view.
        if (!mHScrollViews.isEmpty()) {
            int scrollX = mHScrollViews.get(0).getScrollX();
            // 第一个滑动条滚动
            if (scrollX != 0) {
                if (hv_listView == null)
                    return;
                hv_listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mHScrollViews.add(hScrollView);
    }

    /**
     * 动态添加owner页面的H Scroll View
     */
    @Override
    public void addHScrollView(PbCHScrollView hScrollView) {
        // Unlike addHViews, this does not align the new view to the others' offset. This class
        // implements PbOnHScrollListener, so the listener is always attached.
        if (mHScrollViews == null)
            mHScrollViews = new ArrayList<PbCHScrollView>();
        mHScrollViews.add(hScrollView);
        if (this instanceof PbOnHScrollListener) {
            hScrollView.setHScrollListener(this);
        }
    }

    /**
     * Supplies mPagerId, the subscription owner and receiver, and the adapter's page id.
     * refreshListAndGuide compares the host's current page with the same value written out as a
     * literal.
     */
    protected int getPageId() {
        return 803000;
    }

    @Override
    public void onMenuItemClick(int menuId) {
    }

    @Override
    public void onScrollStoped() {
    }

}
