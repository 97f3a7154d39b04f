/*
 * Runs a click-to-trade price ladder for one contract, with buy and sell columns that place or
 * cancel orders at the price the user taps. The screen shares its state through the
 * EsTradePointData singleton, which holds the chosen contract, the account and the options;
 * initData fills it, and setContract or a search result replaces the contract later. Taps on the
 * ladder go through onListItemClick, then to insertOrder or onClickCancelOrder, and each action is
 * confirmed in a dialog before EsInsertOrderHelper or EsDataApi sends it. EventBus messages
 * refresh the ladder, widgets, floating profit and funds. EsTradePointData callbacks are active
 * only between onResume and onPause.
 */
package com.zenbenia.ui.trade.point;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsDataTrackApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.trade.bean.PositionData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.trade.EsTradePointData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.dialog.EsMultiSelectKeyboardDialog;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.trade.TradeInstance;
import com.zenbenia.ui.trade.adapter.EsClickOrderAdapter;
import com.zenbenia.ui.trade.data.EsTradeClickOrderOffsetInfo;
import com.zenbenia.ui.trade.data.OrderPosition;
import com.zenbenia.ui.trade.view.EsTradeMoneyInfoBar;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsIconTextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own touch, click and contract-picker callbacks, so each listener method below
 * dispatches on the view or dialog it receives.
 */
public class EsTradeClickOrderActivity extends EsBaseActivity implements
        View.OnTouchListener, View.OnClickListener, EsMultiSelectKeyboardDialog.OnEsMultiSelectKeyboardDialogListener {

    /**
     * Passed to the search screen when it is opened, and compared with the data of search result
     * events, so only searches started here change this screen's contract.
     */
    private static final String KEY_SEARCH_SOURCE = "ClickOrder";

    //status
    private boolean mIsToSearch;

    // objs
    private Contract mContract;
    /**
     * Popup keyboard bound to mEditQty; it also shows the most lots that can be opened, from
     * showOpenLots.
     */
    private EsTradeLotsKeyboard mLotsKeyboard;
    /**
     * Rebuilt on each tap of the contract field; OnSelect compares against this instance to ignore
     * callbacks from other dialogs.
     */
    private EsMultiSelectKeyboardDialog mDialogKeyboardContract;
    /**
     * Must be found before updateFloatProfit runs, because that method writes the profit into this
     * bar.
     */
    private EsTradeMoneyInfoBar mMoneyInfoBar;

    //Views
    private EditText mEditContract;                         //合约
    private EditText mEditQty;                              //手数
    private LinearLayout mllConstantOpen;                   //常开选中layout
    private EsIconTextView mIconConstantOpen;               //常开勾选icon
    private TextView mTvConstantOpen;                       //常开text
    private TextView mTvLongQty;                            //多头持仓手数
    private TextView mTvLongPositionPrice;                  //多头持仓均价
    private TextView mTvShortQty;                           //空头持仓手数
    private TextView mTvShortPositionPrice;
    private TextView tvCancelBuy;                           //删除买入所以挂单
    private TextView tvCancelSell;                          //删除卖出所以挂单
    private TextView mTvLastPriceCentered;                  //最新价居中 文案
    /**
     * The price ladder; its adapter adds rows at either end when scrolling stops near an edge.
     */
    private RecyclerView mClickOrderView;
    private EsClickOrderAdapter mAdapter;
    private static final String TAG = "EsTradeClickOrder";
    @Override
    protected void initData() {
        super.initData();

        // The singleton is initialised first, because the account and contract setters below store
        // into it.
        EsTradePointData.getInstance().init(this);

        // Starts from the contract chosen elsewhere in the trade screens; a missing account or
        // contract leaves the singleton's previous values in place.
        mContract = TradeInstance.getInstance().getCurrentContract();

        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            EsTradePointData.getInstance().setAccount(account);
        }

        // The guard keeps a second register call from throwing when initData runs again on the
        // same instance; the matching unregister is in onDestroy, so events still arrive while the
        // screen is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (mContract != null) {
            // Requests commodity reference data before the ladder needs it; the search-result
            // handler repeats this when the contract changes.
            EsDataApi.queryF10ByCommodity(mContract.getCommodity().getCommodityNo());
            EsTradePointData.getInstance().setContract(mContract);
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.es_trade_activity_trade_click_order;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initWidget() {
        super.initWidget();

        // The money bar is set up before the list, so the floating profit is filled in before any
        // list callback can use it.
        initToolbar();
        initMoneyInfo();
        initWidgetView();
    }

    private void initToolbar() {
        EsBaseToolBar toolBar = (EsBaseToolBar) findViewById(R.id.tb_trade_click_order);
        toolBar.setSimpleBack(getString(R.string.es_trade_click_order_name));
    }

    private void initMoneyInfo() {
        mMoneyInfoBar = findViewById(R.id.linear_layout_trade_click_order_money_info);
        mMoneyInfoBar.hideMoneyInfoDots();
        // Resets the bar in its click-order mode, then writes the profit computed for the current
        // positions.
        mMoneyInfoBar.resetClickOrderMoneyInfo(true);
        updateFloatProfit();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWidgetView() {

        EsCustomRelativeLayout contractLayout = (EsCustomRelativeLayout) findViewById(R.id.crl_trade_click_order_contract);
        mEditContract = (EditText) findViewById(R.id.et_trade_click_order_contract);
        // TYPE_NULL keeps the system soft keyboard from editing the field; the touch handler opens
        // the favourites picker instead.
        mEditContract.setInputType(InputType.TYPE_NULL);
        mEditContract.setOnFocusChangeListener(contractLayout);
        // The same activity listens to both fields; onTouch tells them apart by view id.
        mEditContract.setOnTouchListener(this);

        EsCustomRelativeLayout qtyLayout = (EsCustomRelativeLayout) findViewById(R.id.crl_trade_click_order_qty);
        mEditQty = (EditText) findViewById(R.id.et_trade_click_order_lots);
        // Quantity input comes only from mLotsKeyboard, which is opened in onTouch.
        mEditQty.setInputType(InputType.TYPE_NULL);
        mEditQty.setOnFocusChangeListener(qtyLayout);
        mEditQty.setOnTouchListener(this);

        mIconConstantOpen = (EsIconTextView) findViewById(R.id.icon_trade_click_order_constant_open);
        mllConstantOpen = (LinearLayout) findViewById(R.id.ll_trade_click_order_constant);
        mllConstantOpen.setOnClickListener(this);
        mTvConstantOpen = (TextView) findViewById(R.id.es_trade_click_order_optional_text);
        mTvLongQty = (TextView) findViewById(R.id.tv_es_trade_click_order_long_qty);
        mTvLongPositionPrice = (TextView) findViewById(R.id.tv_es_trade_click_order_long_position_price);
        mTvShortQty = (TextView) findViewById(R.id.tv_es_trade_click_order_short_qty);
        mTvShortPositionPrice = (TextView) findViewById(R.id.tv_es_trade_click_order_short_position_price);

        LinearLayout lastPriceLayout = (LinearLayout) findViewById(R.id.ll_es_trade_click_order_last);
        lastPriceLayout.setOnClickListener(this);

        tvCancelBuy = (TextView) findViewById(R.id.tv_es_trade_click_order_cancel_buy);
        tvCancelBuy.setOnClickListener(this);
        tvCancelSell = (TextView) findViewById(R.id.tv_es_trade_click_order_cancel_sell);
        tvCancelSell.setOnClickListener(this);

        mTvLastPriceCentered = (TextView) findViewById(R.id.tv_es_trade_click_order_last);

        mLotsKeyboard = new EsTradeLotsKeyboard(this, mEditQty);
        // Lets a touch outside the popup dismiss it.
        mLotsKeyboard.setOutsideTouchable(true);

        mClickOrderView = findViewById(R.id.es_trade_click_order_customer_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mClickOrderView.setLayoutManager(layoutManager);

        mAdapter = new EsClickOrderAdapter(this);
        // Seeds the last price before the adapter is attached, so the first layout already has a
        // price to centre on.
        mAdapter.updateLastPrice();
        mClickOrderView.setAdapter(mAdapter);

        // Loads more ladder rows once the list stops near either end, based on the direction of
        // the last scroll.
        mClickOrderView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Records whether the most recent onScrolled call had a positive dy, meaning the
            // content moved toward later items.
            private boolean mIsUp;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Overwritten on every scroll step, so only the final step before scrolling stops
                // decides which end gets new rows.
                mIsUp = dy > 0;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling stops, so rows are added once per gesture and not on
                // every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = linearLayoutManager.getItemCount();

                    // An empty list has no edge to extend.
                    if (mAdapter == null || totalItemCount <= 0) {
                        return;
                    }

                    // Within ten rows of either end. For example, with 200 items and the last
                    // fully visible item at 195 (above 190) after a positive dy, rows are
                    // appended; with the first visible item at 5 after a zero or negative dy, rows
                    // are prepended.
                    if (lastVisibleItem > totalItemCount - 10
                            && mIsUp) {
                        mAdapter.addLastData();
                    } else if (!mIsUp && firstVisibleItem < 10) {
                        mAdapter.addHeaderData();
                    }
                }
            }
        });
        // Any ladder tap needs a logged-in account; without one the login screen opens and the tap
        // is dropped.
        mAdapter.setItemClickListener(new EsClickOrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(double price, int column) {
                EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
                if (account == null) {
                    EsUIApi.startLoginActivity();
                    return;
                }

                onListItemClick(price, column);
            }
        });

        // Positions the list on the last price now, if centering is on.
        scrollLastPrice();
    }

    /**
     * Adds the floating profit of the long and the short position in the current contract and
     * shows it with two decimals. For example, 120.5 on the long side and −30.25 on the short side
     * show as "90.25". With no account or no contract the bar keeps its previous value.
     */
    private void updateFloatProfit() {
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null && mContract != null) {
            double allFloatProfit = 0;
            String companyNo = account.getCompanyNo();
            String userNo = account.getUserNo();
            String addrTypeNo = account.getAddrTypeNo();
            char direct = 'B';
            // The hedge flag comes from a stored preference; foreign contracts use 0 instead of
            // either letter.
            boolean isHedge = EsSPHelperProxy.getIsHedge(this);
            char hedge = isHedge ? 'B' : 'T';
            if (mContract.isForeignContract()) {
                hedge = 0;
            }
            // Also kept in fields, so the last looked-up position records stay on the activity.
            buyPositionData = EsDataApi.getContractPositionData(companyNo, userNo, addrTypeNo,
                                                                mContract, direct, hedge);
            if (buyPositionData != null) {
                allFloatProfit += EsCalculateUtil.calculateFloatTB(buyPositionData, account);
            }

            // Same query with the direction switched, so the total covers both sides.
            direct = 'S';
            sellPositionData = EsDataApi.getContractPositionData(companyNo, userNo, addrTypeNo,
                                                                 mContract, direct, hedge);
            if (sellPositionData != null) {
                allFloatProfit += EsCalculateUtil.calculateFloatTB(sellPositionData, account);
            }
            mMoneyInfoBar.updateFloatProfit(String.format(Locale.getDefault(), "%.2f", allFloatProfit));
        }

    }

    /**
     * Does nothing unless last-price centering is on, so the user can scroll freely when it is
     * off.
     */
    private void scrollLastPrice() {
        if (mClickOrderView == null || mAdapter == null) {
            return;
        }

        if (EsTradePointData.getInstance().isLastPriceCentered()) {
            // Stops any fling first, so the jump below is not overridden by momentum still
            // running.
            mClickOrderView.stopScroll();
            LinearLayoutManager layoutManager = (LinearLayoutManager) mClickOrderView.getLayoutManager();
            int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
            int firstPos = layoutManager.findFirstVisibleItemPosition();

            // The adapter receives the current visible range before it is asked for the last-price
            // row.
            mAdapter.setFirstAndLastPosition(firstPos, lastPos);
            int mPosition = mAdapter.getLastPricePosition();

            mClickOrderView.scrollToPosition(mPosition);
        }
    }

    /**
     * Refreshes the ladder, contract field, option row, positions and pending-order totals from
     * EsTradePointData. updateList is true when the contract or screen is newly shown, and then
     * the lots field is reset to the default; event refreshes pass false so typed lots survive.
     */
    private void setWidgetData(boolean updateList) {

        if (mAdapter != null) {
            mAdapter.updateLastPrice();
            mAdapter.notifyDataSetChanged();
            scrollLastPrice();
        }

        // Stays empty when no contract is set, so the tracking call below still runs, with an
        // empty number.
        String contractNo = "";
        Contract contract = EsTradePointData.getInstance().getContract();
        if (contract != null) {
            contractNo = contract.getContractNo();
            mEditContract.setText(contract.getContractName());
            if (updateList) {
                mEditQty.setText(String.valueOf(EsTradePointData.getInstance().getDefaultQty(this)));
            }
            // Hong Kong contracts show the option row labelled "T+1", other foreign contracts hide
            // it, and all other contracts show the continuous-open label.
            if (contract.isForeignContract()) {
                if (contract.isHongKongContract()) {
                    mTvConstantOpen.setText("T+1");
                    mllConstantOpen.setVisibility(View.VISIBLE);
                } else {
                    mllConstantOpen.setVisibility(View.GONE);
                }
            } else {
                mTvConstantOpen.setText(getString(R.string.es_trade_click_order_open_continuously));
                mllConstantOpen.setVisibility(View.VISIBLE);
            }
            // Called only when a contract exists, since refreshPos reads the contract's commodity.
            refreshPos(contract);
        }
        // Records the contract number used for point orders; this runs on every widget refresh.
        EsDataTrackApi.addPointOrder(contractNo);
        int iconString;
        // The checkbox icon follows the stored option flag, so it stays right after a resume or a
        // contract change.
        if (EsTradePointData.getInstance().isSelectedOptional()) {
            iconString = R.string.es_icon_keyboard_check;
        } else {
            iconString = R.string.es_icon_keyboard_uncheck;
        }

        mIconConstantOpen.setText(getString(iconString));

        updateParOrderWidget();
    }

    /**
     * Totals the lots of pending buy and sell orders into the two cancel-all buttons. For example,
     * pending buys of 2 and 3 lots show 5 on the cancel-buy button.
     */
    private void updateParOrderWidget() {

        int buyCount = 0;
        List<OrderData> buyData = EsTradePointData.getInstance().getAllParOrderData('B');
        // Each quantity is cut to int before it is added.
        for (OrderData data : buyData) {
            int qty = data.getOrderQty().intValue();
            buyCount += qty;
        }

        int sellCount = 0;
        List<OrderData> sellData = EsTradePointData.getInstance().getAllParOrderData('S');
        for (OrderData data : sellData) {
            int qty = data.getOrderQty().intValue();
            sellCount += qty;
        }

        tvCancelBuy.setText(getString(R.string.es_trade_click_order_cancel_buy_order, buyCount));
        tvCancelSell.setText(getString(R.string.es_trade_click_order_cancel_sell_order, sellCount));
    }

    private void refreshPos(Contract contract) {
        // Arbitrage contracts show "----" in all four position fields instead of looked-up values.
        if (contract.isArbitrageContract()) {
            mTvLongQty.setText("----");
            mTvLongPositionPrice.setText("----");

            mTvShortQty.setText("----");
            mTvShortPositionPrice.setText("----");
        } else {
            // Quantities and average prices come from the singleton; prices are formatted with the
            // contract commodity's rules.
            OrderPosition orderPosition = EsTradePointData.getInstance().getPositionInfo(this);

            mTvLongQty.setText(String.valueOf(orderPosition.getLongPosQty()));
            mTvLongPositionPrice.setText(EsDataApi.formatPrice(
                    EsTradePointData.getInstance().getContract().getCommodity(),
                    orderPosition.getLongPosPrice()));
            mTvShortQty.setText(String.valueOf(orderPosition.getShortPosQty()));
            mTvShortPositionPrice.setText(EsDataApi.formatPrice(
                    EsTradePointData.getInstance().getContract().getCommodity(),
                    orderPosition.getShortPosPrice()));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register in initData.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with unRegisterCallback in onPause, so singleton updates reach this screen only
        // while it is in front.
        EsTradePointData.getInstance().registerCallback();

        // Each resume turns last-price centering back on if the user had switched it off, and
        // updates the title to match.
        if (!EsTradePointData.getInstance().isLastPriceCentered()) {
            EsTradePointData.getInstance().changeLastPriceCentered();
            setLastPriceCenteredTitle();
        }
        if (mMoneyInfoBar != null) {
            mMoneyInfoBar.updateMoneyInfoBarUI();
        }
        // Passes true, so returning to the screen resets the lots field to the default quantity.
        setWidgetData(true);
        mIsToSearch = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        EsTradePointData.getInstance().unRegisterCallback();
    }

    /**
     * Acts only on ACTION_UP, so one tap opens one dialog or keyboard and not one per touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lists the names of favourite contracts, skipping null entries, for the multi-select
            // picker.
            if (v.getId() == mEditContract.getId()) {
                ArrayList<String> nameList = new ArrayList<>();
                ArrayList<Contract> favoriteArrayList = EsFavoriteListData.getInstance()
                        .getFavoriteContractArrayList();

                for (Contract contract : favoriteArrayList) {
                    if (contract == null) {
                        continue;
                    }
                    String contractName;
                    // For arbitrage favourites the name of the matching quote contract is
                    // preferred; if none is found, the favourite's own name is used.
                    if (contract.isArbitrageContract()) {
                        Contract arbitrageContract = EsDataApi.getQuoteContract(contract.getContractNo());
                        if (arbitrageContract != null) {
                            contractName = arbitrageContract.getContractName();
                        } else {
                            contractName = contract.getContractName();
                        }
                        nameList.add(contractName);
                    } else {
                        nameList.add(contract.getContractName());
                    }
                }
                // The dialog receives the favourite contract numbers along with the names;
                // OnSelect gets back a position or −1.
                mDialogKeyboardContract = new EsMultiSelectKeyboardDialog(this, nameList,
                        EsFavoriteListData.getInstance().getFavoriteContractNoList());
                mDialogKeyboardContract.setListener(this);
                mDialogKeyboardContract.show();

            } else if (v.getId() == mEditQty.getId()) {
                // Shown at the bottom of the window; setReInput(true) is set before the open-lots
                // limits are filled in.
                mLotsKeyboard.showAtLocation(this.getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                mLotsKeyboard.setReInput(true);
                showOpenLots();
            }
        }

        // Returning false lets the EditText carry on with its usual touch handling, such as taking
        // focus.
        return false;
    }
    /**
     * Set by updateFloatProfit to the latest long and short position records for mContract, or
     * null when none is found.
     */
    PositionData buyPositionData;
    PositionData sellPositionData;
    /**
     * Called after a contract change with zero prices and mode '0'; the returned count is not used
     * here.
     */
    private void queryFeeAndDepositParams(Contract contract) {
        char chBs = EsSPHelperProxy.getIsHedge(this) ? 'B' : 'T';
        EsCalculateUtil.getOpenQty(contract, 0, 0, chBs, '0');
    }
    //获取最大可开手数
    private void showOpenLots() {
        // Shows the largest buy and sell lots that can be opened at the last price, which is used
        // for both sides. With no contract, 0 is passed as the price.
        Contract contract = EsTradePointData.getInstance().getContract();
        char chBs = EsSPHelperProxy.getIsHedge(this) ? 'B' : 'T';
        double lastPriceBuy=0;
        if (contract!=null) {
            QuoteBetData quoteBetData=new QuoteBetData(contract);
            lastPriceBuy=quoteBetData.getLastPrice();
        }
        // Mode '2' is the argument used here, while queryFeeAndDepositParams passes '0'.
        EsOpenCount openCount = EsCalculateUtil.getOpenQty(contract, lastPriceBuy, lastPriceBuy, chBs, '2');

        mLotsKeyboard.showOpenQty(openCount.getBuyCount(), openCount.getSellCount());
    }
    @Override
    public void OnSelect(int position, EsMultiSelectKeyboardDialog dialog) {

        // Position −1 opens the search screen; any other value is an index into the favourite
        // contract list.
        if (dialog == mDialogKeyboardContract) {
            if (position == -1) {
                // 搜索
                mIsToSearch = true;
                EsUIApi.startSearchActivity(KEY_SEARCH_SOURCE);
            } else {
                // 合约
                Contract contract = EsFavoriteListData.getInstance().getFavoriteContractArrayList()
                        .get(position);
                setContract(contract);
            }
        }
    }
    /**
     * Switches the screen to a new contract, refreshes the widgets with the default lots, and
     * broadcasts the contract number. A null contract changes nothing.
     */
    private void setContract(Contract contract) {
        if (contract != null) {
            EsTradePointData.getInstance().setContract(contract);
            mContract = contract;
            setWidgetData(true);

            // postSticky keeps this message on the bus, so subscribers that register later still
            // receive the latest contract.
            EsEventMessage message = new EsEventMessage.Builder(47)
                    .setSender(4)
                    .setContent(contract.getContractNo()).buildEvent();
            EventBus.getDefault().postSticky(message);
            queryFeeAndDepositParams(mContract);
        }
    }

    @Override
    public void OnDismiss(EsMultiSelectKeyboardDialog dialog) {

    }

    /**
     * Dispatches by view id to the option toggle, the centering toggle or the cancel-all action
     * for one side.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_trade_click_order_constant) {
            onClickAlwaysOpen();
        } else if (v.getId() == R.id.ll_es_trade_click_order_last) {
            onClickLastPriceChange();
        } else if (v.getId() == R.id.tv_es_trade_click_order_cancel_buy) {
            String note = getString(R.string.es_trade_click_order_cancel_all_buy_order);
            // Passes true for isAll, so the 0.0 price is not used to pick orders.
            onClickCancelOrder('B', note, 0.0, true);
        } else if (v.getId() == R.id.tv_es_trade_click_order_cancel_sell) {
            String note = getString(R.string.es_trade_click_order_cancel_all_sell_order);
            onClickCancelOrder('S', note, 0.0, true);
        }
    }


    /**
     * Flips the stored option, then redraws only the checkbox icon.
     */
    private void onClickAlwaysOpen() {

        EsTradePointData.getInstance().switchOptional();

        if (EsTradePointData.getInstance().isSelectedOptional()) {
            mIconConstantOpen.setText(R.string.es_icon_keyboard_check);
        } else {
            mIconConstantOpen.setText(R.string.es_icon_keyboard_uncheck);
        }
    }

    /**
     * Toggles centering; scrollLastPrice then jumps to the last price only if centering is now on.
     */
    private void onClickLastPriceChange() {
        EsTradePointData.getInstance().changeLastPriceCentered();

        setLastPriceCenteredTitle();
        scrollLastPrice();
    }

    /**
     * The title shows the last-price label when centering is on and the manual label when it is
     * off.
     */
    private void setLastPriceCenteredTitle() {
        if (EsTradePointData.getInstance().isLastPriceCentered()) {
            mTvLastPriceCentered.setText(R.string.es_trade_tab_lastPrice);
        } else {
            mTvLastPriceCentered.setText(R.string.es_trade_click_order_center_manul);
        }
    }

    /**
     * Maps the tapped column to an action at that row's price: the cancel columns cancel pending
     * orders at exactly that price, and the bid and ask quantity columns place a buy or a sell.
     * Taps on any other column do nothing.
     */
    private void onListItemClick(double price, int column) {
        if (EsTradePointData.getInstance().getContract() == null) {
            return;
        }
        if (column == EsClickOrderAdapter.TRADE_CLICK_COLUMN_TYPE_CANCEL_BUY) {
            String formatPrice = EsDataApi.formatPrice(EsTradePointData.getInstance().getContract().getCommodity(), price);
            String note = getString(R.string.es_trade_click_order_cancel_buy_order_by_price, formatPrice);
            onClickCancelOrder('B', note, price, false);
        } else if (column == EsClickOrderAdapter.TRADE_CLICK_COLUMN_TYPE_CANCEL_SELL) {
            String formatPrice = EsDataApi.formatPrice(EsTradePointData.getInstance().getContract().getCommodity(), price);
            String note = getString(R.string.es_trade_click_order_cancel_sell_order_by_price, formatPrice);
            onClickCancelOrder('S', note, price, false);
        } else if (column == EsClickOrderAdapter.TRADE_CLICK_COLUMN_TYPE_BID_QTY) {
            // A tap on the bid column places a buy and a tap on the ask column places a sell, at
            // the row's price.
            insertOrder(price, 'B');
        } else if (column == EsClickOrderAdapter.TRADE_CLICK_COLUMN_TYPE_ASK_QTY) {
            insertOrder(price, 'S');
        }
    }

    /**
     * Needs both a contract and an account. The price must pass the commodity's tick check, or a
     * tips dialog is shown and nothing is cancelled. Then it collects either all pending orders on
     * one side or only those at the given price.
     */
    private void onClickCancelOrder(char direct, String note, double price, boolean isAll) {
        Contract contract = EsTradePointData.getInstance().getContract();
        EsLoginAccountData.LoginAccount account = EsTradePointData.getInstance().getAccount();
        if (contract == null || account == null) {
            return;
        }

        if (!EsDataApi.isValidPrice(contract.getCommodity(), String.valueOf(price))) {
            EsCustomTipsDialog.create(
                    this,
                    getString(R.string.es_base_view_tips),
                    getString(R.string.es_baseapi_trademethods_price_tick_valid)
            ).show();

            return;
        }

        ArrayList<OrderData> data;
        // isAll selects every pending order in the direction; otherwise only orders at this exact
        // price are matched.
        if (isAll) {
            data = EsTradePointData.getInstance().getAllParOrderData(direct);
        } else {
            data = EsTradePointData.getInstance().getParOrderData(price, direct);
        }

        cancelOrderDialog(note, data);

    }

    private void cancelOrderDialog(String note, final ArrayList<OrderData> list) {

        // With nothing to cancel, no dialog is shown.
        if (list == null || list.size() == 0) {
            return;
        }

        // Whether the dialog is shown depends on the stored click-prompt setting.
        EsCustomDialog cancelDialog = EsCustomDialog.create(this);
        cancelDialog.setTitle(getString(R.string.es_trade_option_dialog_point_order))
                .setContent(note)
                .setCheckbox(getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowClickPrompt(this))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // One delete request is sent per order; the orders are not sent as one
                        // batch.
                        cancelOrder(list);

                        // Uses the base context because this code runs inside the listener.
                        Context baseContext = getBaseContext();

                        // update config of isShowClickPrompt from checkbox
                        boolean showDialog = EsSPHelperProxy.isShowClickPrompt(baseContext) &&
                                !cancelDialog.isSelectCheckBox();
                        // Once the box is ticked, the setting becomes false and stays false: the
                        // new value is the old value AND not ticked.
                        EsSPHelperProxy.setIsShowClickPrompt(baseContext, showDialog);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    private void cancelOrder(ArrayList<OrderData> list) {
        if (list == null) {
            return;
        }
        // Each order gets its own delete request, so a failure on one does not stop the rest from
        // being sent.
        for (OrderData data : list) {
            EsDataApi.deleteTradeOrder(data);
        }
    }

    /**
     * Builds an order at the tapped price with the quantity from the lots field, then confirms it
     * in a dialog. With option type 2 it is sent as a single opening order. Otherwise it is split
     * into offset legs from getOffsetInfo, and with type 1 addOne is set first.
     */
    private void insertOrder(double price, char direct) {

        Contract contract = EsTradePointData.getInstance().getContract();
        EsLoginAccountData.LoginAccount account = EsTradePointData.getInstance().getAccount();
        if (contract == null || account == null) {
            return;
        }

        // The same tick check as for cancelling; an invalid price stops here with a tips dialog.
        if (!EsDataApi.isValidPrice(contract.getCommodity(), String.valueOf(price))) {
            EsCustomTipsDialog.create(
                    this,
                    getString(R.string.es_base_view_tips),
                    getString(R.string.es_baseapi_trademethods_price_tick_valid)
            ).show();

            return;
        }

        // The formatted price string is what the order carries and what the dialog shows.
        String orderPrice = EsDataApi.formatPrice(contract.getCommodity(), price);
        final InsertOrder data = EsInsertOrderHelper.defaultOrder(this,
                account.getCompanyNo(),
                account.getUserNo(),
                account.getAddrTypeNo(),
                contract.getContractNo());

        data.setAddOne(false);
        data.setDirect(direct);
        data.setOrderPrice(orderPrice);
        // Every order from this screen uses validity type '4'; addOne starts false and is set only
        // for option type 1.
        data.setValidType('4');
        data.setCompanyNo(account.getCompanyNo());
        data.setUserNo(account.getUserNo());
        // The lots field must hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise.
        data.setOrderQty(BigInteger.valueOf(Integer.parseInt(mEditQty.getText().toString())));

        // A single dialog instance is used by whichever branch below runs, and its listener reads
        // its checkbox on confirm.
        final EsCustomDialog dialog = EsCustomDialog.create(this);

        String buySell = EstarTransformation.Direct2BuySellString(this, data.getDirect());
        String contractStr = contract.getContractName();
        // Falls back to the contract number when the contract has no name.
        if (contractStr == null) {
            contractStr = contract.getContractNo();
        }

        int optionalType = EsTradePointData.getInstance().getOptionalType();
        // 2: always open, 1: continuous open
        if (optionalType == 2) {
            // Builds one line such as contract, side, open label, quantity, lots label, price
            // label and price, with all the lots in one opening order.
            String note = String.format(Locale.getDefault(), "%s %s%s%d%s %s%s",
                    contractStr,
                    buySell,
                    getString(R.string.es_baseapi_trademethods_offset_open),
                    data.getOrderQty().intValue(),
                    getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_lots),
                    getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_price),
                    orderPrice
            );

            // The prompt is skipped when the stored setting is off, or when EsInsertOrderHelper
            // reports a stop-loss opening order.
            dialog.setTitle(getString(R.string.es_trade_option_dialog_point_order))
                    .setContent(note)
                    .setCheckbox(getString(R.string.es_base_view_do_not_prompt))
                    .setShowDialog(EsSPHelperProxy.isShowClickPrompt(this)
                            && !EsInsertOrderHelper.isStopLossOpenTradeOrder(this, data))
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            insertOpenAlwaysOrder(data);
                            // update config of isShowClickPrompt from checkbox
                            boolean showDialog = EsSPHelperProxy.
                                    isShowClickPrompt(getBaseContext()) && !dialog.isSelectCheckBox();
                            // Same update of the prompt setting as in the cancel dialog.
                            EsSPHelperProxy.setIsShowClickPrompt(getBaseContext(), showDialog);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .show();
            return;
        } else if (optionalType == 1) {
            data.setAddOne(true);
        }

        // Splits the quantity into legs by offset for this direction and hedge; the dialog text
        // and the orders sent both follow these legs.
        List<EsTradeClickOrderOffsetInfo> offsets = EsTradePointData.getInstance().getOffsetInfo(direct, data.getHedge(), data.getOrderQty().intValue());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(contractStr);
        stringBuilder.append(" ");
        // One segment per leg. For example, legs ('C', 3) and ('O', 2) give "contract
        // side<close>3lots side<open>2lots" followed by the price label and price.
        for (final EsTradeClickOrderOffsetInfo offsetInfo : offsets) {
            stringBuilder.append(buySell);
            stringBuilder.append(EstarTransformation.Offset2String(this, offsetInfo.getOffset()));
            stringBuilder.append(offsetInfo.getQty());
            stringBuilder.append(getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_lots));
            stringBuilder.append(" ");
        }
        stringBuilder.append(getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_price));
        stringBuilder.append(orderPrice);

        String note = stringBuilder.toString();
        dialog.setTitle(getString(R.string.es_trade_option_dialog_point_order))
                .setContent(note)
                .setCheckbox(getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowClickPrompt(this)
                        && !EsInsertOrderHelper.isStopLossOpenTradeOrder(this, data))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // The same offsets list is used here as in the note, so the orders sent
                        // match what the dialog showed.
                        insertOrder(data, offsets);
                        // update config of isShowClickPrompt from checkbox
                        boolean showDialog = EsSPHelperProxy.isShowClickPrompt(getBaseContext()) && !dialog.isSelectCheckBox();
                        EsSPHelperProxy.setIsShowClickPrompt(getBaseContext(), showDialog);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    /**
     * Sends the whole order as one opening order, but only if inputCheck accepts its price,
     * quantity, account and contract.
     */
    private void insertOpenAlwaysOrder(InsertOrder order) {
        if (EsInsertOrderHelper.inputCheck(
                this, order.getOrderPrice(), order.getOrderQty(),
                EsTradePointData.getInstance().getAccount(),
                EsTradePointData.getInstance().getContract(),
                1)) {

            insertTradeOpen(order);
        }
    }

    /**
     * Reuses one InsertOrder for each leg, setting the leg's quantity before checking and sending
     * it. Offsets 0 and 'O' are sent as opening orders and 'C' as a cover order; legs with any
     * other offset send nothing.
     */
    private void insertOrder(InsertOrder order, List<EsTradeClickOrderOffsetInfo> offset) {

        for (final EsTradeClickOrderOffsetInfo info : offset) {

            // This overwrites the quantity of the shared order, which is why the send methods keep
            // each leg's quantity in legQty.
            order.setOrderQty(BigInteger.valueOf(info.getQty()));

            if (info.getOffset() == 0 || info.getOffset() == 'O') {

                if (EsInsertOrderHelper.inputCheck(
                        this, order.getOrderPrice(), order.getOrderQty(),
                        EsTradePointData.getInstance().getAccount(),
                        EsTradePointData.getInstance().getContract(),
                        1)) {

                    insertTradeOpen(order);
                }
            } else if (info.getOffset() == 'C') {
                // Each leg is checked on its own quantity, so one rejected leg does not block the
                // others.
                if (EsInsertOrderHelper.inputCheck(
                        this, order.getOrderPrice(), order.getOrderQty(),
                        EsTradePointData.getInstance().getAccount(),
                        EsTradePointData.getInstance().getContract(),
                        1)) {

                    insertTradeCover(order);
                }
            }
        }

    }



    /**
     * The price is converted from its fraction form using the commodity's denominator. Outside the
     * quote's valid range, the user must confirm before the cover order is sent. The helper stores
     * its (skipped) close prompt as the board's, so the board's setting is read before and put back.
     */
    private void insertTradeCover(final InsertOrder data) {
        // Kept because the same order object can get a later leg's quantity before the
        // out-of-range dialog is confirmed; onConfirm puts this leg's quantity back.
        final BigInteger legQty = data.getOrderQty();
        QuoteBetData quoteBet;
        quoteBet=new QuoteBetData(data.getContract());
        // The order price is stored as a fraction string, so it is converted with the commodity's
        // denominator before the range check.
        if (!quoteBet.isPriceValid(Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(data.getOrderPrice(),
                data.getContract().getCommodity().getPriceDeno())))) {
            EsCustomDialog.create(this)
                    .setTitle(getString(R.string.es_base_view_tips))
                    .setContent(getString(R.string.es_baseapi_trademethods_price_valid))
                    .setConfirm(getString(R.string.es_custom_message_dialog_confirm))
                    .setCancel(getString(R.string.es_base_view_cancel))
                    .setCancelable(false)
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Restores this leg's quantity, which the insertOrder loop may have
                            // overwritten while the dialog was open.
                            data.setOrderQty(legQty);
                            boolean isShowReversePrompt = EsSPHelperProxy.isShowReversePrompt(EsTradeClickOrderActivity.this);
                            EsInsertOrderHelper.insertOrderCover(
                                    EsTradeClickOrderActivity.this, data, false, true);
                            EsSPHelperProxy.setIsShowReversePrompt(EsTradeClickOrderActivity.this, isShowReversePrompt);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        } else {
            // The in-range path sends at once; it uses the same save-and-restore of the prompt
            // setting as the dialog path.
            boolean isShowReversePrompt = EsSPHelperProxy.isShowReversePrompt(this);
            EsInsertOrderHelper.insertOrderCover(this, data, false, true);
            EsSPHelperProxy.setIsShowReversePrompt(this, isShowReversePrompt);
        }

    }

    /**
     * Same range check as insertTradeOpen's cover counterpart. The stop-loss flag is re-evaluated
     * when the opening order is actually sent. The board's order prompt is read before and put back,
     * as in insertTradeCover.
     */
    private void insertTradeOpen(final InsertOrder data) {
        // Kept for the same reason as in insertTradeCover, because later legs reuse the order
        // object.
        final BigInteger legQty = data.getOrderQty();

          QuoteBetData quoteBet;

        quoteBet=new QuoteBetData(data.getContract());
        // The same fraction-to-decimal conversion and range check as for cover orders.
        if (!quoteBet.isPriceValid(Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(data.getOrderPrice(),
                data.getContract().getCommodity().getPriceDeno())))) {
            EsCustomDialog.create(this)
                    .setTitle(getString(R.string.es_base_view_tips))
                    .setContent(getString(R.string.es_baseapi_trademethods_price_valid))
                    .setConfirm(getString(R.string.es_custom_message_dialog_confirm))
                    .setCancel(getString(R.string.es_base_view_cancel))
                    .setCancelable(false)
                    .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            // Restores this leg's quantity before sending, since the order object
                            // is shared across legs.
                            data.setOrderQty(legQty);
                            boolean isShowChangeOrderPrompt = EsSPHelperProxy.isShowChangeOrderPrompt(EsTradeClickOrderActivity.this);
                            EsInsertOrderHelper.insertOrderOpen(
                                    EsTradeClickOrderActivity.this,
                                    data,
                                    EsInsertOrderHelper.isStopLossOpenTradeOrder(EsTradeClickOrderActivity.this, data));
                            // Writes the saved prompt setting back, whatever insertOrderOpen
                            // stored.
                            EsSPHelperProxy.setIsShowChangeOrderPrompt(EsTradeClickOrderActivity.this, isShowChangeOrderPrompt);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        } else {
            // Sends at once when the price is in range, with the prompt setting saved and restored
            // around the call.
            boolean isShowChangeOrderPrompt = EsSPHelperProxy.isShowChangeOrderPrompt(this);
            EsInsertOrderHelper.insertOrderOpen(
                    this,
                    data,
                    EsInsertOrderHelper.isStopLossOpenTradeOrder(this, data));
            EsSPHelperProxy.setIsShowChangeOrderPrompt(this, isShowChangeOrderPrompt);
        }
    }

    /**
     * Runs on the main thread because every branch updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage message) {

        // sender 4: point order, sender 6: search
        if (message.getSender() == 4) {
            // Action 1000 refreshes only the ladder's last price and position; 1001 refreshes all
            // widgets but keeps the lots field, because it passes false.
            if (message.getAction() == 1000) {
                if (mAdapter != null) {
                    mAdapter.updateLastPrice();
                    mAdapter.notifyDataSetChanged();
                    scrollLastPrice();
                }
            } else if (message.getAction() == 1001) {
                setWidgetData(false);
            }
        } else if (message.getSender() == 6
                && message.getAction() == 10) {
            // Accepts a search result only if its data equals KEY_SEARCH_SOURCE, so searches
            // started from other screens are ignored.
            try {
                if (KEY_SEARCH_SOURCE.equals(message.getData())) {
                    // The result content is a contract number, which is resolved to a quote
                    // contract. mContract and the reference-data query change only when that
                    // lookup succeeds.
                    Contract contract = EsDataApi.getQuoteContract(message.getContent());
                    if (contract != null) {
                        EsDataApi.queryF10ByCommodity(contract.getCommodity().getCommodityNo());
                        mContract = contract;
                    }
                    // The chosen contract is added to favourites, so it appears in the picker next
                    // time.
                    EsFavoriteListData.getInstance().addFavoriteContract(contract, false);
                    EsTradePointData.getInstance().setContract(contract);
                    // Passes true, so choosing a contract from search resets the lots field to the
                    // default.
                    setWidgetData(true);
                }
            } catch (ClassCastException e) {
                EsLog.e(TAG, "onNotification", e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        // Action 32 recomputes the floating profit, but only when the event's contract number
        // matches the current contract.
        if (event.getAction() == 32) {
            String contract = event.getContractNo();
            if (contract != null && mContract != null && contract.equals(mContract.getContractNo()))
                updateFloatProfit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        int action = event.getAction();
        // Action 102 reloads the money bar's fund figures for the current account, looked up again
        // at event time.
        if (action == 102) {
            if (mMoneyInfoBar != null) {
                EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
                mMoneyInfoBar.refreshFundInfo(account);
            }
        }
    }

}
