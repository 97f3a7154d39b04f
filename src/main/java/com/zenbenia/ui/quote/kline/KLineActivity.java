/*
 * Shows one contract's quote screens (a flipper of tab views under a toolbar and a bottom nav bar)
 * and keeps the shared EsKLineData singleton in step with the selected contract, tab, orientation
 * and drawing modes. initData picks the contract from the intent, onAttachedToWindow wires the
 * toolbar and nav buttons, and onResume registers for EventBus and quote pushes and restores the
 * current tab, while onPause undoes most of that. KLineEvent messages with sender 2 then drive
 * contract and tab switching, toolbar refreshes, the progress bar and the jump to trading. A price
 * warning runs from the popup dialog through checkInput; when the price server is not yet
 * connected it waits behind an overlay until a MonitorEvent or the LoginHandler timeout resolves
 * it through insert or the handler.
 */
package com.zenbenia.ui.quote.kline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsDataTrackApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.MonitorEvent;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.MonitorOrderInsert;
import com.zenbenia.data.common.bean.QuoteLoginInfo;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.condition.EsConditionalOrderActivity;
import com.zenbenia.ui.common.setting.pricewarning.EsPriceWarningActivity;
import com.zenbenia.ui.common.setting.stoplp.EsStopLPOrderActivity;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsPriceWarnDialog;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.popupwindow.EsPriceMonitorPopupWindow;
import com.zenbenia.ui.quote.SortQuoteActivity;
import com.zenbenia.ui.quote.champion.EsChampionListActivity;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsKlineNavButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path lets the activity be opened through ARouter by path; callers pass the extras
 * named by the keys below.
 */
@Route(path = "/quote/klineActivity")
public class KLineActivity extends EsBaseActivity implements View.OnClickListener {

    private static final String TAG = "KLineActivity";
    /**
     * Contract number extra, read only when the position extra does not index into EsKLineData's
     * contract list.
     */
    public static final String KEY_CONTRACT_KLINE = "contract";
    /**
     * Source extra: values 1, 2, 3 and 5 open on the bottom view's tab at index 3 in initWidget,
     * and 1 to 4 choose which other screen dealSourceActivity closes before trading.
     */
    public static final String KEY_INTENT_SOURCE = "from";
    /**
     * Index into EsKLineData's contract list; the default of -1 means no position was given.
     */
    public static final String KEY_INTENT_LIST_POSITION = "position";

    /**
     * Sent with the search request from the popup and compared with the search result's data, so
     * only searches started from this screen change the contract.
     */
    private static final String KEY_SEARCH_SOURCE = "KLine";
    /**
     * Message code for the ten second connect timeout handled by LoginHandler.
     */
    private static final int LOGIN_TIME_OUT = 0;

    private int type;

    @BindView(R.id.es_kline_toolbar)
    EsKlineToolbar mToolbar;
    @BindView(R.id.view_flipper_and_scroll_view)
    FlipperAndScrollView mFlipperView;
    @BindView(R.id.pb_loading)
    ProgressBar mProgressBar;
    /**
     * kline nav bottom buttons
     */
    @BindView(R.id.es_kline_nav_button_bottomView)
    EsKlineBottomView mEsKlineBottomView;
    @BindView(R.id.es_kline_nav_button_news)
    EsKlineNavButton mNavBtnNews;
    @BindView(R.id.es_kline_nav_button_pannel)
    EsKlineNavButton mNavBtnPannel;
    @BindView(R.id.es_kline_nav_button_min)
    EsKlineNavButton mNavBtnMin;
    @BindView(R.id.es_kline_nav_button_kline)
    EsKlineNavButton mNavBtnKline;
    @BindView(R.id.es_kline_nav_button_trade)
    EsKlineNavButton mNavBtnTrade;
    @BindView(R.id.rl_approving)
    RelativeLayout mRlOverLay;

    /**
     * Set by the orientation button event (action 2100) and cleared in onResume; while set, tab
     * and contract switches lock the current orientation instead of following the sensor.
     */
    private boolean mIsClickChangeScreenFlag = false;
    private int mSourceInt;
    /**
     * Index of the shown contract in EsKLineData's contract list; switchPager wraps it at both
     * ends and a search result replaces it with the contract's favorites index.
     */
    private int mPosition;
    /**
     * Rebuilt on every configuration change, because onConfigurationChanged calls initPopWindow
     * again.
     */
    private EsPriceMonitorPopupWindow mPriceMonitorPopupWindow;
    /**
     * Kept so setScreen can dismiss the dialog when the screen turns landscape.
     */
    private EsPriceWarnDialog mMonitorDialog;
    /**
     * Cleared when back hides the waiting overlay or the wait times out, so a later successful
     * connect skips inserting the price warning.
     */
    private boolean mConfirm = true;
    /**
     * Built by checkInput and held while waiting for the price server, so insert can send it
     * later; dropped in onDestroy.
     */
    private MonitorOrderInsert mOrderInsert;
    /**
     * Created only when checkInput has to wait, so insert returns at once for results that arrive
     * when no wait was started.
     */
    private Handler mTimer;

    @Override
    protected int getContentView() {
        return R.layout.es_kline_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // The singleton is initialised before its flags are set, then the contract is resolved
        // from the intent, and only after that the cost price is computed.
        EsKLineData.getInstance().init(getApplicationContext());

        EsKLineData.getInstance().setLand(getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE);
        EsKLineData.getInstance().setTCSwitch(false);
        // The stored news type is 1-based while the index is 0-based, so a stored 1 selects index
        // 0.
        EsKLineData.getInstance().setSelectedTCIndex(this, EsSPHelper.getTCNewsType(this) - 1);
        EsKLineData.getInstance().setIsNewContract(true);

        getIntentInfo();

        EsKLineData.getInstance().calculateCostPriceInBackground(getApplicationContext());
    }

    private void getIntentInfo() {
        Intent intent = getIntent();

        // Position and source are read before the contract so the position can take precedence
        // over the contract number extra.
        mPosition = intent.getIntExtra(KEY_INTENT_LIST_POSITION, -1);
        mSourceInt = intent.getIntExtra(KEY_INTENT_SOURCE, 0);
        List<Contract> contractArrayList = EsKLineData.getInstance().getContractArrayList();
        String contractNo;
        // The position is used only when it lies inside the list: with five contracts, position 4
        // picks the last one, while 5 or -1 fall back to the contract number extra.
        if (contractArrayList != null && contractArrayList.size() > mPosition && mPosition >= 0) {
            Contract contract = contractArrayList.get(mPosition);
            // A null list entry yields a null number, which takes the toast-and-finish branch
            // below.
            contractNo = contract != null ? contract.getContractNo() : null;
        } else {
            contractNo = intent.getStringExtra(KEY_CONTRACT_KLINE);
        }
        if (contractNo != null) {
            if (type == 3 || type == 4) {
                EsDataTrackApi.addUserOptionContract(contractNo);
            }
            // The quote contract is preferred; the trade contract is looked up only when no quote
            // contract matches.
            Contract contract = EsDataApi.getQuoteContract(contractNo);
            if (contract == null) {
                contract = EsDataApi.getTradeContract(contractNo);
            }
            // When neither lookup finds the contract, the method returns without a toast or finish
            // and EsKLineData keeps whatever contract it held.
            if (contract == null) {
                return;
            }
            EsKLineData.getInstance().setContract(contract);
        } else {
            // Without any contract number the screen cannot show anything, so it toasts and
            // closes.
            ToastHelper.show(this, R.string.es_kline_activity_no_contract);
            finish();
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Dropping the window background leaves drawing to the activity's own layout.
        getWindow().setBackgroundDrawable(null);
        // For these sources the bottom view's tab at index 3 is passed through onClick, which
        // selects that nav button and shows its flipper view exactly as a user tap would.
        if (mSourceInt == 5 || mSourceInt == 1 || mSourceInt == 3 || mSourceInt == 2) {

            onClick(mEsKlineBottomView.getTabViewByIndex(3));
        }

    }

    private void initWidgetData() {
        // The popup must exist before the listener is set, because the first right toolbar button
        // shows it.
        initPopWindow();
        if (mToolbar != null) {
            // The toolbar title layout, single or double line, comes from the flipper view.
            mToolbar.updateContract(getIsDoubleTitle());
            //设置Toolbar的点击事件
            mToolbar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {

                @Override
                public void onClick(int id) {
                    //返回：依次退出划线、快速交易、遮罩层，最后关闭页面
                    if (id == R.id.es_kline_toolbar_left || id == R.id.es_kline_full_toolbar_left) {
                        if (EsKLineData.getInstance().isDrawLineModel()) {
                            mToolbar.exitDrawLineDialog();
                        } else if (mToolbar.isInQuickTrade()) {
                            mToolbar.exitQuickTrade();
                        } else {
                            // Hiding the overlay here also clears mConfirm, so a later successful
                            // connect will not insert the pending price warning.
                            if (mRlOverLay.getVisibility() == View.VISIBLE){
                                mRlOverLay.setVisibility(View.GONE);
                                mConfirm = false;
                            }else {
                                EsKLineData.getInstance().stopTimeCount();
                                finish();
                            }

                        }

                    } else if (id == R.id.es_kline_toolbar_right_first || id == R.id.es_kline_full_toolbar_right_first) {
                        // The first right button likewise leaves drawing mode or quick trade
                        // before it opens the popup.
                        if (EsKLineData.getInstance().isDrawLineModel()) {
                            mToolbar.exitDrawLineDialog();
                        } else if (mToolbar.isInQuickTrade()) {
                            mToolbar.exitQuickTrade();
                        } else {
                            // The popup is anchored to whichever toolbar layout is present: the
                            // normal button first, the full-screen one as a fallback.
                            View toolBar = mToolbar.findViewById(R.id.es_kline_toolbar_right_first);
                            if (toolBar == null) {
                                toolBar = mToolbar.findViewById(R.id.es_kline_full_toolbar_right_first);
                            }
                            mPriceMonitorPopupWindow.showAtDropDownLeft(toolBar);
                        }

                    } else if (id == R.id.es_kline_toolbar_right_second || id == R.id.es_kline_full_toolbar_right_second) {
                        //加、删自选
                        Contract contract = EsKLineData.getInstance().getContract();
                        // The contract is read at tap time so the favorite icon follows contracts
                        // changed by switchPager or a search.
                        mToolbar.updateFavoriteIcon(contract);
                    } else if (id == R.id.es_kline_toolbar_right_third || id == R.id.es_kline_full_toolbar_right_third) {
                        //快速交易面板隐藏、 快速交易面板显示
                        if (EsKLineData.getInstance().isDrawLineModel()) {
                            mToolbar.exitDrawLineDialog();
                        } else {
                            // On tab 0 this button opens EsF10Activity instead of toggling the
                            // quick trade panel.
                            boolean isJumpTradeChart = EsKLineData.getInstance().getTabCurrentIndex() == 0;

                            if (isJumpTradeChart) {
                                Intent intent = new Intent(KLineActivity.this, EsF10Activity.class);
                                startActivity(intent);
                            } else {
                                if (mToolbar.isInQuickTrade()) {
                                    mToolbar.exitQuickTrade();
                                } else {
                                    mToolbar.showQuickTrade();
                                    // In portrait the floating quote box is hidden while the quick
                                    // trade panel is shown.
                                    if (!EsKLineData.getInstance().isLand()) {
                                        EsKLineData.getInstance().setShowQuotes(false);
                                    }
                                }
                            }
                        }

                    } else if (id == R.id.es_kline_toolbar_right_fourth || id == R.id.es_kline_full_toolbar_right_fourth) {
                        //退出快速交易或进入划线模式
                        if (mToolbar.isInQuickTrade()) {
                            // 快速交易模态框存在时，隐藏快速交易
                            mToolbar.exitQuickTrade();
                        } else {
                            // Stock contracts cannot enter drawing mode, so a toast is shown
                            // instead.
                            if (EsKLineData.getInstance().getContract().isStock()) {
                                ToastHelper.show(KLineActivity.this.getApplicationContext(), R.string
                                        .es_trade_condition_cannot_is_stockContract);
                            } else {
                                //进入划线模式
                                if (!EsKLineData.getInstance().isDrawLineModel()) {
                                    // The news switch is turned off and the flipper restarted only
                                    // when entering drawing mode, not when it is already active;
                                    // showDrawModel runs in both cases.
                                    EsKLineData.getInstance().setTCSwitch(false);
                                    mFlipperView.startView();
                                }

                                mToolbar.showDrawModel();

                                if (!EsKLineData.getInstance().isLand()) {
                                    // 竖屏时隐藏价格悬浮框
                                    EsKLineData.getInstance().setShowQuotes(false);
                                }
                            }
                        }
                    }


                }
            });
        }
        // All five nav buttons share this activity's onClick, which dispatches by view id.
        if (mEsKlineBottomView != null) {
            mNavBtnNews.setOnClickListener(this);
            mNavBtnPannel.setOnClickListener(this);
            mNavBtnMin.setOnClickListener(this);
            mNavBtnKline.setOnClickListener(this);
            mNavBtnTrade.setOnClickListener(this);
        }
    }

    private void initPopWindow() {
        mPriceMonitorPopupWindow = new EsPriceMonitorPopupWindow(this, new EsPriceMonitorPopupWindow.onItemClick() {
            @Override
            public void onClickSearch() {
                // Marking the search lets onPause keep the EventBus registration, so the search
                // result event (sender 6, action 10) still reaches this activity.
                EsKLineData.getInstance().setToSearch(true);
                EsUIApi.startSearchActivity(KEY_SEARCH_SOURCE);
            }

            @Override
            public void onClickMonitor() {
                QuoteLoginInfo info = EsDataApi.quoteLoginInfo();
                // A missing login info, a non-zero error code or an empty login number sends the
                // user to the login screen instead of the warning dialog.
                if (info == null || info.getErrorCode() != 0 || info.getLoginNo().isEmpty()) {
                    EsUIApi.startStarLoginActivity(KLineActivity.this);
                } else {
                    mMonitorDialog = EsPriceWarnDialog.build(KLineActivity.this);
                    mMonitorDialog.setContract(EsKLineData.getInstance().getContract())
                            .setBtnClick(new EsPriceWarnDialog.EsDialogClickListener() {
                                @Override
                                public void clickConfirm(Contract contract, double lastPrice, String rangeStr,
                                                         String upPrice, String lowPrice, String upValue, String lowValue) {
                                    // A null or arbitrage contract cannot carry a price warning,
                                    // so the dialog stays open with a toast.
                                    if (contract == null || contract.isArbitrageContract()) {
                                        ToastHelper.show(KLineActivity.this, R.string.es_price_warn_insert_is_arbitrage_contract);
                                        return;
                                    }
                                    // At least one of the four bounds must be filled; when all are
                                    // empty the dialog stays open.
                                    if (TextUtils.isEmpty(upPrice) && TextUtils.isEmpty(lowPrice) &&
                                            TextUtils.isEmpty(upValue) && TextUtils.isEmpty(lowValue)) {
                                        ToastHelper.show(KLineActivity.this, R.string.es_activity_price_warn_edit_insert_no_price);
                                    } else {
                                        // The dialog closes and the request proceeds only after
                                        // EsInsertOrderHelper.checkInPut accepts the values
                                        // against the last price and range.
                                        if (EsInsertOrderHelper.checkInPut(KLineActivity.this, contract, lastPrice, rangeStr,
                                                upPrice, lowPrice, upValue, lowValue)) {
                                            mMonitorDialog.dismiss();
                                            checkInput(contract, upPrice, lowPrice, upValue, lowValue);
                                        }
                                    }
                                }

                                @Override
                                public void clickCancel() {
                                    mMonitorDialog.dismiss();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onClickCondition() {
                // Condition and stop orders pass this screen's tag and the contract number;
                // without a contract the tap does nothing.
                Contract contract = EsKLineData.getInstance().getContract();
                if (contract != null) {
                    EsUIApi.startEsStrategyActivity("klineActivity",
                            contract.getContractNo());
                }
            }

            @Override
            public void onClickStop() {
                Contract contract = EsKLineData.getInstance().getContract();
                if (contract != null) {
                    EsUIApi.startStopLossOPenActivity("klineActivity",
                            contract.getContractNo());
                }
            }

            @Override
            public void onClickChampion() {
                Contract contract = EsKLineData.getInstance().getContract();
                if (contract == null) return;
                String commodityNo = null;
                // A contract number containing "|F|" yields its commodity directly; any other
                // number is first resolved with getRealContract, and the champion list opens only
                // when a commodity number is found.
                if (contract.getContractNo().contains("|F|") && contract.getCommodity() != null) {
                    commodityNo = contract.getCommodity().getCommodityNo();
                } else {
                    Contract realContract = EsDataApi.getRealContract(contract.getContractNo());
                    if (realContract != null && realContract.getCommodity() != null) {
                        commodityNo = realContract.getCommodity().getCommodityNo();
                    }
                }
                if (!TextUtils.isEmpty(commodityNo)) {
                    Intent intent = new Intent(KLineActivity.this, EsChampionListActivity.class);
                    intent.putExtra("commodityNo", commodityNo);
                    startActivity(intent);
                }
            }
        });
    }

    private void checkInput(Contract contract, String upPrice, String lowPrice, String upValue, String lowValue) {
        // Each new request resets mConfirm, so a back press or timeout from an earlier wait cannot
        // cancel it.
        mConfirm = true;
        // The order is built before the status check so it is ready both for immediate sending and
        // for a deferred insert.
        mOrderInsert = EsInsertOrderHelper.getPriceMonitorOrderInsert(contract, upPrice, lowPrice, upValue, lowValue);
        // Status 1 sends at once, -1 opens the login screen, and any other status waits for a
        // MonitorEvent behind the overlay.
        int status = EsDataApi.priceLogin();
        if (status == 1) {
            EsInsertOrderHelper.insertPrice(KLineActivity.this, mOrderInsert);
        } else if (status == -1) {   //status == -1 未登录
            EsUIApi.startStarLoginActivity(this);
        } else {
            // The timeout fires after 10 * 1000 ms, that is ten seconds, unless insert removes it
            // first.
            mTimer = new LoginHandler(this);
            mTimer.sendMessageDelayed(mTimer.obtainMessage(LOGIN_TIME_OUT), 10 * 1000);
            // The overlay stays until insert, the timeout or a back press on the toolbar hides it.
            mRlOverLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the connect result to the pending price warning. The timeout is removed first so the
     * overlay cannot be hidden again with a disconnect toast after a result has been handled.
     * Status 0 inserts only if the overlay was not dismissed by back or the timeout; 1 only
     * toasts. Nothing happens if checkInput never had to wait.
     */
    private void insert(int status) {
        if (mTimer == null) return;
        mTimer.removeMessages(LOGIN_TIME_OUT);
        mRlOverLay.setVisibility(View.GONE);
        // Any other status, such as 2 from a connect failure, only hides the overlay here; the
        // caller shows its own toast.
        if (status == 0) {
            if (mConfirm){
                EsInsertOrderHelper.insertPrice(KLineActivity.this, mOrderInsert);
            }
        } else if (status == 1) {
            ToastHelper.show(KLineActivity.this, R.string.es_kline_activity_price_warn_disconnect_server);
        }
    }

    private void switchBottomTab(boolean isNext) {
        // Tab switching is blocked in drawing mode, as is contract switching in switchPager.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            // 划线模式时，不允许切换
            return;
        }
        int mIndex = EsKLineData.getInstance().getTabCurrentIndex();
        boolean islandsacpe = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        // Worked wrap: in portrait, next from 3 gives 4 and wraps to 0; in landscape it wraps to
        // 1. Previous from 1 in landscape gives 0, which is replaced by 3, and previous from 0 in
        // portrait gives -1, which wraps to 3.
        if (isNext) {
            mIndex++;
        } else {
            mIndex--;
            if (islandsacpe && mIndex == 0) {
                mIndex = 3;
            }
        }
        if (mIndex < 0) {
            mIndex = 3;
        } else if (mIndex > 3) {
            // 横屏没有资讯
            mIndex = islandsacpe ? 1 : 0;
        }
        // The flipper receives the direction as well as the index so it can animate the change the
        // right way.
        mFlipperView.switchTabView(mIndex, isNext);
        EsKlineNavButton tab = mEsKlineBottomView.getTabViewByIndex(mIndex);
        // Only the nav button selection changes here; onClick is not invoked for it.
        setKlineNavButtonSelected(tab);
        mToolbar.setRightIcons();

        //资讯页固定竖屏
        if (mIndex == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // While mIsClickChangeScreenFlag is set, the orientation the user chose with the
            // button is kept rather than handing control back to the sensor.
            if (!mIsClickChangeScreenFlag) {
                //跟随传感器旋转
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            } else {
                //点击切换过横竖屏时，保持当前方向
                boolean isPortrait = getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT;
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                }
            }
        }
    }

    /**
     * 切换合约
     *
     * @param isNext true next false before
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void switchPager(boolean isNext) {
        EsLog.d(TAG, "KLineView switchPager, next = " + isNext);
        if (EsKLineData.getInstance().isDrawLineModel()) {
            // 划线模式时，不允许切换
            return;
        }
        // The new contract flag is set before the list checks that can refuse the switch.
        EsKLineData.getInstance().setIsNewContract(true);
        List<Contract> contractArrayList = EsKLineData.getInstance().getContractArrayList();
        if (contractArrayList == null) return;
        // With fewer than two contracts there is nothing to switch to, so only a toast is shown.
        if (contractArrayList.size() < 2) {
            ToastHelper.show(this, R.string.es_kline_view_flipper_less);
            return;
        }

        if (mFlipperView != null) {
            int newPosition;
            // Worked wrap with four contracts: next from position 3 gives 0 and previous from
            // position 0 gives 3; a starting position of -1 moves next to 0.
            if (isNext) {
                newPosition = mPosition + 1;
                if (newPosition >= contractArrayList.size()) {
                    newPosition = 0;
                }
            } else {
                newPosition = mPosition - 1;
                if (newPosition < 0) {
                    newPosition = contractArrayList.size() - 1;
                }
            }

            Contract contract = contractArrayList.get(newPosition);
            String contractNo = contract == null ? null : contract.getContractNo();

            // The list entry is re-resolved the same way as in getIntentInfo: quote contract
            // first, trade contract as a fallback.
            contract = EsDataApi.getQuoteContract(contractNo);
            if (contract == null) {
                contract = EsDataApi.getTradeContract(contractNo);
            }

            // Only a resolved contract changes anything; otherwise mPosition stays put, so the
            // next attempt starts from the same index.
            if (contract != null) {
                // The same orientation rule as in switchBottomTab: keep the button-chosen
                // orientation, or follow the sensor.
                if (mIsClickChangeScreenFlag) {
                    boolean isPortrait = getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT;
                    if (isPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                }
                mFlipperView.switchView(contract, isNext);
                mToolbar.setRightIcons();

                EsKLineData.getInstance().setTCSwitch(false);
                // Cost price and fee parameters are recomputed so they match the new contract.
                EsKLineData.getInstance().calculateCostPriceInBackground(getApplicationContext());
                queryFeeParams();

                // mPosition is updated last, after the flipper and toolbar already show the new
                // contract.
                mPosition = newPosition;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOrderInsert = null;
        EsLog.d(TAG, "onDestroy");
        // The check is needed because onPause may already have unregistered this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    protected void onResume() {
        // Returning to the screen clears the button-chosen orientation, so the sensor rules again
        // until the button is used.
        mIsClickChangeScreenFlag = false;
        boolean islandsacpe = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        EsLog.d(TAG, "onResume, isLand = " + islandsacpe);
        // The layout is re-applied for the orientation the activity returns in, which may have
        // changed while it was paused.
        setScreen(islandsacpe);
        EsKLineData.getInstance().setTCSwitch(false);

        // The check is needed because onPause keeps the registration while search or login is
        // open.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        EsKLineData.getInstance().setToSearch(false);
        EsKLineData.getInstance().setToLogin(false);
        // This quote subscription is paired with unregisterQuote in onPause.
        EsKLineData.getInstance().registerQuote(true);

        queryFeeParams();

        if (mFlipperView != null) {
            mFlipperView.startView();
        }

        // Re-clicking the current tab restores both the nav selection and the flipper view; an
        // index without a tab is skipped.
        int mIndex = EsKLineData.getInstance().getTabCurrentIndex();
        EsKlineNavButton tab = mEsKlineBottomView.getTabViewByIndex(mIndex);
        if (tab != null) {
            onClick(tab);
        }
        // The toolbar and status bar are refreshed for the contract, which a search result may
        // have changed while the screen was paused.
        updateContract();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EsLog.d(TAG, "onPause()");
        EsKLineData.getInstance().unregisterQuote(true);
        // Registration is kept while search or login is open, so their result events (search
        // result, action 11) still arrive.
        if (!EsKLineData.getInstance().isToSearch() && !EsKLineData.getInstance().isToLogin())
            EventBus.getDefault().unregister(this);
        if (mFlipperView != null)
            mFlipperView.stopView();
        // The chart state is saved on every pause.
        EsKLineData.getInstance().saveChartVision(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the requested orientation to user portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    /**
     * 查询费用
     */
    private void queryFeeParams() {

        // The hedge setting chooses one of two character codes; it travels with the current
        // contract, two zeros and a fixed character code into EsCalculateUtil.getOpenQty.
        int HedgeFlag = EsSPHelperProxy.getIsHedge(getApplicationContext()) ? '\102' : '\124';

        EsCalculateUtil.getOpenQty(EsKLineData.getInstance()
                .getContract(), 0, 0, (char) HedgeFlag, '\60');
    }

    // 横竖屏切换
    private void klineFullScreen() {
        // Flips to the opposite user orientation; it is reached only from the orientation button
        // event, action 2100.
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation updates the shared landscape flag and the layout through setScreen, then lets
        // the flipper adapt and rebuilds the popup.
        setScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (mFlipperView != null) {
            mFlipperView.changeScreen();
        }
        initPopWindow();
    }

    private void setScreen(boolean isLand) {
        EsKLineData.getInstance().setLand(isLand);
        if (isLand) {// 设置横屏
            // Landscape closes the warning dialog and popup, which are built for portrait use, and
            // hides the bottom nav.
            if (mMonitorDialog != null) mMonitorDialog.dismiss();
            if (mPriceMonitorPopupWindow != null) mPriceMonitorPopupWindow.dismiss();
            mEsKlineBottomView.setVisibility(View.GONE);
        } else {// 设置竖屏
            mEsKlineBottomView.setVisibility(View.VISIBLE);
        }
        // The news switch is turned off on every orientation change before the toolbar rebuilds
        // its icons.
        EsKLineData.getInstance().setTCSwitch(false);
        if (mToolbar != null) {
            mToolbar.changeScreen();
            mToolbar.setRightIcons();
        }

        // 横屏隐藏状态栏，竖屏显示
        if (isLand) {
            // Landscape hides the status bar through the full-screen window flag; portrait clears
            // the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    private void updateToolbarColor() {
        QuoteBetData betData = EsKLineData.getInstance().getBetData();
        // The toolbar colour is set only when bet data exists, but the status bar update below is
        // attempted either way.
        if (betData != null) {
            double priceUpOrDown = betData.priceUpOrDown();
            mToolbar.setBackground(priceUpOrDown);
        }
        setWindowStatusBarColor();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void setWindowStatusBarColor() {
        try {

            // setStatusBarColor needs API level 21, so older devices keep the default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                QuoteBetData betData = EsKLineData.getInstance().getBetData();
                // There is no null check here; any exception is caught below before the window
                // flags or colour change.
                double priceUpOrDown = betData.priceUpOrDown();
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // With the theme setting on, the colour follows the sign of the change: negative
                // uses the down colour, positive the up colour and zero gray; otherwise the
                // default background colour is used.
                if (EsSPHelper.getTheme(this)) {               // 判断白/黑主题
                    if (priceUpOrDown < 0) {
                        window.setStatusBarColor(ContextCompat
                                .getColor(this, R.color.es_priceDownColor));
                    } else if (priceUpOrDown > 0) {
                        window.setStatusBarColor(ContextCompat
                                .getColor(this, R.color.es_priceUpColor));
                    } else {
                        window.setStatusBarColor(ContextCompat
                                .getColor(this, R.color.es_gray));
                    }

                } else {
                    window.setStatusBarColor(ContextCompat
                            .getColor(this, R.color.es_kline_activity_default_background));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateContract() {
        boolean isDoubleTitle = getIsDoubleTitle();
        if (mToolbar != null)
            mToolbar.updateContract(isDoubleTitle);

        setWindowStatusBarColor();
        Contract contract = EsKLineData.getInstance().getContract();
        // The commodity number is found with the same "|F|" rule as in onClickChangeChampion, and
        // its data is requested only when a commodity is known.
        if (contract.getContractNo().contains("|F|") && contract.getCommodity() != null) {
            EsDataApi.getCommodityIsExitData(contract.getCommodity().getCommodityNo());
        } else {
            Contract realContract = EsDataApi.getRealContract(contract.getContractNo());
            if (realContract != null && realContract.getCommodity() != null) {
                EsDataApi.getCommodityIsExitData(realContract.getCommodity().getCommodityNo());
            }
        }
    }

    public boolean getIsDoubleTitle() {
        return mFlipperView.getIsDoubleTitle();

    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only nav buttons change the selection; the same method also receives the bottom view's
        // tabs from initWidget and onResume.
        if (v instanceof EsKlineNavButton) {
            setKlineNavButtonSelected((EsKlineNavButton) v);
        }
        // The four view buttons map to flipper indexes 0 to 3; the trade button leaves for trading
        // instead of changing the view.
        if (viewId == mNavBtnNews.getId()) {
            mFlipperView.showViewByIndex(0);
        } else if (viewId == mNavBtnPannel.getId()) {
            mFlipperView.showViewByIndex(1);
        } else if (viewId == mNavBtnMin.getId()) {
            mFlipperView.showViewByIndex(2);
        } else if (viewId == mNavBtnKline.getId()) {
            mFlipperView.showViewByIndex(3);
        } else if (viewId == mNavBtnTrade.getId()) {
            goTrade();
        }
        // The right icons depend on the shown tab, so they are refreshed after every click.
        mToolbar.setRightIcons();
    }

    public void setKlineNavButtonSelected(EsKlineNavButton navButton) {
        // A null button is ignored; otherwise all five are cleared first, so exactly one ends up
        // selected.
        if (navButton == null)
            return;
        mNavBtnNews.setSelected(false);
        mNavBtnPannel.setSelected(false);
        mNavBtnMin.setSelected(false);
        mNavBtnKline.setSelected(false);
        mNavBtnTrade.setSelected(false);
        navButton.setSelected(true);
    }

    private void goTrade() {
        Contract contract = EsKLineData.getInstance().getContract();
        // With a current account the source screen is closed, the main screen opened and an event
        // with sender 2 and the contract number posted; without one, setToLogin keeps the EventBus
        // registration so action 11 can finish the jump after login.
        if (EsLoginAccountData.getInstance().getCurrentAccount() != null) {
            dealSourceActivity();
            EventBus.getDefault().post(new EsEventMessage.Builder(3)
                    .setSender(2)
                    .setContent(contract.getContractNo())
                    .buildEvent());
        } else {
            EsKLineData.getInstance().setToLogin(true);
            EsUIApi.startLoginActivity(2);
        }
    }

    private void dealSourceActivity() {
        // Source values 1 to 4 each close one other screen before trading; other values close
        // none.
        if (mSourceInt == 4) {
            SortQuoteActivity.finishActivity();
        } else if (mSourceInt == 2) {
            EsStopLPOrderActivity.finishActivity();
        } else if (mSourceInt == 1) {
            EsConditionalOrderActivity.finishActivity();
        } else if (mSourceInt == 3) {
            EsPriceWarningActivity.finishActivity();
        }
        jumpTradePage();
        finish();
    }

    private void jumpTradePage() {
        // LogisticsCenter.completion fills in the route's destination class, so an explicit Intent
        // with FLAG_ACTIVITY_NEW_TASK can be built for it.
        Postcard postcard = ARouter.getInstance().build(
                "/estar/mainActivity");
        LogisticsCenter.completion(postcard);
        Intent intent = new Intent(KLineActivity.this, postcard.getDestination());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showProgress(boolean isShow, String message) {

        if (mProgressBar == null) return;

        Contract contract = EsKLineData.getInstance().getContract();
        // The panel tab, index 1, never shows the spinner or the no-data toast.
        boolean isPanelTab = EsKLineData.getInstance().getTabCurrentIndex() == 1;
        // The spinner appears only when asked for, when the contract has permission and outside
        // the panel tab; every other case hides it.
        if (isShow && EsDataApi.hasContractPermission(contract) && !isPanelTab) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // The no-data toast appears only when hiding with the message "no_data".
            if (!isPanelTab && "no_data".equals(message)) {
                ToastHelper.show(this, R.string.es_kline_view_flipper_no_data);
            }
        }
    }

    /**
     * 更改价格
     */
    private boolean changeDrawLinePriceByVolume(boolean isUp) {
        // The direction is posted as action 2113 for the chart to handle; returning true consumes
        // the volume key.
        KLineEvent event = new KLineEvent
                .Builder()
                .setSender(2)
                .setAction(2113)
                .setData(isUp)
                .buildEvent();
        EventBus.getDefault().post(event);
        return true;
    }

    /**
     * 更改十字指标所在位置
     */
    private boolean changeDrawCrossIndexByVolume(boolean isUp) {
        // Same as above with action 2114, used while the cross indicator is shown.
        KLineEvent event = new KLineEvent
                .Builder()
                .setSender(2)
                .setAction(2114)
                .setData(isUp)
                .buildEvent();
        EventBus.getDefault().post(event);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the toolbar's order without the overlay step and is always consumed, so
        // super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (EsKLineData.getInstance().isDrawLineModel()) {
                mToolbar.showDrawModel();
            } else if (mToolbar.isInQuickTrade()) {
                mToolbar.exitQuickTrade();
            } else {
                EsKLineData.getInstance().stopTimeCount();
                finish();
            }
            return true;
        } else {
            // Volume down passes true and volume up false as isUp.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return actionByVolume(true);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return actionByVolume(false);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean actionByVolume(boolean isUp) {
        // Drawing mode takes precedence over the cross indicator; with neither active it returns
        // false and the key goes on to super.onKeyDown.
        if (EsKLineData.getInstance().isDrawLineModel()) {
            return changeDrawLinePriceByVolume(isUp);
        } else if (EsKLineData.getInstance().isDrawCross()) {
            return changeDrawCrossIndexByVolume(isUp);
        }

        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The toolbar and nav listeners are wired here, once the window is attached, not in
        // initWidget.
        initWidgetData();
    }

    /**
     * Search results are handled before the sender filter, and only for queries started from this
     * screen. mPosition is set to the contract's index in the favorites, which then replace the
     * current list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(KLineEvent event) {
        // To add a search contract
        if (event.getSender() == 6 && event.getAction() == 10) {
            // ClassCastException from the event payload is logged and the rest of the handler
            // still runs.
            try {
                // 判断query来源
                if (KEY_SEARCH_SOURCE.equals(event.getData())) {
                    // A search result is resolved only as a quote contract, then becomes the
                    // shared contract and a background favorite.
                    Contract contract = EsDataApi.getQuoteContract(event.getContent());
                    EsKLineData.getInstance().setContract(contract);
                    EsKLineData.getInstance().calculateCostPriceInBackground(getApplicationContext());
                    //添加自选 后台
                    EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
                    // 查询费用
                    queryFeeParams();

                    // The favorites index is read after adding the contract, so the contract is
                    // already in the list.
                    mPosition = EsFavoriteListData.getInstance().getFavoriteIndex(contract.getContractNo());

                    ArrayList<Contract> contracts = EsFavoriteListData.getInstance()
                            .getFavoriteContractArrayList();

                    // The favorites list becomes the contract list, so switchPager then steps
                    // through the favorites.
                    EsKLineData.getInstance().setContractList(contracts);
                }
            } catch (ClassCastException e) {
                EsLog.e(TAG, "onNotification", e);
            }
        }

        // Every remaining action is accepted only from sender 2.
        if (event.getSender() != 2) return;
        int action = event.getAction();
        if (action == 2000) {
            //更新合约
            updateContract();
        } else if (action == 2110) {
            //订单数
            if (mToolbar != null)
                mToolbar.updateTradeOrder();
        } else if (action == 2001) {
            //涨幅
            if (mToolbar != null) {
                mToolbar.updateBetData();
            }

        } else if (action == 2100) {
            //横竖屏按钮事件
            mIsClickChangeScreenFlag = true;
            // The flag is set before rotating so the later tab and contract switches keep this
            // orientation.
            klineFullScreen();
        } else if (action == 2102) {
            //设置viewFlipper 滑动
            if (mFlipperView != null) {
                // Swiping is disabled while the history minute view is shown, and re-enabled when
                // it closes.
                mFlipperView.setScrollable(!EsKLineData.getInstance().isShowHisMin());
            }
        } else if (action == 2106) {
            //设置viewFlipper 滑动
            if (mFlipperView != null) {
                // Swiping is disabled in drawing mode so drawing gestures are not taken as page
                // swipes.
                mFlipperView.setScrollable(!EsKLineData.getInstance().isDrawLineModel());
            }
        } else if (action == 15) {
            // 单行标题
            mToolbar.updateContract(false);
            // Both title modes rebuild the title layout and then refill it with the current quote
            // data.
            mToolbar.setShowingQuoteTitleData();
        } else if (action == 16) {
            // 双行标题
            mToolbar.updateContract(true);
            mToolbar.setShowingQuoteTitleData();
        } else if (action == 17) {
            //切换下一证券
            switchPager(true);
        } else if (action == 18) {
            //切换上一证券
            switchPager(false);
        } else if (action == 1901) {
            //切换下一Kline视图
            switchBottomTab(true);
        } else if (action == 1902) {
            //切换上一Kline视图
            switchBottomTab(false);
        } else if (action == 29) {
            // 更新toolbar涨幅颜色
            updateToolbarColor();
        } else if (action == 11) {
            // Action 11 completes the trade jump that goTrade deferred until after login.
            EsKLineData.getInstance().setToLogin(false);
            jumpTradePage();
            finish();
        } else if (action == 2104) {
            // 显示进度条
            showProgress(true, event.getContent());
        } else if (action == 2105) {
            // 隐藏进度条
            showProgress(false, event.getContent());
        }
    }

    /**
     * Each connect outcome resolves the pending price warning started by checkInput.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MonitorEvent event) {
        // Action 1 maps to insert(0), 2 to insert(2) and 3 to insert(1). Action 3 therefore
        // shows two toasts: one from insert and one here.
        switch (event.getAction()) {
            case 1:
                //连接成功
                insert(0);
                break;
            case 2:
                insert(2);
                ToastHelper.show(this, R.string.es_kline_activity_price_warn_connect_fail);
                break;
            case 3:
                insert(1);
                ToastHelper.show(this, R.string.es_kline_activity_price_warn_disconnect_server);
                break;
        }
    }

    static class LoginHandler extends Handler {
        /**
         * A weak reference lets a pending timeout message run without keeping a closed activity
         * alive; the handler then does nothing.
         */
        private final WeakReference<KLineActivity> mOuter;

        LoginHandler(KLineActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mOuter == null)
                return;
            KLineActivity activity = mOuter.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // On timeout the overlay is hidden and mConfirm cleared; mOrderInsert is not sent.
                case LOGIN_TIME_OUT:
                    // The timeout hides the overlay and clears mConfirm, so a later successful
                    // connect will not insert the pending price warning.
                    activity.mRlOverLay.setVisibility(View.GONE);
                    activity.mConfirm = false;
                    ToastHelper.show(activity, R.string.es_kline_activity_price_warn_disconnect_server);
                    break;
                default:
                    break;
            }
        }
    }

}
