/*
 * Shows the quote detail screen for one contract and lets the user move through a list of
 * contracts without leaving it. handleIntentData reads the contract coordinates from the Intent.
 * loadStockRecord then builds a PbStockRecord and resolveMarketFlags sets viewType, which selects
 * a cached fragment class for the current orientation. Every screen change ends in showFragment:
 * the first load, vertical flings, picks from the side contract list, and orientation switches.
 * showFragment passes a state Bundle (currentStateBundle or pendingBundle) so the incoming
 * fragment can restore its view. Title-bar icons, the end drawer, and the volume and back keys are
 * all forwarded to mCurrentFragment through small interfaces.
 */
package com.galrero.pbmobile.stockdetail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbGroupInfoRecord;
import com.galrero.hqunit.data.PbMarketInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.hqdetail.PbHqDetailSelfButton;
import com.galrero.pbmobile.customui.hqmenu.PbOnDrawerListener;
import com.galrero.pbmobile.customui.render.PbFFContractListView;
import com.galrero.pbmobile.hq.PbNetConnectTip;
import com.galrero.pbmobile.notchutils.NotchUtils;
import com.galrero.pbmobile.stockdetail.strategy.PbStrategy;
import com.galrero.pbmobile.utils.PbBaiduMonitor;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Holds a separate cache of fragment instances for each orientation, keyed by viewType. The title
 * bar, drawer and gesture state belong to the activity and survive fragment swaps.
 */
public class PbMarketDetailActivity extends PbBaseActivity implements View.OnClickListener {

    /**
     * 期货
     */
    public static final int VIEW_QIHUO = 0;
    /**
     * 股票期权
     */
    public static final int VIEW_GPQIQUAN = 1;
    /**
     * 股票
     */
    public static final int VIEW_GEGU = 2;
    /**
     * 指数
     */
    public static final int VIEW_ZHISHU = 3;
    /**
     * 贵金属
     */
    public static final int VIEW_GUIJINSHU = 4;
    /**
     * 现货(上海现货)
     */
    public static final int VIEW_XIANHUO = 5;
    /**
     * 期货期权
     */
    public static final int VIEW_QHQIQUAN = 10;
    /**
     * 港指期权
     */
    public static final int VIEW_GZQIQUAN = 12;
    /**
     * 外盘期货
     */
    public static final int VIEW_WAIPAN = 13;
    /**
     * 从市场列表点击进入行情详情
     */
    public static final String INTENT_KEY_MARKET = "market";
    /**
     * Read with getShortExtra into groupFlag, defaulting to 0 when absent.
     */
    public static final String INTENT_KEY_GROUPFLAG = "groupflag";
    /**
     * Required extra: handleIntentData returns false when it is missing or empty, and onPreCreated
     * then stops right after setContentView without loading any fragment.
     */
    public static final String INTENT_KEY_CODE = "code";
    /**
     * 从市场选择点击进入行情详情，页面index
     */
    public static final String INTENT_KEY_STOCKINDEX = "stockindex";
    /**
     * Key under which createDefaultBundle stores a serializable
     * PbHQDetailComFragment.FragmentState inside the fragment arguments.
     */
    public static final String INTENT_FRAGMENT_STATE = "fragment_state";
    /**
     * 跳转到指定界面
     */
    public static final String INTENT_KEY_DEF_VIEW_TYPE = "def_view_type";
    /**
     * 页面跳转动画
     */
    public static final String INTENT_FRAGMENT_ANIMAL_TYPE = "animal_type";
    /**
     * 无动画
     */
    public static final int TYPE_NO_ANIMAL = 0;
    /**
     * 从底部到顶部滑动
     */
    public static final int TYPE_BOTTOM_TO_TOP = 1;
    /**
     * 从顶部到底部滑动
     */
    public static final int TYPE_TOP_TO_BOTTOM = 2;
    /**
     * Request code passed to trade-login checks; like any code other than the two handled
     * specially, its result is forwarded to the cached fragment for the current viewType.
     */
    public static final int GO_QUICK_TRADE_LOGIN_FROM_DETAIL = 1217;
    /**
     * Request code for line-trade login; its result reaches the fragment through the generic
     * forwarding path in onActivityResult.
     */
    public static final int GO_LINE_TRADE_LOGIN_FROM_DETAIL = 1218;
    /**
     * Passed by onClickConditionList to PbYTZUtils.checkTradeLogin; the two codes below are
     * derived from it.
     */
    public static final int GO_CONDITION_LOGIN_FROM_DETAIL = 1219;
    private static final String TAG = "PbMarketDetailActivity";
    /**
     * Evaluates to 1220. onActivityResult returns immediately for this code, without calling the
     * fragment or super.
     */
    public static final int GO_ZSZY_LOGIN_FROM_DETAIL = GO_CONDITION_LOGIN_FROM_DETAIL + 1;
    /**
     * Evaluates to 1221. A RESULT_OK for this code makes the current fragment re-read its cycle
     * settings and sets bQHCycleSettingChange.
     */
    public static final int GO_CYCLE_SETTING = GO_CONDITION_LOGIN_FROM_DETAIL + 2;
    /**
     * Its click is handled in onClick; the back key is routed through the same id in onKeyDown.
     */
    private ImageView backIcon;// back 标题栏返回

    /**
     * Whole title bar. It is hidden in landscape full screen, and refreshHeader skips all work
     * while it is not visible.
     */
    private ViewGroup headContainer;
    private PbTextView middleUpText;
    private PbTextView middleDownText;
    /**
     * Holds codeText, mainText and exchangeText. refreshHeader hides it first and showSingleTitle
     * or showFuturesTitle shows it again.
     */
    private PbLinearlayout titleSubtitleLayout;// title sub title layout
    private TextView codeText;
    private TextView mainText;
    private TextView exchangeText;

    /**
     * Hidden until setQuickTradeBtn(true). While visible, refreshTradeButtons hides the
     * add-favourite button and locks the drawer.
     */
    private ImageView quickTradeIcon;
    private ImageView lineTradeIcon;
    private ImageView lineTradeDeleteIcon;
    private ImageView rightMenuIcon;
    /**
     * Built lazily on the first hint; its travel distance is fixed from the icon width measured at
     * that moment.
     */
    private ObjectAnimator tradeHintAnimator;
    private ObjectAnimator drawingHintAnimator;
    /**
     * Kept in a final field so onDestroy can remove exactly the instance that setQuickTradeBtn
     * posted.
     */
    private final Runnable quickTradeHintRunnable = () -> playQuickTradeHintAnimation();
    /**
     * Replaced by a new lambda on every setLineTradeMode(true) call; the lambda captures the icon
     * visibility from before that call.
     */
    private Runnable lineTradeHintRunnable;
    /**
     * Shared by all line-trade hints; its listener is replaced on each play so only one end
     * callback is attached.
     */
    private ObjectAnimator lineTradeAnimator;
    private ImageView drawingQuitIcon;
    /**
     * Notch spacer: shown in landscape with a width of NotchUtils.offsetForNotch only when
     * NotchUtils.shouldProcessNotch is true, and hidden otherwise.
     */
    private View offsetView;

    // 添加自选
    private PbHqDetailSelfButton addSelfButton;

    // 详情界面抽屉菜单功能
    private DrawerLayout drawerLayout;
    /**
     * Drawer child that receives the menu view supplied by the current fragment.
     */
    private FrameLayout drawerEndContainer;
    /**
     * Last menu view added to drawerEndContainer, compared by identity so the same view is not
     * removed and re-added.
     */
    private View drawerMenuView;

    //合约列表
    private PbFFContractListView contractListView;

    /**
     * Current contract code. It is first set from the Intent, then replaced by switchContract from
     * contractList entries.
     */
    private String contractCode;
    /**
     * Market id of the current contract, read together with contractCode and groupFlag by
     * loadStockRecord.
     */
    private short marketId;
    private short groupFlag;
    /**
     * Rebuilt as a new object by every loadStockRecord call; updateStockData later copies incoming
     * data into it rather than replacing the reference.
     */
    private PbStockRecord stockRecord;
    /**
     * Underlying record used only for the option expiry line; it is non-null only after
     * updateStockData receives a non-null second record.
     */
    private PbStockRecord underlyingRecord;
    /**
     * 当前合约在合约列表中的序号
     */
    private int contractIndex;
    /**
     * 合约列表
     */
    private ArrayList<PbNameTableItem> contractList;
    /**
     * 主界面显示类型
     */
    private int viewType = VIEW_QIHUO;
    //产品类型标记
    /**
     * 是否为期货
     */
    private boolean isFutures = false;
    /**
     * 外盘期货
     */
    private boolean isWPMarket = false;
    /**
     * 港指期权
     */
    private boolean isGZQiQuan = false;
    /**
     * 期货期权
     */
    private boolean isQHQiQuan = false;
    /**
     * 期权
     */
    private boolean isQiQuan = false;
    /**
     * 债券
     */
    private boolean isZq = false;
    /**
     * 指数
     */
    private boolean isIndex = false;
    /**
     * 全球指数
     */
    private boolean isGlobalIndex = false;
    /**
     * 贵金属现货
     */
    private boolean isGJSXH = false;
    /**
     * 上海黄金现货
     */
    private boolean isSHGoldXH = false;
    /**
     * 上海黄金延期
     */
    private boolean isSHGoldTD = false;
    /**
     * 现货
     */
    private boolean isXH = false;
    /**
     * 现货内商品期货
     */
    private boolean isCashQH = false;
    /**
     * 现货内股票
     */
    private boolean isCashGuPiao = false;
    /**
     * 板块指数
     */
    private boolean isBKIndex = false;
    /**
     * 国内外汇
     */
    private boolean isWH = false;

    /**
     * 是否禁止显示横屏, 从外部传入的值决定
     */
    private boolean disableLandscapeSwitch = false;
    /**
     * 隐藏交易
     */
    private boolean hiddenTrade = false;
    /**
     * 显示模式
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Only ever set to true in this class, after a successful cycle-setting result.
     */
    public boolean bQHCycleSettingChange = false;
    /**
     * Written by showSupportTrade; package-visible so other classes in this package can read it.
     */
    boolean supportTrade = true;
    /**
     * Its flags are updated on every showFragment call with the current orientation, and read back
     * through needShowGuidePop.
     */
    private PbGuidePopShowFlags guidePopFlags = new PbGuidePopShowFlags();   // 导航弹出框显示标记

    // 横竖屏fragment map
    private SparseArray<Object> portraitFragments = new SparseArray<>();
    /**
     * Maps viewType to the fragment class created by reflection when no instance is cached yet.
     * VIEW_QHQIQUAN and VIEW_GZQIQUAN map to the same class but get separate instances.
     */
    private SparseArray<Class> portraitFragmentClasses = new SparseArray<>();
    /**
     * Landscape counterpart of portraitFragments; an instance is created the first time that
     * viewType is shown in landscape.
     */
    private SparseArray<Object> landscapeFragments = new SparseArray<>();
    /**
     * Landscape counterpart of portraitFragmentClasses, filled by fillLandscapeFragmentMap.
     */
    private SparseArray<Class> landscapeFragmentClasses = new SparseArray<>();

    //由于detailActivity在解锁后可以自动识别方向，在重新渐变下可跳转,也就是onCreat先走了,后走的configChanged,所以需要一个标记配合。
    public boolean toSwitchOri = false;

    /**
     * 用于行情详情界面的逻辑切换. 此处用于做判断使用
     */
    private Bundle currentStateBundle;
    /**
     * 待使用的bundle
     */
    private Bundle pendingBundle;

    /**
     * Exposes the favourite button so fragments can act on it directly.
     */
    public PbHqDetailSelfButton getAddSelf() {
        return addSelfButton;
    }

    /**
     * @param record 切换合约后刷新自选数据
     */
    public void refreshSelf(PbStockRecord record) {
        // Passes 0 for both extra arguments, whereas refreshHeader passes mOwner and mReceiver.
        if (addSelfButton != null) {
            addSelfButton.refreshData(record, 0, 0);
        }
    }

    /**
     * Handles orientation only when switchOrientation asked for it. Rotations or other
     * configuration changes that arrive without toSwitchOri set are ignored here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toSwitchOri) {
            // Cleared before handling, so each switchOrientation request causes at most one
            // fragment swap.
            toSwitchOri = false;
            handleOrientationChange();
        }
    }

    /**
     * Setup order matters. The layout must exist before initViews looks up views. Both class maps
     * and stockRecord/viewType must be ready before loadInitialFragment instantiates and shows a
     * fragment.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_hq_detail_market_activity);

        // A missing intent or empty code leaves the activity showing only the bare layout; it does
        // not finish itself.
        if (handleIntentData() == false) {
            return;
        }

        // Must run before loadInitialFragment, because attachPortraitFragment looks up the class
        // for viewType in these maps.
        fillPortraitFragmentMap();
        fillLandscapeFragmentMap();

        initContractList();
        // the following should invoked after initContractList()
        initViews();
        // Always starts in portrait, matching the initial value of the orientation field, whatever
        // the device is holding.
        loadInitialFragment();

        // Until this runs, touchListener is null and dispatchTouchEvent feeds nothing to the
        // gesture detector.
        setFlingListener();

        loadStrategy();

        // The callbacks return the live state of whichever fragment is current at the time of each
        // call, not the fragment present at creation.
        netConnectTip = new PbNetConnectTip(new PbNetConnectTip.PbNetAttach() {
            @Override
            public Context getAttachContext() {
                return PbMarketDetailActivity.this;
            }

            @Override
            public boolean isPrepared() {
                // Stops the tip from acting on this context once the activity is destroyed.
                return !isDestroyed();
            }

            @Override
            public PbNetConnectTip getStateLayout() {
                // Returns null when the current fragment is not a PbBaseFragment, in which case no
                // tip layout is available.
                if (mCurrentFragment instanceof PbBaseFragment) {
                    return ((PbBaseFragment) mCurrentFragment).getNetConnectTip();
                }
                return null;
            }

            @Override
            public void onHQNetConnected() {
                // Connection events are forwarded only to PbBaseFragment subclasses; for other
                // fragments they are dropped.
                if (mCurrentFragment instanceof PbBaseFragment) {
                    ((PbBaseFragment) mCurrentFragment).onHQConnected();
                }
            }

            @Override
            public void onJYNetConnected() {
                if (mCurrentFragment instanceof PbBaseFragment) {
                    ((PbBaseFragment) mCurrentFragment).onJYConnected();
                }
            }
        });
    }

    /**
     * 策略相关方法
     */
    private void loadStrategy() {
        PbStrategy.getInstance().getStrategy();
    }

    /**
     * Order of checks: the ZSZY code is swallowed; the cycle-setting code is handled here;
     * everything else goes to the cached fragment and then to super.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == GO_ZSZY_LOGIN_FROM_DETAIL) {
            return;
        }

        if (requestCode == GO_CYCLE_SETTING) {
            // A non-OK result or a fragment without the listener is ignored, but the code is still
            // consumed and not passed on.
            if (resultCode == RESULT_OK && mCurrentFragment instanceof OnCycleSettingListener) {
                OnCycleSettingListener cycleSettingListener = (OnCycleSettingListener) mCurrentFragment;
                cycleSettingListener.onCycleSetting();
                bQHCycleSettingChange = true;
            }
            return;
        }

        // Uses the stored orientation and current viewType to find the cached fragment. If that
        // pair has never been shown, nothing is forwarded, though super still runs.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Fragment fragment = (Fragment) portraitFragments.get(viewType);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Fragment fragment = (Fragment) landscapeFragments.get(viewType);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reflects the "langflag" extra parsed in parseIntentFlags.
     */
    public boolean isBDisableLandscapeSwitch() {
        return disableLandscapeSwitch;
    }

    /**
     * Defaults when extras are absent: market 0, group flag 0, contract index 0, and defViewType
     * -1, which flows into every default FragmentState.
     */
    private boolean handleIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        contractCode = intent.getStringExtra(INTENT_KEY_CODE);
        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(contractCode)) {
            return false;
        }
        marketId = intent.getShortExtra(INTENT_KEY_MARKET, (short) 0);
        groupFlag = intent.getShortExtra(INTENT_KEY_GROUPFLAG, (short) 0);
        // Assumed to be the position of the contract in PbGlobalData's current stock array, which
        // the list copied below comes from.
        contractIndex = intent.getIntExtra(INTENT_KEY_STOCKINDEX, 0);
        defViewType = intent.getIntExtra(INTENT_KEY_DEF_VIEW_TYPE, -1);

        return true;
    }

    /**
     * Copies the global array into a private list, so later changes to the global list during this
     * screen do not shift contractIndex. onDestroy clears both.
     */
    private void initContractList() {
        contractList = new ArrayList<>(PbGlobalData.getInstance().mCurrentStockArray.size());
        contractList.addAll(PbGlobalData.getInstance().mCurrentStockArray);
        // Must run after handleIntentData, since it reads contractCode, marketId and groupFlag.
        loadStockRecord();

        parseIntentFlags();
    }

    /**
     * 用于初始化外部传入的标记
     */
    private void parseIntentFlags() {
        // Only the exact string "1" enables either flag; absent, empty or any other value leaves
        // it false.
        Intent intent = getIntent();
        if (intent != null) {
            String landFlag = intent.getStringExtra("langflag");
            this.disableLandscapeSwitch = !TextUtils.isEmpty(landFlag) && "1".equals(landFlag);

            String hideFlag = intent.getStringExtra("hideflag");
            this.hiddenTrade = !TextUtils.isEmpty(hideFlag) && "1".equals(hideFlag);
        }
    }

    /**
     * Looks up title-bar views and wires their click handlers. The three trade icons start GONE,
     * so the final refreshTradeButtons call enables the drawer menu unless trade is hidden
     * globally.
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.img_public_head_left_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);

        headContainer = (ViewGroup) findViewById(R.id.ind_detail_head);

        // 中间2行内容
        middleUpText = (PbTextView) findViewById(R.id.tv_llayout_middle_up);
        middleDownText = (PbTextView) findViewById(R.id.tv_llayout_middle_down);
        // 标题栏合约
        titleSubtitleLayout = (PbLinearlayout) findViewById(R.id.ll_title_subtitle_qihuo);
        codeText = (TextView) findViewById(R.id.tv_title_code);
        mainText = (TextView) findViewById(R.id.tv_title_main);
        exchangeText = (TextView) findViewById(R.id.tv_title_exchange);

        quickTradeIcon = (ImageView) findViewByIdAutoCast(R.id.img_public_head_quick_trade);
        // Hidden at start; setQuickTradeBtn controls it from then on.
        quickTradeIcon.setOnClickListener((v) -> onQuickTradeClick(v));
        quickTradeIcon.setVisibility(View.GONE);

        drawingQuitIcon = (ImageView) findViewByIdAutoCast(R.id.img_public_head_quit_drawing);
        drawingQuitIcon.setVisibility(View.GONE);
        // Ending drawing mode is delegated to the fragment with false; fragments other than
        // PbHQDetailComFragment ignore the click.
        drawingQuitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment instanceof PbHQDetailComFragment) {
                    PbHQDetailComFragment cFragment = (PbHQDetailComFragment) mCurrentFragment;
                    cFragment.onDrawLineClick(false);
                }
            }
        });

        lineTradeIcon = (ImageView) findViewByIdAutoCast(R.id.img_public_head_line_trade);
        lineTradeIcon.setOnClickListener((v) -> onLineTradeClick(v));
        lineTradeIcon.setVisibility(View.GONE);

        lineTradeDeleteIcon = (ImageView) findViewByIdAutoCast(R.id.img_public_head_line_trade_delete);
        lineTradeDeleteIcon.setOnClickListener((v) -> onLineTradeDeleteClick(v));
        lineTradeDeleteIcon.setVisibility(View.GONE);

        // 添加自选
        addSelfButton = (PbHqDetailSelfButton) findViewById(R.id.img_public_head_add_self);
        // Shown at start; refreshTradeButtons hides it whenever a trade or drawing icon becomes
        // visible.
        addSelfButton.setVisibility(View.VISIBLE);

        rightMenuIcon = (ImageView) findViewById(R.id.img_public_head_right_menu);
        // Opens the end drawer through openSettingMenu, which first attaches the current
        // fragment's menu view.
        rightMenuIcon.setOnClickListener((v) -> onRightMenuClick(v));

        // 详情界面抽屉菜单功能
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout_hq_detail);
        // The menu view is attached lazily. When the user starts dragging a closed drawer, the
        // current fragment's view is installed, so a swipe-open shows the right menu. In
        // landscape, any return to idle closes the drawer.
        this.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
                PbLog.d("Drawer", "onDrawerStateChanged, newState=" + newState);
                // STATE_DRAGGING only counts while the drawer is closed; once it is open, further
                // drags do not re-query the fragment.
                if (newState == DrawerLayout.STATE_DRAGGING && (!drawerLayout.isDrawerOpen(Gravity.END))) {
                    attachDrawerMenuView();
                } else if (newState == DrawerLayout.STATE_IDLE && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 横屏时关闭界面
                    closeSettingMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Open and close events reach only fragments implementing PbOnDrawerListener.
                if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener) {
                    ((PbOnDrawerListener) mCurrentFragment).onDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (mCurrentFragment != null && mCurrentFragment instanceof PbOnDrawerListener) {
                    ((PbOnDrawerListener) mCurrentFragment).onDrawerClosed();
                }
            }
        });
        // Container that attachDrawerMenuView fills; it is looked up before refreshTradeButtons
        // can trigger drawer changes.
        this.drawerEndContainer = (FrameLayout) findViewById(R.id.fl_drawer_end);


        // 刷新交易按钮的显示
        refreshTradeButtons();

        offsetView = findViewById(R.id.offset_view);
    }

    /**
     * Delegates with false; fragments that are not PbHQDetailComFragment get nothing.
     */
    private void onQuickTradeClick(View view) {

        if (mCurrentFragment instanceof PbHQDetailComFragment) {
            PbHQDetailComFragment cFragment = (PbHQDetailComFragment) mCurrentFragment;
            cFragment.onQuickTradeClick(false);
        }
    }

    /**
     * Forwards through the TitleBarIconClick path with the line-trade icon's id.
     */
    private void onLineTradeClick(View view) {
        onLineTradeIconClick();
    }

    /**
     * Forwards through the TitleBarIconClick path with the delete icon's id.
     */
    private void onLineTradeDeleteClick(View view) {
        onLineTradeDeleteIconClick();
    }

    /**
     * 点击菜单按钮，打开设置抽屉菜单
     */
    private void onRightMenuClick(View view) {
        // The menu icon is visible only while updateMenuAvailability(true) is in effect.
        openSettingMenu();
    }

    /**
     * 刷新交易按钮的显示状态
     */
    private void refreshTradeButtons() {

        // This is true when any of the three title-bar action icons is visible.
        // In that case the drawer menu is disabled and the add-to-favourites button is hidden to
        // make room.
        boolean tradeBtnShown = (quickTradeIcon != null && quickTradeIcon.getVisibility() == View.VISIBLE) // 闪电买入
                || (lineTradeIcon != null && lineTradeIcon.getVisibility() == View.VISIBLE)                // 划线交易
                || (drawingQuitIcon != null && drawingQuitIcon.getVisibility() == View.VISIBLE);        // 结束画线
        // Example: after setQuickTradeBtn(true), tradeBtnShown is true, so the menu icon is
        // hidden, the drawer is locked closed and the favourite button goes GONE. Hiding all three
        // icons reverses this.
        updateMenuAvailability(!tradeBtnShown);
        if (addSelfButton != null) {
            if (!tradeBtnShown) {
                addSelfButton.setVisibility(View.VISIBLE);
            } else {
                addSelfButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新抽屉菜单的可用性（可用性控制：菜单按钮、抽屉的锁定状态），根据以下条件
     * 如果当前设置为不显示交易，则不显示按钮也不让滑动抽屉
     */
    private void updateMenuAvailability(boolean available) {
        // The global hide-trade setting overrides the argument: menu hidden and drawer locked
        // whatever is passed.
        if (PbGlobalData.getInstance().isNeedHideTrade()) {
            rightMenuIcon.setVisibility(View.GONE);
            lockDrawer();
        } else {
            if (available) {
                rightMenuIcon.setVisibility(View.VISIBLE);
                unlockDrawer();
            } else {
                rightMenuIcon.setVisibility(View.GONE);
                lockDrawer();
            }
        }
    }

    /**
     * 打开设置抽屉菜单
     */
    public void openSettingMenu() {
        // Does nothing when the drawer is already open. The menu view is attached before opening
        // so the drawer shows the current fragment's menu.
        if (this.drawerLayout != null && !this.drawerLayout.isDrawerOpen(Gravity.END)) {
            PbLog.d("Drawer", "openSettingMenu");
            attachDrawerMenuView();
            this.drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * 关闭行情详情设置抽屉菜单
     */
    public void closeSettingMenu() {
        // Closing an already-closed drawer is allowed; only a null drawer is skipped.
        if (this.drawerLayout != null) {
            PbLog.d("Drawer", "closeSettingMenu");
            this.drawerLayout.closeDrawer(Gravity.END);
        }
    }

    private void lockDrawer() {
        if (this.drawerLayout != null) {
            // Stops user swipes from opening the drawer; used when trade icons are shown, in
            // landscape, and under global hide-trade.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void unlockDrawer() {
        if (this.drawerLayout != null) {
            // Restores swipe-to-open; only updateMenuAvailability(true) calls this, when trade is
            // not hidden globally.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * 将Fragment中的抽屉菜单view动态添加到Activity中
     */
    private void attachDrawerMenuView() {

        // When the fragment returns null, the previously attached view (if any) stays in the
        // container.
        if (this.mCurrentFragment != null && this.mCurrentFragment instanceof PbOnDrawerListener) {
            View menuView = ((PbOnDrawerListener) this.mCurrentFragment).getDrawerMenuView(this);
            if (menuView == null) {
                return;
            }
            // Only a different view instance replaces the container contents, removing whatever
            // was there before.
            if (this.drawerMenuView != menuView) {
                this.drawerMenuView = menuView;
                this.drawerEndContainer.removeAllViews();
                this.drawerEndContainer.addView(this.drawerMenuView);
            }
        }
    }

    /**
     * Fades the whole window from half to full opacity over 500 ms; any exception is swallowed so
     * a theme change never fails because of the animation.
     */
    private void playThemeFadeAnimation() {

        //add animation
        try {
            View v = getWindow().getDecorView();
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.5f, 1f).setDuration(500);
            alphaAnimator.start();
        } catch (Exception e) {

        }
    }

    /**
     * Re-themes only the title bar, the contract list and the notch spacer. Fragments are not
     * traversed here.
     */
    public void onThemeChanged() {
        PbLog.d(TAG, "qh detail change themed");

        playThemeFadeAnimation();
        PbViewTools.traversalViewTheme(headContainer);
        // PbViewTools.traversalViewTheme is called even when the contract list has not been
        // created yet and the field is null.
        PbViewTools.traversalViewTheme(contractListView);

        offsetView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_24_4"));
    }

    /**
     * 横竖屏切换后，更新横屏快速建仓
     */
    public void updateQuickTradeUiStyle() {
        // Lets the fragment restyle its quick-trade UI, for example after an orientation change;
        // other fragment types are skipped.
        if (mCurrentFragment instanceof PbHQDetailComFragment) {
            PbHQDetailComFragment cFragment = (PbHQDetailComFragment) mCurrentFragment;
            cFragment.onQuickTradeUIStyleChanged();
        }
    }

    public void showSupportTrade(boolean isSupport) {
        this.supportTrade = isSupport;
    }

    /**
     * The previous visibility is read before the change, so the hint plays only on a GONE to
     * VISIBLE transition. The 100 ms post runs on the icon's handler; the hint reads the icon's
     * measured width at that point.
     */
    public void setQuickTradeBtn(boolean bShow) {
        int visibility = quickTradeIcon.getVisibility();
        quickTradeIcon.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow && (visibility == View.GONE)) {
            // Re-posting the same runnable after a repeated hide/show does not remove an earlier
            // pending post.
            quickTradeIcon.postDelayed(quickTradeHintRunnable, 100);
        }

        refreshTradeButtons();
    }

    private void playQuickTradeHintAnimation() {

        // Example: a 48 px wide icon gives a translation of 0 to 32.16 px over 1.5 s. Later plays
        // reuse this animator and distance even if the width changes.
        if (tradeHintAnimator == null) {
            float maxTranslate = (float) (quickTradeIcon.getMeasuredWidth() * 0.67);
            tradeHintAnimator = ObjectAnimator.ofFloat(quickTradeIcon, "translationX", 0, maxTranslate)
                    .setDuration(1500);

        }
        tradeHintAnimator.start();
    }

    /**
     * Same GONE-to-VISIBLE rule and 100 ms delay as setQuickTradeBtn; the posted lambda is not
     * stored, so onDestroy does not remove it.
     */
    public void setDrawingBtn(boolean bShow) {

        int visibility = drawingQuitIcon.getVisibility();
        drawingQuitIcon.setVisibility(bShow ? View.VISIBLE : View.GONE);
        if (bShow && (visibility == View.GONE)) {
            drawingQuitIcon.postDelayed(() -> playDrawingHintAnimation(), 100);
        }

        refreshTradeButtons();
    }

    private void playDrawingHintAnimation() {

        // drawingHintAnimator is built on first use, which fixes its distance from the icon width.
        if (drawingHintAnimator == null) {
            // Example: a 50 px icon slides 0 to 30 px.
            float maxTranslate = (float) (drawingQuitIcon.getMeasuredWidth() * 0.6);
            drawingHintAnimator = ObjectAnimator.ofFloat(drawingQuitIcon, "translationX", 0, maxTranslate)
                    .setDuration(1500);

        }
        drawingHintAnimator.start();
    }

    /**
     * Passes the icon id with false; fragments not implementing TitleBarIconClick ignore it.
     */
    private void onLineTradeIconClick() {
        if (mCurrentFragment instanceof TitleBarIconClick) {
            TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
            cFragment.onIconClick(lineTradeIcon.getId(), false);
        }
    }

    /**
     * The fragment tells the delete action apart from the line-trade action by the icon id passed
     * here.
     */
    private void onLineTradeDeleteIconClick() {
        if (mCurrentFragment instanceof TitleBarIconClick) {
            TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
            cFragment.onIconClick(lineTradeDeleteIcon.getId(), false);
        }
    }

    /**
     * 划线交易、删除
     */
    public void setLineTradeMode(boolean bShow, boolean attachTrade) {
        // Captured before the change and given to the delayed hint, which animates only when the
        // icon was previously GONE.
        int visibility = lineTradeIcon.getVisibility();
        lineTradeIcon.setVisibility(bShow ? View.VISIBLE : View.GONE);
        // Tags carry booleans read later by playLineTradeHintAnimation: the icon tag says whether
        // line-trade is still on, and the delete tag says whether the delete icon should appear.
        lineTradeIcon.setTag(bShow);
        lineTradeDeleteIcon.setTag(bShow && attachTrade);
        if (bShow) {
            // The visibility of the delete icon is decided in the hint, not here, after the 100 ms
            // delay.
            lineTradeHintRunnable = () -> playLineTradeHintAnimation(visibility);
            lineTradeIcon.postDelayed(lineTradeHintRunnable, 100);
        } else {
            // On hide, both icons go GONE immediately; the delete icon's visibility is left to the
            // hint only when showing.
            lineTradeIcon.setVisibility(View.GONE);
            lineTradeDeleteIcon.setVisibility(View.GONE);
        }

        refreshTradeButtons();
    }

    /**
     * Runs 100 ms after setLineTradeMode(true). It reads the icon tag at run time, so a hide
     * within that delay cancels the slide-in. Both icons slide in from 0.67 of the icon width back
     * to 0, the reverse direction of the other hints.
     */
    private void playLineTradeHintAnimation(int visibility) {

        // The tag was set to a Boolean before the post, so the unboxing cast always finds a value.
        if ((visibility == View.GONE) && (Boolean) lineTradeIcon.getTag()) {
            float width = lineTradeIcon.getMeasuredWidth();
            if (lineTradeAnimator == null) {
                // The shared animator keeps the distance from its first build. The delete icon
                // below recomputes it from the current width each time.
                float maxTranslate = (float) (width * 0.67);
                lineTradeAnimator = ObjectAnimator.ofFloat(lineTradeIcon, "translationX", maxTranslate, 0)
                        .setDuration(1500);
            }
            float maxTranslate = (float) (width * 0.67);
            // A fresh, unstored animator for the delete icon is started every time.
            ObjectAnimator.ofFloat(lineTradeDeleteIcon, "translationX", maxTranslate, 0)
                    .setDuration(1500).start();

            // Clearing first keeps a single end listener, so the delete icon visibility is applied
            // once per play.
            lineTradeAnimator.removeAllListeners();
            lineTradeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Re-reads the delete tag at animation end, so a setLineTradeMode call during
                    // the 1.5 s slide decides the final state.
                    lineTradeDeleteIcon.setVisibility(((Boolean) lineTradeDeleteIcon.getTag()) ? View.VISIBLE : View.GONE);
                }
            });
            lineTradeAnimator.start();
        }
        // When no slide is running, for example when the icon was already visible, the delete icon
        // visibility is applied from its tag right away.
        if (lineTradeAnimator != null && !lineTradeAnimator.isStarted()) {
            lineTradeDeleteIcon.setVisibility(((Boolean) lineTradeDeleteIcon.getTag()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Volume keys return whatever the fragment returns. Back is always consumed and sent to the
     * fragment as a back-icon click. Everything else, or any key when the fragment lacks
     * TitleBarIconClick, falls back to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && mCurrentFragment instanceof TitleBarIconClick) {
            //add for qh detail keydown switch
            TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
            // true marks volume-down, matching the onVolumeKeyDown contract.
            return cFragment.onVolumeKeyDown(true);
        }

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && mCurrentFragment instanceof TitleBarIconClick) {
            //add for qh detail keydown switch
            TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
            return cFragment.onVolumeKeyDown(false);
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mCurrentFragment instanceof TitleBarIconClick) {
            //add for qh detail keydown switch
            TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
            // Same routing as onClick, so the fragment, not the activity, decides whether back
            // leaves the screen.
            cFragment.onIconClick(backIcon.getId(), false);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * When checkTradeLogin returns false, a bind listener is registered that opens the condition
     * list only after binding completes. Cancel and error are ignored. When the check passes, the
     * list opens immediately.
     */
    public void onClickConditionList() {
        if (!PbYTZUtils.checkTradeLogin(this, stockRecord, GO_CONDITION_LOGIN_FROM_DETAIL)) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickCondition();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String errorMsg, boolean hasLogined) {

                }
            });
            return;
        }
        PbYTZUtils.onClickCondition();
    }

    /**
     * Same flow as onClickConditionList, with the ZSZY request code; onActivityResult drops that
     * code's result without forwarding.
     */
    public void onClickZSZYList() {
        if (!PbYTZUtils.checkTradeLogin(this, stockRecord, GO_ZSZY_LOGIN_FROM_DETAIL)) {
            PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
                @Override
                public void onBindingComplete() {
                    PbYTZUtils.onClickZSZY();
                }

                @Override
                public void onBindingCancel() {

                }

                @Override
                public void onBindingError(String errorMsg, boolean hasLogined) {

                }
            });
            return;
        }
        PbYTZUtils.onClickZSZY();
    }

    /**
     * Reflects the "hideflag" extra; separate from the global hide-trade setting used by
     * updateMenuAvailability.
     */
    public boolean isHiddenTrade() {
        return this.hiddenTrade;
    }

    /**
     * Builds a new record from the three coordinates, then resolves flags, then fetches details.
     * The flags therefore use the group flag from the Intent or list entry, not the one
     * fetchStockDetails may overwrite. Each load, including every switch, is saved as recently
     * browsed.
     */
    private void loadStockRecord() {
        stockRecord = new PbStockRecord();
        stockRecord.ContractID = contractCode;
        stockRecord.MarketID = marketId;
        stockRecord.GroupFlag = groupFlag;

        // 根据产品给 viewType赋值
        resolveMarketFlags();
        // 获取 stockRecord 的各种字段
        fetchStockDetails();

        PbGlobalData.getInstance().saveRecentBrowerContract(stockRecord);
    }

    /**
     * All flags are recomputed on every call, so flags from the previous contract do not linger.
     * The if-chain is ordered: the first matching branch wins. For example, a contract that is
     * both an option and an index gets VIEW_GPQIQUAN.
     */
    private void resolveMarketFlags() {
        isFutures = PbDataTools.isStockQH(marketId,groupFlag);
        isQiQuan = PbDataTools.isStockQiQuan(marketId);
        isGZQiQuan = PbDataTools.isStockGZQiQuan(marketId, stockRecord.GroupFlag);
        isQHQiQuan = PbDataTools.isStockQHQiQuan(marketId, stockRecord.GroupFlag);
        isZq = PbDataTools.isStockZQ(marketId, stockRecord.GroupFlag);
        isBKIndex = PbDataTools.isStockBKIndex(marketId, stockRecord.GroupFlag);
        isIndex = PbDataTools.isStockIndex(marketId, stockRecord.GroupFlag);
        isGlobalIndex = PbDataTools.isGlobalIndex(marketId);
        isGJSXH = PbDataTools.isStockGJSXH(marketId, stockRecord.GroupFlag);
        isSHGoldXH = PbDataTools.isStockSHGoldXH(marketId, stockRecord.GroupFlag);
        isSHGoldTD = PbDataTools.isStockSHGoldTD(marketId, stockRecord.GroupFlag);
        isCashQH = PbDataTools.isStockCash_QH(marketId, stockRecord.GroupFlag);
        isCashGuPiao = PbDataTools.isStockCash_GuPiao(marketId);
        isXH = PbDataTools.isStockXH(marketId,groupFlag);
        isWPMarket = PbDataTools.isWPMarket(marketId);
        isWH = PbDataTools.isStockWH(marketId, stockRecord.GroupFlag);

        // 合约类型
        if (isQiQuan) {        // 期权
            viewType = VIEW_GPQIQUAN;
        } else if (isGlobalIndex) {        // 全球指数
            // Global indexes share the foreign-futures layout.
            viewType = VIEW_WAIPAN;
        } else if (isIndex) {
            viewType = VIEW_ZHISHU;
        } else if (isGJSXH && !isSHGoldXH) {
            viewType = VIEW_GUIJINSHU;
        } else if (isSHGoldXH) {
            viewType = VIEW_GUIJINSHU;
        } else if (isSHGoldTD) {
            // 上海黄金延期界面
            viewType = VIEW_GUIJINSHU;
        } else if (isWH) {
            // 外汇
            viewType = VIEW_GUIJINSHU;
        } else if (isXH) {
            // 现货内的商品期货和股票使用现货界面
            if (isCashQH || isCashGuPiao) {
                viewType = VIEW_XIANHUO;
            }
        } else if (isFutures) {
            // Checked after isXH, so a contract flagged as both spot and futures takes the spot
            // branch.
            viewType = VIEW_QIHUO;
        } else if (isQHQiQuan || isGZQiQuan) {     // （包括港指期权）
            viewType = VIEW_QHQIQUAN;
        } else if (isZq || isBKIndex) {      // isZq为证券
            viewType = VIEW_GEGU;
        } else {
            // Fallback for contracts matching none of the flags above.
            if (isWPMarket) {
                // 外盘期货界面
                viewType = VIEW_WAIPAN;
            } else {
                // 其他的，按期货了
                viewType = VIEW_QIHUO;
            }
        }
    }

    /**
     * When getHQData cannot fill the record, fields are taken from the name-table item and market
     * group info. GroupFlag can be written twice: first from the name item, then from mkt.Flag,
     * and the group value wins when both exist.
     */
    private void fetchStockDetails() {
        boolean hqDataOk = PbHQDataManager.getInstance().getHQData(stockRecord, marketId, contractCode, groupFlag);

        if (hqDataOk == false) {
            // 行情没接到stockRecord, 使用namtable的值初始化.
            PbNameTableItem nameItem = PbHQDataManager.getInstance().getNameTableItem(marketId, contractCode);
            if (nameItem != null) {
                stockRecord.PriceDecimal = nameItem.PriceDecimal;
                stockRecord.PriceRate = nameItem.PriceRate;
                stockRecord.VolUnit = nameItem.VolUnit;
                stockRecord.ContractName = nameItem.ContractName;
                stockRecord.GroupCode = nameItem.GroupCode;
                stockRecord.GroupFlag = nameItem.GroupFlag;
                stockRecord.GroupOffset = nameItem.GroupOffset;
                stockRecord.ExchContractID = nameItem.ExchContractID;
                stockRecord.Multiplier = nameItem.Multiplier;
            }
            // Looks up by the MarketID and ContractID set in loadStockRecord; fetchStockDetails
            // does not change either.
            PbGroupInfoRecord mkt = PbHQDataManager.getInstance().searchMarketGroupInfo(stockRecord.MarketID, stockRecord.ContractID);
            PbMarketInfoRecord mktInfo = PbHQDataManager.getInstance().getMarketInfoByMarket(stockRecord.MarketID);
            if (mktInfo != null) {
                stockRecord.MarketCode = mktInfo.Code;
            }
            if (mkt != null) {
                stockRecord.TradeFields = mkt.TradeFields;
                // Copies 4 elements of the session start and end arrays from the group record.
                PbSTD.memcpy(stockRecord.Start, mkt.Start, 4);
                PbSTD.memcpy(stockRecord.End, mkt.End, 4);

                // 期货的切换合约时，需要显示（主）标记，在这里赋值groupFlag
                stockRecord.GroupFlag = mkt.Flag;
            } else {
                // Only logged; the record keeps whatever the name table supplied.
                PbLog.e(TAG, "ERROR: MarketInfo.search failed,"+"marketId="+stockRecord.MarketID+",code="+stockRecord.ContractID);
            }
        }
    }

    /**
     * Chooses by the stored orientation field, not the live configuration; switchContract relies
     * on this.
     */
    private void attachFragment(int transitionAnimal) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            attachPortraitFragment(transitionAnimal);
        } else {
            attachLandscapeFragment(transitionAnimal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the global stock array as well as the copy, so the next opening of this screen needs
     * the caller to refill it. Pending quick-trade and line-trade hints are removed so they do not
     * run on dead views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (contractList != null) {
            contractList.clear();
            PbGlobalData.getInstance().mCurrentStockArray.clear();
        }

        if (lineTradeIcon != null) {
            lineTradeIcon.removeCallbacks(lineTradeHintRunnable);
        }

        if (quickTradeIcon != null) {
            quickTradeIcon.removeCallbacks(quickTradeHintRunnable);
        }
    }

    /**
     * Called after each data update from updateStockData.
     */
    private void refreshDisplay() {
        updateStatusBarTint();
        refreshHeader();
    }

    /**
     * Reads the live configuration: landscape uses a translucent bar, while portrait tints it from
     * the current record.
     */
    private void updateStatusBarTint() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mSystemBarEngine.setStatusBarTranslucentOrNot(true, null, false);
        } else {
            mSystemBarEngine.setDetailStatusBarTint(stockRecord, 5);
        }
    }

    /**
     * Uses the portrait map directly, without consulting orientation.
     */
    private void loadInitialFragment() {
        attachPortraitFragment(TYPE_NO_ANIMAL);
    }

    /**
     * Sets both the window flag and system UI flags so the status bar is hidden, then hides the
     * title bar. The notch spacer is shown only on devices where NotchUtils says processing is
     * needed.
     */
    private void enterFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        // hide status bar
        int uiOption = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        headContainer.setVisibility(View.GONE);

        if (NotchUtils.shouldProcessNotch(this)) {
            // 显示处理位移的占位view
            offsetView.setVisibility(View.VISIBLE);
            // The spacer takes the notch offset as width and fills the height, presumably beside
            // the fragment container in a RelativeLayout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(NotchUtils.offsetForNotch, RelativeLayout.LayoutParams.MATCH_PARENT);
            offsetView.setLayoutParams(lp);
        } else {
            // 如果不是有刘海屏的，那么需要将预留位置隐藏
            offsetView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses enterFullScreen: clears the flag and system UI flags, shows the title bar, resets
     * the fragment container's left margin to 0 and hides the spacer.
     */
    private void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);

        int uiOption = 0;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);

        // 状态栏
        headContainer.setVisibility(View.VISIBLE);
        NotchUtils.cancelProcessNotch(this);
        FrameLayout container = (FrameLayout) findViewById(R.id.framelayout_detail_activity);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.leftMargin = 0;
        container.setLayoutParams(lp);
        offsetView.setVisibility(View.GONE);
    }

    /**
     * Acts only when the live orientation differs from the stored one. The field is updated at the
     * end, so while showFragment runs it sees the change. It then uses pendingBundle and skips the
     * switch animation.
     */
    private void handleOrientationChange() {
        int configOri = getResources().getConfiguration().orientation;
        if (configOri != orientation) {
            if (configOri == Configuration.ORIENTATION_LANDSCAPE) {
                // landscape
                enterFullScreen();
                // Locking happens after the landscape fragment is attached; refreshTradeButtons on
                // return to portrait recomputes the lock.
                attachLandscapeFragment(TYPE_NO_ANIMAL);
                // The drawer stays locked in landscape and its availability is restored on return
                // to portrait.
                lockDrawer();
            } else if (configOri == Configuration.ORIENTATION_PORTRAIT) {
                // portrait
                exitFullScreen();
                attachPortraitFragment(TYPE_NO_ANIMAL);
                // Re-derives the menu lock and favourite-button visibility from the trade icons,
                // undoing the landscape lock.
                refreshTradeButtons();
            }
        }

        // Must follow the attach calls, because showFragment compares the live configuration
        // against this field.
        orientation = configOri;
    }

    /**
     * Fed every touch event by dispatchTouchEvent once setFlingListener has run.
     */
    protected GestureDetector mGestureDetector;
    /**
     * Wraps the detector so dispatchTouchEvent can call it without a null check on the detector
     * itself.
     */
    MyOnTouchListener touchListener;

    /**
     * A vertical fling up moves to the next contract and a fling down to the previous one, both
     * wrapping around the list. enableVerticalChange and getDisableVerticalChangeRect gate them.
     */
    public void setFlingListener() {

        PbOptionChangeGestureListener gestureListener = new PbOptionChangeGestureListener();
        gestureListener.setVerticalChangeListener(new PbOptionChangeGestureListener.VerticalChange() {
            @Override
            public void onUp() {
                PbLog.d("PbGesture", " fragment fling up");
                switchToNextContract();
            }

            @Override
            public void onDown() {
                PbLog.d("PbGesture", " fragment fling down ");
                switchToPreviousContract();
            }

            @Override
            public boolean enableVerticalChange() {
                // Flings are ignored for a list of 0 or 1 contracts, while the drawer is open, and
                // when a PbHQDetailBaseFragment reports it cannot change contract.
                if ((contractList == null) || contractList.size() <= 1) {
                    // 列表为单一合约
                    return false;
                }

                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    // 抽屉菜单打开时, 不允许切换
                    return false;
                }

                if (mCurrentFragment instanceof PbHQDetailBaseFragment) {
                    return ((PbHQDetailBaseFragment) mCurrentFragment).isContractChangeable();
                } else {
                    return true;
                }
            }

            @Override
            public Rect[] getDisableVerticalChangeRect() {
                // While the contract list is shown, a strip 140 dp wide by full screen height at
                // the left edge is excluded. Example: at density 3 that is roughly 420 px, so
                // flings over the list scroll it instead of switching contracts.
                if (contractListView != null && contractListView.isShow()) {
                    int rectWidth = PbViewTools.dip2px(PbGlobalData.getInstance().getContext(), 140.0f);
                    Rect rect = new Rect();
                    rect.set(0, 0, rectWidth, PbViewTools.getScreenSize(PbGlobalData.getInstance().getContext()).heightPixels);
                    return new Rect[]{rect};
                }
                return null;
            }
        });

        mGestureDetector = new GestureDetector(this, gestureListener);
        // The detector's return value is ignored by dispatchTouchEvent, so gesture detection never
        // consumes touches.
        touchListener = (event) -> dispatchGesture(event);
    }

    private boolean dispatchGesture(MotionEvent event) {

        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Every event goes to the gesture detector first and then through normal dispatch, so
     * fragments and child views still receive the same touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (touchListener != null) {
            touchListener.onTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要显示导航弹出框
     */
    public boolean needShowGuidePop(boolean isPortrait) {
        // Delegates to the flags that showFragment updates on each fragment change.
        return guidePopFlags.isPopupShown(isPortrait);
    }

    /**
     * Every class here is cast to PbHQDetailComFragment in showFragment, so any class added must
     * extend it and have a public no-argument constructor.
     */
    private void fillPortraitFragmentMap() {
        portraitFragmentClasses.put(VIEW_QIHUO, PbQiHuoPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_QHQIQUAN, PbQHQiQuanPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_GPQIQUAN, PbGPQiQuanPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_GZQIQUAN, PbQHQiQuanPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_XIANHUO, PbXianHuoPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_WAIPAN, PbWaiPanPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_GEGU, PbGeGuPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_ZHISHU, PbZhiShuPortDetailFragment.class);
        portraitFragmentClasses.put(VIEW_GUIJINSHU, PbGuiJinShuPortDetailFragment.class);
    }

    /**
     * 加载竖屏的界面
     *
     * @param type 动画类型
     */
    private void attachPortraitFragment(int type) {
        // Reuses the cached instance for viewType or creates one by reflection. On a reflection
        // failure nothing is cached and the method returns without changing the screen.
        Object newFragment = portraitFragments.get(viewType);
        boolean isNewInstance = false;
        if (newFragment == null) {
            try {
                newFragment = portraitFragmentClasses.get(viewType).newInstance();
                portraitFragments.put(viewType, newFragment);
                // Tells showFragment that the fragment has no previous view state to carry over.
                isNewInstance = true;
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }

        if (newFragment == null) {
            return;
        }
        // Assumes every mapped class is a PbHQDetailComFragment.
        showFragment((PbHQDetailComFragment) newFragment, isNewInstance, type);
    }

    private void fillLandscapeFragmentMap() {
        landscapeFragmentClasses.put(VIEW_QIHUO, PbQiHuoLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_QHQIQUAN, PbQHQiQuanLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_GPQIQUAN, PbGPQiQuanLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_GZQIQUAN, PbQHQiQuanLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_XIANHUO, PbXianHuoLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_WAIPAN, PbWaiPanLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_GEGU, PbGeGuLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_ZHISHU, PbZhiShuLandDetailFragment.class);
        landscapeFragmentClasses.put(VIEW_GUIJINSHU, PbGuiJinShuLandDetailFragment.class);
    }

    /**
     * 加载横屏的界面
     *
     * @param type 动画类型
     */
    private void attachLandscapeFragment(int type) {
        // Same caching as the portrait method; reflection failures are also written to PbLog.
        Object newFragment = landscapeFragments.get(viewType);
        boolean isNewInstance = false;
        if (newFragment == null) {
            try {
                newFragment = landscapeFragmentClasses.get(viewType).newInstance();
                landscapeFragments.put(viewType, newFragment);
                isNewInstance = true;
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                PbLog.e(TAG, e.toString());
            }
        }

        if (newFragment == null) {
            return;
        }
        // Shared path for both orientations; orientation-specific handling happens inside
        // showFragment.
        showFragment((PbHQDetailComFragment) newFragment, isNewInstance, type);
    }

    /**
     * 重要api,用于加载Fragment到界面
     *
     * @param isNewInstance 是否为新创建的Fragment
     * @param type          动画类型
     */
    private void showFragment(PbHQDetailComFragment newFragment, boolean isNewInstance, int type) {
        // Detects orientation changes by comparing the live configuration with the stored field.
        // This is true only inside handleOrientationChange, before the field is updated. The
        // guide-pop flags are updated with the same result.
        int configOri = getResources().getConfiguration().orientation;
        boolean isOrientationChanged = (configOri != orientation);

        // 横竖屏切换时界面弹窗处理
        guidePopFlags.updatePopupFlags(configOri, isOrientationChanged);


        // First fragment of the activity: fresh default arguments, then a transaction from no
        // fragment.
        if (mCurrentFragment == null) {
            Bundle bundle = createDefaultBundle();
            newFragment.setArguments(bundle);
            newFragment.updateStockData(stockRecord);
            turnToFragment(mCurrentFragment, newFragment, R.id.framelayout_detail_activity, null);

        } else {
            // Same instance, which happens when the new contract has the same viewType in the same
            // orientation. No transaction runs; the fragment gets the state saved by
            // switchContract, clears its detail screens and redraws.
            if (mCurrentFragment == newFragment) {
                Bundle bundle = currentStateBundle;
                newFragment.setArguments(bundle);
                newFragment.updateStockData(stockRecord);
                newFragment.updateBundleInSameFragment(bundle);
                newFragment.clearAllDetailScreen();
                newFragment.updateView();
            } else {
                Bundle bundle ;

                // An orientation change restores from the bundle handed to switchOrientation; a
                // contract switch restores from the state saved in switchContract.
                if (isOrientationChanged){
                    bundle = pendingBundle;
                }else {
                    bundle = currentStateBundle;
                }

                // Falls back to a fresh default when neither bundle was ever set.
                if (null == bundle) {
                    bundle = createDefaultBundle();
                }

                // Writes into the chosen bundle itself, which may be the same object held by
                // currentStateBundle or pendingBundle.
                bundle.putInt(INTENT_FRAGMENT_ANIMAL_TYPE, type);
                newFragment.setArguments(bundle);

                newFragment.updateStockData(stockRecord);

                turnToFragment(mCurrentFragment, newFragment, R.id.framelayout_detail_activity, null);
                // Runs after the transaction is requested, passing whether the fragment was just
                // created.
                newFragment.updateViewFromPrevious(bundle, isNewInstance);
            }
        }

        // Example: a fling up to a contract of the same viewType plays TYPE_BOTTOM_TO_TOP on the
        // reused fragment, while an orientation swap plays nothing.
        if (!isOrientationChanged) {
            newFragment.startSwitchAnimal(type);
        }
    }

    /**
     * 刷新标题栏
     */
    private void refreshHeader() {
        // Skipped in landscape full screen, where the title bar is GONE; exitFullScreen makes it
        // visible again but does not itself refresh it.
        if (headContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        if (addSelfButton != null) {
            // Unlike refreshSelf, this passes mOwner and mReceiver.
            addSelfButton.refreshData(stockRecord, mOwner, mReceiver);
        }

        // middle-up
        String name = PbViewTools.getStringByFieldID(stockRecord, 22);

        // Same field id as the page name used by startBaiduSdk and returned by
        // getCurrentRecordName.
        middleUpText.setText(name);

        // middle-down & 隐藏标题栏合约

        titleSubtitleLayout.setVisibility(View.GONE);
        // Every title piece is cleared and hidden first, so only the branch chosen below re-shows
        // its own parts.
        codeText.setText("");
        mainText.setText("");
        exchangeText.setText("");


        middleDownText.setVisibility(View.GONE);
        middleDownText.setText("");

        //use code instead of viewType
        if (isFutures) {
            // Futures are checked before options, so a contract flagged as both gets the futures
            // title.
            showFuturesTitle();
        } else if (isQHQiQuan || isGZQiQuan || isQiQuan) {
            showOptionExpiry();
        } else {
            showSingleTitle();
        }

        // Background colour is derived from the record each refresh, so it follows data changes.
        headContainer.setBackgroundColor(PbViewTools.getColorByFieldBcgMiddle(stockRecord, 5));
    }

    /**
     * Shows the exchange contract id when present, else the internal ContractID, with the main and
     * exchange labels hidden.
     */
    private void showSingleTitle() {
        if (stockRecord == null) {
            return;
        }

        titleSubtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(stockRecord.ExchContractID)) {
            codeText.setText(stockRecord.ExchContractID);
        } else {
            codeText.setText(stockRecord.ContractID);
        }

        mainText.setVisibility(View.GONE);
        exchangeText.setVisibility(View.GONE);
    }

    /**
     * 在标题中显示主力合约对应的合约名
     */
    public void updateMainContractSubCode(PbCodeInfo codeInfo) {
        // Overwrites codeText with the name in parentheses; a null info or empty name leaves the
        // title unchanged. The next refreshHeader resets it to the code.
        if (codeInfo != null && !TextUtils.isEmpty(codeInfo.ContractName)) {
            codeText.setText("(" + codeInfo.ContractName + ")");
        }
    }

    /**
     * Shows the code as in showSingleTitle, then a label for getStockZhlyFlag values 1 and 2, then
     * the first configured market name matching this market id.
     */
    private void showFuturesTitle() {
        if (stockRecord == null) {
            return;
        }

        titleSubtitleLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(stockRecord.ExchContractID)) {
            codeText.setText(stockRecord.ExchContractID);
        } else {
            codeText.setText(stockRecord.ContractID);
        }

        // Any value other than 1 or 2 hides mainText.
        int zhlyFlag = PbDataTools.getStockZhlyFlag(stockRecord.MarketID, stockRecord.ContractID, stockRecord.GroupFlag);
        if (zhlyFlag == 1) {      // isMain
            mainText.setText(getString(R.string.IDS_HQ_DETAIL_MAIN));
            mainText.setVisibility(View.VISIBLE);
        } else if (zhlyFlag == 2) {    // isSecond
            mainText.setText(getString(R.string.IDS_HQ_DETAIL_MAIN_CI));
            mainText.setVisibility(View.VISIBLE);
        } else {
            mainText.setVisibility(View.GONE);
        }

        // find exchange market name
        ArrayList<PbCUserMarket> settings = PbFuturesConfigBean.getInstance().getSettingList();
        // Stays null when the settings list is null or no entry matches, which hides exchangeText.
        String marketName = null;
        if (settings != null) {
            for (PbCUserMarket market : settings) {
                // Matches the market id as a decimal string, e.g. MarketID 3 matches an id list
                // containing "3". Entries whose mIds equals "812" are skipped.
                if ((market.getMarketIdList() != null) && market.getMarketIdList().contains(String.valueOf(stockRecord.MarketID))
                        && !market.mIds.equals(String.valueOf(812))) {
                    marketName = market.mName;
                    break;
                }
            }
        }


        if (!TextUtils.isEmpty(marketName)) {
            exchangeText.setText(marketName);
            exchangeText.setVisibility(View.VISIBLE);
        } else {
            exchangeText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing until both the option record and the underlying record exist. underlyingRecord
     * comes only from updateStockData, so the expiry line appears after the fragment supplies it.
     * Days are counted from the market trade date to StrikeDate.
     */
    private void showOptionExpiry() {
        if (stockRecord == null) {
            return;
        }

        if (stockRecord.OptionRecord == null ||
                underlyingRecord == null) {
            return;
        }

        int date = PbHQDataManager.getInstance().getMarketTradeDate(stockRecord.MarketID);
        int days = PbViewTools.getDaysDruationFromToday(date, stockRecord.OptionRecord.StrikeDate);

        String dateString = PbViewTools.getStringByFieldID(stockRecord, 308, underlyingRecord);
        // Fills the date text and the remaining-day count into a fixed template.
        String expiryString = String.format("%s到期(剩余%d天)", dateString, days);
        if (!TextUtils.isEmpty(expiryString)) {
            middleDownText.setText(expiryString);
            middleDownText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the back icon registers this activity as listener; other icons use lambdas. A
     * TitleBarIconClick fragment decides what back does; otherwise the activity finishes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backIcon.getId()) {
            if (mCurrentFragment instanceof TitleBarIconClick) {
                TitleBarIconClick cFragment = (TitleBarIconClick) mCurrentFragment;
                cFragment.onIconClick(backIcon.getId(), false);
            } else {
                finish();
            }
        }
    }

    /**
     * Wraps at the end. Example: with 5 contracts, index 2 goes to 3 and index 4 goes to 0. An
     * index outside 0..4 does nothing.
     */
    private void switchToNextContract() {
        if (contractList == null || contractList.isEmpty()) {
            return;
        }

        int stockCount = contractList.size();
        if (contractIndex >= 0 && contractIndex < stockCount - 1) {
            ++contractIndex; // switch to next
            switchContract(TYPE_BOTTOM_TO_TOP);
        } else if (contractIndex == stockCount - 1) {
            contractIndex = 0;
            switchContract(TYPE_BOTTOM_TO_TOP);
        }
    }

    /**
     * Wraps at the start. Example: with 5 contracts, index 0 goes to 4 and index 3 goes to 2. An
     * index outside 0..4 does nothing.
     */
    private void switchToPreviousContract() {
        if (contractList == null || contractList.isEmpty()) {
            return;
        }

        int stockCount = contractList.size();
        if (contractIndex == 0) {
            contractIndex = stockCount - 1;
            switchContract(TYPE_TOP_TO_BOTTOM);
        } else if (contractIndex > 0 && contractIndex < stockCount) {
            --contractIndex;
            switchContract(TYPE_TOP_TO_BOTTOM);
        }
    }

    /**
     * 合约切换
     */
    private void switchContract(int type) {
        // Saves the fragment's view state before the record is replaced; showFragment reuses it
        // through currentStateBundle. The cast assumes every cached fragment is a
        // PbHQDetailComFragment.
        if (mCurrentFragment != null) {
            // 先保存界面相关的Bundle, 由于需要在后面的attachFragment中使用, 因而需要属性来中储存.
            currentStateBundle = ((PbHQDetailComFragment) mCurrentFragment).createStockChangeIntent();
        }

        // contractIndex was range-checked by every caller before this call.
        PbNameTableItem item = contractList.get(contractIndex);
        contractCode = item.ContractID;
        marketId = item.MarketID;
        groupFlag = item.GroupFlag;

        // 重置stockRecord
        loadStockRecord();

        // loadStockRecord may change viewType, so attachFragment can pick a different cached
        // fragment or reuse the same one.
        attachFragment(type);

        // Keeps the side list's highlight in step with flings and selections.
        syncContractListPosition();
    }

    /**
     * 跳转到指定界面
     */
    private int defViewType;

    /**
     * 创建一个默认的Bundle(添加到Fragment的Arguments中)
     */
    private Bundle createDefaultBundle() {
        // Wraps a new FragmentState holding defViewType (-1 when the Intent gave none) and the
        // saved trend days. The same Bundle object becomes both pendingBundle and
        // currentStateBundle, so later edits through either field affect both.
        Bundle bundle = new Bundle();
        PbHQDetailComFragment.FragmentState fragmentState = new PbHQDetailComFragment.FragmentState();
        fragmentState.viewType = defViewType;
        //实时界面内部分时走势显示切换日期
        int trendDays = PbHQDetailComFragment.getTrendDaysFromSaved();
        fragmentState.trendDays = trendDays;
        bundle.putSerializable(INTENT_FRAGMENT_STATE, fragmentState);

        pendingBundle = bundle;
        currentStateBundle = pendingBundle;
        return pendingBundle;
    }

    /**
     * 用于打印和记录fragment中的targetBundle
     *
     * @param flag         打印调用的位置标记
     */
    private void logFragmentState(Bundle targetBundle, String flag) {
        // Reads the FragmentState under INTENT_FRAGMENT_STATE and logs it, or logs that it is
        // missing; the bundle must not be null.
        PbHQDetailComFragment.FragmentState state = (PbHQDetailComFragment.FragmentState) targetBundle.getSerializable(INTENT_FRAGMENT_STATE);
        if (state != null) {
            PbLog.d(TAG, flag + " targetBundle fragmentState：" + state.toString());

        } else {
            PbLog.d(TAG, flag + " targetBundle fragmentState==null");
        }
    }

    /**
     * No-op until the list view has been created by showOrDismissContractListView(true).
     */
    private void syncContractListPosition() {
        if (this.contractListView != null) {
            this.contractListView.setCurrentPosition(this.contractIndex);
        }
    }

    /**
     * 根据 contractListView 的index,显示指定合约
     */
    public void showContractByPosition(int index) {
        // Ignores out-of-range indexes and the current index. Example: with 10 contracts, index 10
        // or the current index causes no switch. Valid picks switch without animation.
        int count = this.contractList != null ? this.contractList.size() : 0;
        if (index >= 0 && index < count && this.contractIndex != index) {
            this.contractIndex = index;
            switchContract(TYPE_NO_ANIMAL);
        }
    }

    /**
     * Copies data into the existing record instead of replacing it, so references already handed
     * out see the new values. A null second argument clears the underlying record, which hides the
     * option expiry line on the next refresh.
     */
    public void updateStockData(PbStockRecord stockRecord, PbStockRecord desStockRecord) {
        if (stockRecord != null) {
            this.stockRecord.copyData(stockRecord);
        }

        if (desStockRecord != null) {
            if (underlyingRecord == null) {
                underlyingRecord = new PbStockRecord();
            }
            underlyingRecord.copyData(desStockRecord);
        } else {
            underlyingRecord = null;
        }

        refreshDisplay();
        startBaiduSdk();
    }

    @Override
    protected void startBaiduSdk() {
        // Page tracking changes only when the name is non-empty and differs from the last one: the
        // old page is ended, then the new one is started.
        String newPageName = PbViewTools.getStringByFieldID(stockRecord, 22);
        if (!TextUtils.isEmpty(newPageName) && !newPageName.equals(pageName)) {
            // 之前的页面结束
            PbBaiduMonitor.switchMonitorPage(false, this, pageName);
            pageName = newPageName;
            // 当前页面开始
            PbBaiduMonitor.switchMonitorPage(true, this, pageName);
        }
    }

    /**
     * Returns the title text set by refreshHeader.
     */
    public String getCurrentRecordName() {
        return (String) middleUpText.getText();
    }

    /**
     * Records the bundle for the next fragment and sets toSwitchOri, then requests the opposite
     * orientation; onConfigurationChanged completes the swap. An undefined orientation requests
     * nothing, but the flag stays set.
     */
    public void switchOrientation(Bundle bundle) {
        // detailActivity在解锁后可以自动识别方向，在重新渐变下可跳转,也就是onCreatActivity先走了,配置的configChange后走，所以需要一个标记来配合。
        pendingBundle = bundle;
        toSwitchOri = true;

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            PbLog.d(TAG, "竖屏-----》横屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PbLog.d(TAG, "横屏----》竖屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 合约列表（横屏左侧）是否正在显示
     */
    public boolean bShowContractListView() {
        // false until the list view has been created and is showing.
        return contractListView != null && contractListView.isShow();
    }

    /**
     * Implemented by detail fragments to receive title-bar clicks and volume keys. This activity
     * always passes false as panObj.
     */
    interface TitleBarIconClick {
        void onIconClick(int id, boolean panObj);

        /**
         * 手机音量上下键切换盘口类型
         *
         * @param volumeDown true为音量下键
         */
        boolean onVolumeKeyDown(boolean volumeDown);

        /**
         * 点击闪电买入后登录成功回调
         */
        void onTradeLoginCallback(int requestCode);

    }

    /**
     * Single-method type so dispatchTouchEvent can hold the gesture hook as a lambda.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }


    /**
     * The list view is created on first show only; a dismiss before any show does nothing.
     */
    public void showOrDismissContractListView(boolean bShow) {

        if (bShow) {
            if (this.contractListView == null) {
                initContractListView();
            }

            // Re-syncs the highlighted row each time the list is shown, since contractIndex may
            // have changed by fling while hidden.
            this.contractListView.showWindow(bShow);
            syncContractListPosition();
        } else {
            if (this.contractListView != null) {
                this.contractListView.showWindow(bShow);
            }
        }
    }

    /**
     * Binds the activity's own copy of the contract list. Selection switches the contract, show
     * and scroll-stop subscribe quotes for the visible rows, and dismiss returns to
     * single-contract quotes.
     */
    private void initContractListView() {
        this.contractListView = (PbFFContractListView) findViewById(R.id.pb_contract_list_view);

        //合约列表数据、选中监听、滑动停止及显示/隐藏监听
        this.contractListView.setContracts(this.contractList, this.contractIndex, (position, obj) -> onContractSelected(position, obj));
        this.contractListView.setStopListener(() -> onContractListStop());
        this.contractListView.setOnShowListener(() -> onContractListShow());
        this.contractListView.setOnDismissListener(() -> onContractListDismiss());
    }

    /**
     * Goes through showContractByPosition, so tapping the current contract is ignored.
     */
    private void onContractSelected(int position, Object obj) {
        // 点击合约列表, 切换行情
        showContractByPosition(position);

    }

    /**
     * Re-subscribes after scrolling stops, so the quotes follow the rows now in view.
     */
    private void onContractListStop() {
        this.hqListSubscribe();
    }

    /**
     * Subscribes the visible rows as soon as the list appears.
     */
    private void onContractListShow() {
        this.hqListSubscribe();
    }

    /**
     * Drops back to single-contract quotes when the list is dismissed.
     */
    private void onContractListDismiss() {
        this.hqSingleSubscribe();
    }

    /**
     * Subscribes quotes for the rows between the list view's start and end indexes; nothing
     * happens before the list view exists.
     */
    public void hqListSubscribe() {
        if (mCurrentFragment instanceof PbHQDetailComFragment
                && this.contractListView != null) {
            PbHQDetailComFragment cFragment = (PbHQDetailComFragment) mCurrentFragment;
            cFragment.hqListSubscribe(this.contractList, this.contractListView.getStartIndex(),
                    this.contractListView.getEndIndex());
        }
    }

    /**
     * Also requires the list view to exist, so it is skipped before the list was ever shown.
     */
    public void hqSingleSubscribe() {
        if (mCurrentFragment instanceof PbHQDetailComFragment
                && this.contractListView != null) {
            PbHQDetailComFragment cFragment = (PbHQDetailComFragment) mCurrentFragment;
            cFragment.hqSingleSubscribe();
        }
    }

    /**
     * Forwards quote updates for list rows; ignored while the list view has not been created.
     */
    public void notifyContractListView(ArrayList<PbCodeInfo> contractCodes, boolean isMarketStatus) {
        if (this.contractListView != null) {
            this.contractListView.notifyItemChanged(contractCodes, isMarketStatus);
        }
    }

    /**
     * true only for more than one contract; a null list or a single contract gives false, the same
     * rule that disables flings.
     */
    public boolean bSupportContractList() {
        return this.contractList == null ? false : this.contractList.size() > 1 ? true : false;
    }

    /**
     * 当前界面是不是传入的Fragment
     */

    public boolean isCurrentFragment(Fragment fragment) {
        // Identity comparison, so a different instance of the same fragment class returns false.
        return mCurrentFragment == fragment;
    }

    /**
     * Implemented by fragments that must reload after a cycle-setting result.
     */
    interface OnCycleSettingListener {
        void onCycleSetting();
    }
}
