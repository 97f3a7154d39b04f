/*
 * Lets the user place a one- or two-leg option strategy order: pick the account, the option
 * series, and each leg's strike, lots and price, then open or close the position. Strategy state
 * lives in the EsOpTacticData and EsOptionListData singletons. initData reads the current tactic,
 * series and legs from them, and the dialogs here write strike, series and tactic changes back.
 * updateOptionOperateUI and getStrikePriceBySeriesAndTactic then refresh the leg labels, the leg
 * contracts and the strike lists each leg may pick from. Open and close both check prices and
 * lots, build InsertOrder objects and pass them to EsInsertOrderHelper: one order for a one-leg
 * tactic, a combined pair for two legs.
 */
package com.zenbenia.ui.quote.option;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.bean.EsOpConOperate;
import com.zenbenia.ui.common.bean.EsOpProfitLoassData;
import com.zenbenia.ui.common.bean.EsOpTactic;
import com.zenbenia.ui.data.quote.EsOpTacticData;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsNetStateNotification;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.dialog.EsTaticDetailDialog;
import com.zenbenia.ui.dialog.EsTaticListDialog;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.trade.view.EsTradeLotsKeyboardView;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboard;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboardView;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsIconTextView;
import com.zenbenia.ui.view.EsOpTacticProfitView;
import com.zenbenia.ui.view.dialog.EsNewCustomListDialog;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives touches from the eight input fields and clicks from the buttons, routing each by view
 * id. Quote subscriptions and the event bus registration are tied to onResume and onPause.
 */
public class EsTacticOrderActivity extends EsBaseActivity implements View.OnTouchListener, View.OnClickListener {

    //----------------常量--------------------
    private final int BUY_C = 1;
    /**
     * BUY_C, SELL_C, BUY_P and SELL_P are the only values getOperateKind returns besides -1. They
     * fold operate codes 3 to 6 into buy or sell of a call or put for the leg labels.
     */
    private final int SELL_C = 2;
    private final int BUY_P = 3;
    private final int SELL_P = 4;
    //----------------顶部tool bar-----------------
    EsBaseToolBar toolBar;
    /**
     * Each EsCustomRelativeLayout is handed to its EditText as the focus-change listener in
     * bindClick, so the container reacts when its field gains or loses focus.
     */
    EsCustomRelativeLayout crl_account;
    EsCustomRelativeLayout crl_object;
    EditText et_account;
    EditText et_object;
    //----------------期权合约的买入--------------------
    EsCustomRelativeLayout crl_buy_strike_price;
    /**
     * The crl_buy_* and et_first_* views belong to the first leg and the crl_sell_* and
     * et_second_* views to the second, whatever the leg's real buy or sell direction.
     */
    EsCustomRelativeLayout crl_buy_hand_amout;
    EsCustomRelativeLayout crl_buy_price;
    EditText et_first_strike_price;
    EditText et_first_hand_amout;
    EditText et_first_price;
    //----------------期权合约的卖出--------------------
    EsCustomRelativeLayout crl_sell_strike_price;
    /**
     * Second-leg containers. The second leg row is hidden whenever the tactic has fewer than two
     * operate items.
     */
    EsCustomRelativeLayout crl_sell_hand_amout;
    EsCustomRelativeLayout crl_sell_price;
    EditText et_second_strike_price;
    EditText et_second_hand_amout;
    EditText et_second_price;
    //----------------策略视图--------------------
    EsOpTacticProfitView profitView;
    //----------------开仓按钮--------------------
    TextView tv_open_position;
    /**
     * Open and close differ only in the isOpenOrder flag they pass down to InsertFirstOrder or
     * InsertCombinedOrder.
     */
    TextView tv_close_position;
    //----------------key board-----------------
    EsTradeLotsKeyboard firstKeyboard;
    /**
     * Each lots keyboard is bound to its leg's hand-amount field at construction in bindView. The
     * listeners in initKeyBoard copy any change into the other leg.
     */
    EsTradeLotsKeyboard secondKeyboard;
    EsTradePriceKeyboard mKeyboardFirstPrice;
    EsTradePriceKeyboard mKeyboardSecondPrice;
    //----------------current data---------------
    private final ArrayList<OptionSeries> mCurrentOptionSeriesArrayList = new ArrayList<>();
    /**
     * The commodity whose option series fill the series picker. It also decides, through
     * isForeignContract, which detail layout is shown.
     */
    private Commodity mCurrentCommodity;
    /**
     * Re-read from EsOptionListData in initOptionSeries and in bindViewValue. onResume and onPause
     * use its target contract for the quote subscription.
     */
    OptionSeries mCurrentOptionSeries;
    EsOpTactic mCurrentOpTactic;
    EsLoginAccountData.LoginAccount mLogin;
    /**
     * Kept parallel to mCurrentOptionSeriesArrayList: index i of this list names series i there.
     * switchSeries relies on that when it maps the picked position back to a series.
     */
    List<String> mOptionSeriesNameList = new ArrayList<>();//当前的期权系列列表
    /**
     * Validity types start as '4' and are passed to the price keyboards at construction.
     * onChangeValidType keeps them up to date from the keyboard.
     */
    char firstPriceValidType = '4';
    char secondPriceValidType = '4';
    //委托类型
    char mFirstOrderType = 0;
    /**
     * Order types stay 0 until bindViewValue sets both to '1' when the default price type is 5, or
     * to '2' otherwise. The price keyboard listeners and InsertFirstOrder change them later.
     * Whatever value they hold is copied into the InsertOrder.
     */
    char mSecondOrderType = 0;
    //----------------strike price---------------
    List<OptionContractPair> mAllOptionContractPair;
    /**
     * Strikes here are normalised through Double.valueOf and String.valueOf, so "2500" is stored
     * as "2500.0". The leg lists hold the same form, which lets contains and indexOf match dialog
     * text.
     */
    List<String> mAllStrikePriceStrList = new ArrayList<>();
    List<String> mFirstStrikePriceStrList = new ArrayList<>();
    List<String> mSecondStrikePriceStrList = new ArrayList<>();

    /**
     * Holds the tactic's legs. Its size, one or two, picks the single or combined order path,
     * which leg rows show, and how the strike lists are built. It is reloaded from EsOpTacticData
     * before each use that could see it change.
     */
    List<EsOpConOperate> mCurrentOptionOperateList = new ArrayList<>();
    /**
     * The contracts these fields hold come from the current strike text and each leg's operate
     * code. Open and close refuse to run while they are null. The order paths look the contract up
     * again from the strike text instead of using these fields.
     */
    Contract mFirstContract;
    Contract mSecondContract;
    //最大赢利和最大亏损
    TextView tv_profit;
    /**
     * Filled from the profit and loss data in updateOptionProfitLossDataUI, which also shows up to
     * two break-even prices.
     */
    TextView tv_loss;
    //操作项第一个
    LinearLayout ll_option_operate_first;
    LinearLayout ll_option_operate_second;
    //策略盈亏平衡价格
    TextView tv_balance_price_first;
    TextView tv_balance_price_second;

    //快速下单
    TextView mTvRapidOrder;
    //判断第一和第二条报单成功与否
    boolean mIsFirstOrderSuccess;
    //策略选择的样式
    RelativeLayout rl_strategy_type;
    TextView tv_strategiy_type;
    EsIconTextView itv_strategy_detail;
    //分别是第一项和第二项的BS和CO操作项
    TextView tv_first_operate_symbol;
    TextView tv_first_operte_type;
    TextView tv_second_operate_symbol;
    TextView tv_second_operte_type;

    /**
     * mLlInner and mLlOutter are alternatives: bindViewIsVisible shows exactly one of them,
     * depending on whether the current commodity is foreign.
     */
    LinearLayout mLlInner;
    LinearLayout mLlOutter;

    @Override
    protected void initData() {
        // The steps below must stay in order. The tactic and series must be known before
        // getStrikePriceBySeriesAndTactic, which reads the legs and the tactic id and loads the
        // contract pairs.
        super.initData();
        initTaticType();
        initOptionSeriesNameList();
        initOptionSeries();
        // Loads mAllOptionContractPair. bindViewValue later resolves the leg contracts through it,
        // so this call must happen before the widgets are bound.
        getStrikePriceBySeriesAndTactic();
        //更新一下策略的信息。包括盈亏 保证金等
        EsOpTacticData.getInstance(getApplicationContext()).updateDataInfo();
    }

    //初始化当前选择的策略
    private void initTaticType() {
        // May return the tactic that an earlier visit or the tactic list dialog left selected in
        // the shared EsOpTacticData.
        mCurrentOpTactic = EsOpTacticData.getInstance(this).getOpTactic();
    }

    private void initOptionSeriesNameList() {
        //获取当前选择的商品
        mCurrentCommodity = EsOptionListData.getInstance().getCurrentCommodity();

        // Without a current commodity the series list stays empty. The name list is then empty
        // too, and the series picker shows no items.
        if (mCurrentCommodity != null) {
            mCurrentOptionSeriesArrayList.addAll(EsOptionListData.getInstance().getOptionSeriesDataOfCommodity(mCurrentCommodity));
        }
        // Builds the display names in the same order as the series list, one name per series, so a
        // picked position points to the same series in both.
        for (int i = 0; i < mCurrentOptionSeriesArrayList.size(); i++) {
            OptionSeries optionSeries = mCurrentOptionSeriesArrayList.get(i);
            String targetSymbol = EsDataApi.getContractName(optionSeries.getSeriesNo());
            mOptionSeriesNameList.add(targetSymbol);
        }
    }

    //初始化当前合约数据
    private void initOptionSeries() {
        //获取当前合约
        mCurrentOptionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
        //当前的期权操作项
        mCurrentOptionOperateList = EsOpTacticData.getInstance(this).getOpConOperates();

    }

    /**
     * bindView must run first because every later step uses the views it finds.
     * addEditTextListener comes last so that the strike text set by bindViewValue does not trigger
     * list filtering before the lists and keyboards exist.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        bindView();
        bindViewValue();
        bindClick();
        initKeyBoard();
        bindViewIsVisible();
        addEditTextListener();
    }

    /**
     * Also constructs the four keyboards. The price keyboards receive the validity types as they
     * are at this moment, '4' unless changed earlier.
     */
    private void bindView() {
        toolBar = findViewById(R.id.activity_tactic_order_toolbar);

        crl_account = findViewById(R.id.activity_tatic_order_crl_account);
        crl_object = findViewById(R.id.activity_tatic_order_crl_object);

        et_account = findViewById(R.id.activity_tatic_order_et_account);
        et_object = findViewById(R.id.activity_tatic_order_et_object);

        crl_buy_strike_price = findViewById(R.id.activity_tatic_order_crl_buy_strike_price);
        crl_buy_hand_amout = findViewById(R.id.activity_tatic_order_crl_buy_hand_amount);
        crl_buy_price = findViewById(R.id.activity_tatic_order_crl_buy_price);

        crl_sell_strike_price = findViewById(R.id.activity_tatic_order_crl_sell_strike_price);
        crl_sell_hand_amout = findViewById(R.id.activity_tatic_order_crl_sell_hand_amount);
        crl_sell_price = findViewById(R.id.activity_tatic_order_crl_sell_price);

        et_first_strike_price = findViewById(R.id.activity_tatic_order_et_buy_strike_price);
        et_first_hand_amout = findViewById(R.id.activity_tatic_order_et_buy_hand_amount);
        et_first_price = findViewById(R.id.activity_tatic_order_et_buy_price);

        et_second_strike_price = findViewById(R.id.activity_tatic_order_et_sell_strike_price);
        et_second_hand_amout = findViewById(R.id.activity_tatic_order_et_sell_hand_amount);
        et_second_price = findViewById(R.id.activity_tatic_order_et_sell_price);

        tv_close_position = findViewById(R.id.activity_tactic_order_tv_close_position);
        tv_open_position = findViewById(R.id.activity_tactic_order_tv_open_position);
        profitView = findViewById(R.id.activity_tactic_order_profit_view);

        ll_option_operate_first = findViewById(R.id.activity_tatic_order_ll_option_operate_first);
        ll_option_operate_second = findViewById(R.id.activity_tatic_order_ll_option_operate_second);

        tv_first_operte_type = findViewById(R.id.activity_tatic_order_tv_first_option_operate_type);
        tv_first_operate_symbol = findViewById(R.id.activity_tatic_order_tv_first_option_operate_symbol);

        tv_second_operate_symbol = findViewById(R.id.activity_tatic_order_tv_second_option_operate_symbol);
        tv_second_operte_type = findViewById(R.id.activity_tatic_order_tv_second_option_operate_type);

        // Each lots keyboard writes directly into the EditText it is given here.
        firstKeyboard = new EsTradeLotsKeyboard(this, et_first_hand_amout);
        secondKeyboard = new EsTradeLotsKeyboard(this, et_second_hand_amout);
        rl_strategy_type = findViewById(R.id.activity_tactic_order_rl_strategy_type);
        tv_strategiy_type = findViewById(R.id.activity_tactic_order_tv_strategy_type);
        itv_strategy_detail = findViewById(R.id.activity_tactic_order_etv_strategy_detail);

        // The keyboard is built with the current validity type. Later changes reach the activity
        // only through onChangeValidType.
        mKeyboardFirstPrice = new EsTradePriceKeyboard(this, et_first_price, firstPriceValidType);
        mKeyboardSecondPrice = new EsTradePriceKeyboard(this, et_second_price, secondPriceValidType);

        tv_profit = findViewById(R.id.activity_tatic_order_tv_profit);
        tv_loss = findViewById(R.id.activity_tatic_order_tv_loss);

        tv_balance_price_first = findViewById(R.id.activity_tatic_order_tv_banalance_price_first);
        tv_balance_price_second = findViewById(R.id.activity_tatic_order_tv_banalance_price_second);
        mLlInner = findViewById(R.id.activity_tactic_order_detail_ll_inner);
        mLlOutter = findViewById(R.id.activity_tactic_order_detail_ll_outter);
        mTvRapidOrder = findViewById(R.id.activity_tactic_order_tv_rapid_order);
    }

    /**
     * Reads mCurrentOpTactic, so initData must have set it already. An empty account list leaves
     * the account field blank, and a missing series leaves the object field blank.
     */
    private void bindViewValue() {
        //toolBar标题
        toolBar.setSimpleBack(getString(R.string.es_activity_tactic_order_activity_title));
        //策略名称
        tv_strategiy_type.setText(mCurrentOpTactic.getTacticName());
        //默认登录账户
        EsLoginAccountData.LoginAccount currentLoginAccount = EsLoginAccountData.getInstance().getCurrentAccount();
        if (currentLoginAccount != null) {
            et_account.setText(currentLoginAccount.getUserNo());
        }
        //默认期权合约
        mCurrentOptionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
        if (mCurrentOptionSeries != null) {
            et_object.setText(EsDataApi.getContractName(mCurrentOptionSeries.getSeriesNo()));
        }

        // The stored default price type decides the starting order type and the label shown in
        // both price fields. For example, type 5 gives order type '1' and the market-price label,
        // and type 2 gives order type '2' and the last-price label.
        int timeValidType = EsSPHelperProxy.getDefaultPriceType(this);
        if (timeValidType == 5) {
            mFirstOrderType = '1';
            mSecondOrderType = '1';
        } else {
            mFirstOrderType = '2';
            mSecondOrderType = '2';
        }
        //第一项的价格
        et_first_price.setText(getDefaultPriceStrByType(timeValidType));
        //第二项的价格
        et_second_price.setText(getDefaultPriceStrByType(timeValidType));
        //第一项和第二项的默认价格样式
        mKeyboardFirstPrice.setSpecialPrice(EstarFieldTransformation.priceTypeToStr(this,timeValidType));
        // Marks the default type as the keyboards' special price, so didSetSpecialPrice can report
        // it and the order path prices from the quote instead of parsing the label text.
        mKeyboardSecondPrice.setSpecialPrice(EstarFieldTransformation.priceTypeToStr(this,timeValidType));

        //更新策略的盈亏
        updateOptionProfitLossDataUI();
        //策略的操作项
        updateOptionOperateUI();

    }

    /**
     * Every field gets InputType.TYPE_NULL so the system keyboard never opens. onTouch opens this
     * screen's own keyboards and dialogs instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindClick() {
        // The surrounding layout listens for focus on its field.
        et_account.setOnFocusChangeListener(crl_account);
        et_account.setInputType(InputType.TYPE_NULL);
        et_account.setOnTouchListener(this);

        et_object.setOnFocusChangeListener(crl_object);
        et_object.setInputType(InputType.TYPE_NULL);
        et_object.setOnTouchListener(this);

        et_first_strike_price.setOnFocusChangeListener(crl_buy_strike_price);
        et_first_strike_price.setInputType(InputType.TYPE_NULL);
        et_first_strike_price.setOnTouchListener(this);

        et_first_hand_amout.setOnFocusChangeListener(crl_buy_hand_amout);
        et_first_hand_amout.setInputType(InputType.TYPE_NULL);
        et_first_hand_amout.setOnTouchListener(this);

        et_first_price.setOnFocusChangeListener(crl_buy_price);
        et_first_price.setInputType(InputType.TYPE_NULL);
        et_first_price.setOnTouchListener(this);

        et_second_strike_price.setOnFocusChangeListener(crl_sell_strike_price);
        et_second_strike_price.setInputType(InputType.TYPE_NULL);
        et_second_strike_price.setOnTouchListener(this);

        et_second_hand_amout.setOnFocusChangeListener(crl_sell_hand_amout);
        et_second_hand_amout.setInputType(InputType.TYPE_NULL);
        et_second_hand_amout.setOnTouchListener(this);

        et_second_price.setOnFocusChangeListener(crl_sell_price);
        et_second_price.setInputType(InputType.TYPE_NULL);
        et_second_price.setOnTouchListener(this);

        // All five buttons go through onClick, which dispatches by view id.
        tv_close_position.setOnClickListener(this);
        tv_open_position.setOnClickListener(this);
        rl_strategy_type.setOnClickListener(this);
        itv_strategy_detail.setOnClickListener(this);
        mTvRapidOrder.setOnClickListener(this);

    }

    /**
     * Both lots keyboards hide the open-quantity display and pass 0 for it.
     */
    private void initKeyBoard() {
        firstKeyboard.showOpenQty(false, 0);
        secondKeyboard.showOpenQty(false, 0);

        // Any key on either lots keyboard copies the whole text into the other leg's field, so
        // both legs always carry the same lot count.
        firstKeyboard.setListener(new EsTradeLotsKeyboardView.TradeLotsKeyboardListener() {
            @Override
            public void customOnLotsKeyDown(EsTradeLotsKeyboardView esTradeLotsKeyboardView, int keyCode) {
                et_second_hand_amout.setText(et_first_hand_amout.getText().toString());
            }
        });

        secondKeyboard.setListener(new EsTradeLotsKeyboardView.TradeLotsKeyboardListener() {
            @Override
            public void customOnLotsKeyDown(EsTradeLotsKeyboardView esTradeLotsKeyboardView, int keyCode) {
                et_first_hand_amout.setText(et_second_hand_amout.getText().toString());
            }
        });

        //启用FOK、FAK功能
        mKeyboardFirstPrice.setShowFAKFOK(true);
        mKeyboardSecondPrice.setShowFAKFOK(true);

        // The first-leg price keyboard asks this listener for the contract and the reference
        // price, and reports what the user chose.
        mKeyboardFirstPrice.setListener(new EsTradePriceKeyboardView.TradePriceKeyboardListener() {
            @Override
            public void customOnPriceKeyDown(EsTradePriceKeyboardView esTradePriceKeyboardView, int viewId, boolean didSetSpecialPrice) {
                // When didSetSpecialPrice is true a special price was chosen. Id 6 shows a toast with the tick
                // count, which falls back to 1 while the leg has no contract. Id 5 sets order type
                // '1' and every other choice sets '2'. A typed price (didSetSpecialPrice false) always sets '2'.
                if (didSetSpecialPrice){
                    if (mKeyboardFirstPrice.getSpecialPriceId() == 6){
                        long tickPoint = 1;
                        if (mFirstContract != null){
                            tickPoint = EsSPHelper.getCommodityPoint(EsTacticOrderActivity.this,mFirstContract);
                        }
                        ToastHelper.show(EsTacticOrderActivity.this,
                                getString(R.string.es_trade_exceed_price_point_message)+tickPoint);
                    }

                    if (mKeyboardFirstPrice.getSpecialPriceId() == 5){
                        mFirstOrderType = '1';
                    }else {
                        mFirstOrderType = '2';
                    }
                }else {
                    mFirstOrderType = '2';
                }
            }

            @Override
            public Contract onGetContract(EsTradePriceKeyboardView esTradePriceKeyboardView) {
                //当前的期权操作项
                mCurrentOptionOperateList = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates();
                // Looks up the contract from the strike text and the first leg's operate code. The
                // result can be null when the text matches no pair.
                return getOptionContractPairByStrikePrice(et_first_strike_price.getText().toString(), mCurrentOptionOperateList.get(0).getTacticOperate());
            }

            @Override
            public double onGetLastPrice(EsTradePriceKeyboardView esTradePriceKeyboardView) {
                // Uses the list as it was last loaded. Codes 3 and 5 are the buying codes, so they
                // take the buy-side quote.
                EsOpConOperate esOpConOperate = mCurrentOptionOperateList.get(0);
                int opType = esOpConOperate.getTacticOperate();

                // Only codes 3 and 5 count as buys. Codes 4 and 6, and any others, are treated as
                // sells.
                boolean isContractOrderTypeBuy = (opType == 3 || opType == 5);
                QuoteBetData data = new QuoteBetData(mFirstContract);
                // Parses the price chosen by getPriceBySpecialId. For example, special id 2 with a
                // last price of 12.5 returns 12.5.
                String priceStr = getPriceBySpecialId(mKeyboardFirstPrice.getSpecialPriceId(), mKeyboardFirstPrice.getExceedPriceId(), data, mFirstContract, isContractOrderTypeBuy);
                return Double.parseDouble(priceStr);
            }

            @Override
            public void onChangeValidType(EsTradePriceKeyboardView esTradePriceKeyboardView, char validType) {
                // Keeps the validity type in step with the keyboard. It is not read again
                // elsewhere in this class.
                firstPriceValidType = validType;
            }
        });

        // Mirrors the first-leg listener for leg two: it uses mSecondContract, mSecondOrderType
        // and the operate item at index 1.
        mKeyboardSecondPrice.setListener(new EsTradePriceKeyboardView.TradePriceKeyboardListener() {
            @Override
            public void customOnPriceKeyDown(EsTradePriceKeyboardView esTradePriceKeyboardView, int viewId, boolean didSetSpecialPrice) {
                if (didSetSpecialPrice){
                    if (mKeyboardSecondPrice.getSpecialPriceId() == 6){
                        long tickPoint = 1;
                        if (mSecondContract != null){
                            tickPoint = EsSPHelper.getCommodityPoint(EsTacticOrderActivity.this,mSecondContract);
                        }
                        ToastHelper.show(EsTacticOrderActivity.this,
                                getString(R.string.es_trade_exceed_price_point_message)+tickPoint);
                    }

                    if (mKeyboardSecondPrice.getSpecialPriceId() == 5){
                        mSecondOrderType = '1';
                    }else {
                        mSecondOrderType = '2';
                    }
                }else {
                    mSecondOrderType = '2';
                }
            }

            @Override
            public Contract onGetContract(EsTradePriceKeyboardView esTradePriceKeyboardView) {
                //当前的期权操作项
                mCurrentOptionOperateList = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates();
                // Index 1 requires a second operate item, so this keyboard is only useful for
                // two-leg tactics.
                return getOptionContractPairByStrikePrice(et_second_strike_price.getText().toString(), mCurrentOptionOperateList.get(1).getTacticOperate());
            }

            @Override
            public double onGetLastPrice(EsTradePriceKeyboardView esTradePriceKeyboardView) {

                // The quote is built before the operate item is read. The direction rule is the
                // same as for leg one: codes 3 and 5 buy.
                QuoteBetData data = new QuoteBetData(mSecondContract);
                EsOpConOperate esOpConOperate = mCurrentOptionOperateList.get(1);
                int opType = esOpConOperate.getTacticOperate();

                boolean isContractOrderTypeBuy = (opType == 3 || opType == 5);

                String priceStr = getPriceBySpecialId(mKeyboardSecondPrice.getSpecialPriceId(), mKeyboardSecondPrice.getExceedPriceId(), data, mSecondContract, isContractOrderTypeBuy);
                return Double.parseDouble(priceStr);
            }

            @Override
            public void onChangeValidType(EsTradePriceKeyboardView esTradePriceKeyboardView, char validType) {
                secondPriceValidType = validType;
            }
        });
    }

    /**
     * A null operate list leaves both the leg rows and the inner/outer detail layouts as the
     * layout file set them.
     */
    private void bindViewIsVisible() {
        //看看合约是否只有一个
        if (mCurrentOptionOperateList == null) {
            return;
        }
        // One or zero operate items show only the first row here, while two or more show both.
        // updateOptionOperateUI can hide both later when the list is empty.
        if (mCurrentOptionOperateList.size() < 2) {
            ll_option_operate_first.setVisibility(View.VISIBLE);
            ll_option_operate_second.setVisibility(View.GONE);
        } else {
            ll_option_operate_first.setVisibility(View.VISIBLE);
            ll_option_operate_second.setVisibility(View.VISIBLE);
        }

        // Chooses between the two detail layouts from the commodity, which may be null when none
        // was selected.
        if (EsDataApi.isForeignContract(mCurrentCommodity)) {
            mLlInner.setVisibility(View.GONE);
            mLlOutter.setVisibility(View.VISIBLE);
        }
        else{
            mLlInner.setVisibility(View.VISIBLE);
            mLlOutter.setVisibility(View.GONE);
        }
    }

    /**
     * Each leg's strike field drives the other leg's allowed strikes. A new first strike refilters
     * the second list, and a new second strike refilters the first.
     */
    private void addEditTextListener() {

        et_first_strike_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires for every text change, including programmatic setText calls in
                // updateOptionOperateUI and the strike dialogs, not only user input.
                String firstStrikePriceStr = et_first_strike_price.getText().toString();
                updateSecondStrikePriceByFirstStrikePrice(firstStrikePriceStr);
            }
        });

        et_second_strike_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same filtering in reverse. The updater leaves the lists alone for tactics
                // outside the constrained set.
                String secondStrikePriceStr = et_second_strike_price.getText().toString();
                updateFirstStrikePriceBySecondStrikePrice(secondStrikePriceStr);
            }
        });
    }


    /**
     * Maps a stored price-type code to the label shown in the price field. Codes 2 to 6 give last,
     * queue, counter, market and exceed price. Any other code gives "0".
     */
    public String getDefaultPriceStrByType(int type) {
        // The "0" fallback is written into the field like a typed price.
        String defaultPriceStr = "0";
        switch (type) {
            //最新价
            case 2:
                defaultPriceStr = getString(R.string.es_util_activity_default_price_type_choosing_item_last_price);
                break;
            case 3:
                defaultPriceStr = getString(R.string.es_util_activity_default_price_type_choosing_item_queue_price);
                break;
            case 4:
                defaultPriceStr = getString(R.string.es_util_activity_default_price_type_choosing_item_counter_price);
                break;
            case 5:
                defaultPriceStr = getString(R.string.es_util_activity_default_price_type_choosing_item_market_price);
                break;
            case 6:
                defaultPriceStr = getString(R.string.es_util_activity_default_price_type_choosing_item_exceed_price);
                break;
            default:
                break;
        }

        return defaultPriceStr;
    }


    /**
     * The shared profit and loss data is expected to be present. Its strings go straight into the
     * max profit and max loss views.
     */
    private void updateOptionProfitLossDataUI() {
        EsOpProfitLoassData profitLossData = EsOpTacticData.getInstance(getApplicationContext()).getOpProfitLossData();
        tv_profit.setText(profitLossData.getMaxProfit());
        tv_loss.setText(profitLossData.getMaxLoss());
        List<String> balancesPriceList = profitLossData.getBalancesPrices();
        // No break-even prices hides both labels.
        if (balancesPriceList == null || balancesPriceList.size() == 0) {
            tv_balance_price_first.setVisibility(View.GONE);
            tv_balance_price_second.setVisibility(View.GONE);
            return;
        }

        // One price shows only the first label and two fill both. A list longer than two leaves
        // the labels as they were.
        if (balancesPriceList.size() == 1) {
            tv_balance_price_first.setVisibility(View.VISIBLE);
            tv_balance_price_second.setVisibility(View.GONE);
            tv_balance_price_first.setText(balancesPriceList.get(0));

        } else if (balancesPriceList.size() == 2) {
            tv_balance_price_first.setVisibility(View.VISIBLE);
            tv_balance_price_second.setVisibility(View.VISIBLE);
            tv_balance_price_first.setText(balancesPriceList.get(0));
            tv_balance_price_second.setText(balancesPriceList.get(1));
        }
    }

    //策略开平操作项的购买类型和价格
    private void updateOptionOperateUI() {
        // Reloads the legs so that changes from another screen or from an event show up. A null
        // list leaves every view untouched.
        mCurrentOptionOperateList = EsOpTacticData.getInstance(this).getOpConOperates();
        if (mCurrentOptionOperateList == null) {
            return;
        }
        // A tactic without legs hides both rows, so open and close find mFirstContract as it was
        // last set.
        if (mCurrentOptionOperateList.size() == 0) {
            ll_option_operate_first.setVisibility(View.GONE);
            ll_option_operate_second.setVisibility(View.GONE);
        } else if (mCurrentOptionOperateList.size() == 1) {
            // The single-leg case only ever fills the first row.
            EsOpConOperate esOpConOperate = mCurrentOptionOperateList.get(0);
            String strikePrice = String.valueOf(esOpConOperate.getStrikePrice());
            String money = String.valueOf(esOpConOperate.getMoney());
            int opType = esOpConOperate.getTacticOperate();

            // getOperateKind returns -1 for codes outside 3 to 6. That matches no branch, so the
            // buy/sell label and the C/P symbol keep their previous text.
            if (getOperateKind(opType) == BUY_C) {
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_first_operate_symbol.setText("C");
            } else if (getOperateKind(opType) == BUY_P) {
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_first_operate_symbol.setText("P");
            } else if (getOperateKind(opType) == SELL_C) {
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_first_operate_symbol.setText("C");
            } else if (getOperateKind(opType) == SELL_P) {
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_first_operate_symbol.setText("P");
            }
            // setText fires the strike TextWatcher, which refilters the second list from this
            // value.
            et_first_strike_price.setText(strikePrice);
            // Resolves the leg contract from the strike just written and the leg's operate code.
            // It stays null when no pair has that strike.
            mFirstContract = getOptionContractPairByStrikePrice(strikePrice, esOpConOperate.getTacticOperate());

            ll_option_operate_first.setVisibility(View.VISIBLE);
            ll_option_operate_second.setVisibility(View.GONE);
        } else if (mCurrentOptionOperateList.size() == 2) {
            // Both legs are read first, then each row is labelled on its own. The strike text is
            // set inside each branch, so an unknown code also leaves the strike field unchanged.
            EsOpConOperate esOpConOperateFirst = mCurrentOptionOperateList.get(0);
            String strikePriceFirst = String.valueOf(esOpConOperateFirst.getStrikePrice());
            String moneyFirst = String.valueOf(esOpConOperateFirst.getMoney());

            int opTypeFirst = esOpConOperateFirst.getTacticOperate();

            EsOpConOperate esOpConOperateSecond = mCurrentOptionOperateList.get(1);
            String strikePriceSecond = String.valueOf(esOpConOperateSecond.getStrikePrice());
            String moneySecond = String.valueOf(esOpConOperateSecond.getMoney());
            int opTypeSecond = esOpConOperateSecond.getTacticOperate();

            // The four branches differ only in the label text, its background and the C or P
            // symbol. Each also writes the first strike, which refilters the second list.
            if (getOperateKind(opTypeFirst) == BUY_C) {
                //第一项包括了UI的展示和合约赋值
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_first_operate_symbol.setText("C");
                et_first_strike_price.setText(strikePriceFirst);

            } else if (getOperateKind(opTypeFirst) == SELL_C) {
                //第一项包括了UI的展示和合约赋值
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_first_operate_symbol.setText("C");
                et_first_strike_price.setText(strikePriceFirst);
            } else if (getOperateKind(opTypeFirst) == BUY_P) {
                //第一项包括了UI的展示和合约赋值
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_first_operate_symbol.setText("P");
                et_first_strike_price.setText(strikePriceFirst);
            } else if (getOperateKind(opTypeFirst) == SELL_P) {
                //第一项包括了UI的展示和合约赋值
                tv_first_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_first_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_first_operate_symbol.setText("P");
                et_first_strike_price.setText(strikePriceFirst);
            }

            if (getOperateKind(opTypeSecond) == BUY_C) {
                tv_second_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_second_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_second_operate_symbol.setText("C");
                et_second_strike_price.setText(strikePriceSecond);
            } else if (getOperateKind(opTypeSecond) == SELL_C) {
                tv_second_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_second_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_second_operate_symbol.setText("C");
                et_second_strike_price.setText(strikePriceSecond);
            } else if (getOperateKind(opTypeSecond) == BUY_P) {
                tv_second_operte_type.setText(getString(R.string.es_option_tactic_buy));
                tv_second_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_buy);
                tv_second_operate_symbol.setText("P");
                et_second_strike_price.setText(strikePriceSecond);
            } else if (getOperateKind(opTypeSecond) == SELL_P) {
                tv_second_operte_type.setText(getString(R.string.es_option_tactic_sell));
                tv_second_operte_type.setBackgroundResource(R.drawable.es_activity_tactic_order_bg_sell);
                tv_second_operate_symbol.setText("P");
                et_second_strike_price.setText(strikePriceSecond);
            }


            // Both contracts are resolved after both strike fields are set, using each leg's own
            // operate code.
            mFirstContract = getOptionContractPairByStrikePrice(strikePriceFirst, esOpConOperateFirst.getTacticOperate());
            mSecondContract = getOptionContractPairByStrikePrice(strikePriceSecond, esOpConOperateSecond.getTacticOperate());

            ll_option_operate_first.setVisibility(View.VISIBLE);
            ll_option_operate_second.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Layout inflated by the base activity.
     */
    @Override
    protected int getContentView() {
        return R.layout.es_activity_tactic_order;
    }

    /**
     * Dialogs and keyboards open on ACTION_UP only, so a press that does not complete does
     * nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            // Dispatches on the id of the touched field. The account and object fields open list
            // dialogs, and the other six open keyboards or strike dialogs.
            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.activity_tatic_order_et_account) {
                    switchAccount();
                } else if (view.getId() == R.id.activity_tatic_order_et_object) {
                    switchSeries();
                } else if (view.getId() == R.id.activity_tatic_order_et_buy_hand_amount) {
                    inputFirstHandAmout();
                } else if (view.getId() == R.id.activity_tatic_order_et_sell_hand_amount) {
                    inputSecondHandAmout();
                } else if (view.getId() == R.id.activity_tatic_order_et_buy_price) {
                    chooseFirstPrice();
                } else if (view.getId() == R.id.activity_tatic_order_et_sell_price) {
                    chooseSecondPrice();
                } else if (view.getId() == R.id.activity_tatic_order_et_buy_strike_price) {
                    chooseFirstStrikePrice();
                } else if (view.getId() == R.id.activity_tatic_order_et_sell_strike_price) {
                    chooseSecondStrikePrice();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // itself, for example taking focus.
        return false;
    }

    //选择第一项执行价
    private void chooseFirstStrikePrice() {
        // One-leg tactics pick from the full strike list. Two-leg tactics use the list already
        // filtered by the second strike for constrained tactics.
        if (mCurrentOptionOperateList.size() == 1) {
            // The dialog passes a selection through useSelectValue and confirms through onClick.
            // The listener keeps the selection in its own fields between the two calls.
            EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(
                    this, getString(R.string.es_new_custom_list_dialog_choose_strike_price),
                    mFirstStrikePriceStrList,false,
                    new EsNewCustomListDialog.LeaveMyDialogListener() {

                        // The selection is held until onClick confirms it. Before any selection
                        // the text is null.
                        String mCurrentContent;
                        int choosePosition;

                        @Override
                        public void useSelectValue(String content, int position) {
                            mCurrentContent = content;
                            choosePosition = position;
                        }

                        // Writes the choice back to EsOpTacticData for leg 0 with its contract
                        // number, then updates the field, which refilters the second list.
                        @Override
                        public void onClick(View v) {
                            // Reads the operate item fresh from EsOpTacticData instead of from the
                            // cached list.
                            EsOpConOperate esOpConOperate = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(0);
                            mFirstContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperate.getTacticOperate());
                            EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(0, mFirstContract.getContractNo(), mCurrentContent);
                            et_first_strike_price.setText(mCurrentContent);
                        }
                    });

            // Shows each row's price next to the strike.
            esOptionListDialog.setIsShowPrice(true);

            esOptionListDialog.show();
            // Reads the field after show so the current strike is preselected. For example, with
            // list 2500.0, 2550.0 and field text 2550.0, index 1 is checked.
            String firstStrikePriceStr = et_first_strike_price.getText().toString();
            if (!"".equals(firstStrikePriceStr)) {
                if (mFirstStrikePriceStrList.contains(firstStrikePriceStr)) {
                    int position = mFirstStrikePriceStrList.indexOf(firstStrikePriceStr);
                    esOptionListDialog.setDefaultCheckIndex(position);
                }
            }
        } else if (mCurrentOptionOperateList.size() == 2) {
            // Two-leg variant of the same dialog, with a second-leg follow-up for tactics 8 and
            // 10.
            EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(this,
                    getString(R.string.es_new_custom_list_dialog_choose_strike_price), mFirstStrikePriceStrList,
                    false,new EsNewCustomListDialog.LeaveMyDialogListener() {
                @Override
                public void useSelectValue(String content, int position) {
                    mCurrentContent = content;
                    choosePosition = position;
                }

                String mCurrentContent;
                int choosePosition;

                @Override
                public void onClick(View view) {
                    et_first_strike_price.setText(mCurrentContent);
                    EsOpConOperate esOpConOperate = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(0);
                    mFirstContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperate.getTacticOperate());
                    EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(0, mFirstContract.getContractNo(), mCurrentContent);

                    // Tactics 8 and 10 keep both legs at the same strike. Changing leg one also
                    // sets leg two's field, contract and stored strike.
                    int tacticID = mCurrentOpTactic.getTacticID();
                    // For these two ids getStrikePriceBySeriesAndTactic gives both legs the full
                    // list, so the shared strike is always offered to leg two.
                    if (tacticID == 10 || tacticID == 8) {
                        et_second_strike_price.setText(mCurrentContent);
                        EsOpConOperate esOpConOperateSecond = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(1);
                        mSecondContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperateSecond.getTacticOperate());
                        EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(1, mSecondContract.getContractNo(), mCurrentContent);
                    }
                }
            });

            esOptionListDialog.setIsShowPrice(true);
            esOptionListDialog.show();
            String firstStrikePriceStr = et_first_strike_price.getText().toString();
            if (!"".equals(firstStrikePriceStr)) {
                if (mFirstStrikePriceStrList.contains(firstStrikePriceStr)) {
                    int position = mFirstStrikePriceStrList.indexOf(firstStrikePriceStr);
                    esOptionListDialog.setDefaultCheckIndex(position);
                }
            }
        }

    }

    /**
     * Scans every pair and keeps the last one whose strike equals the given one when both are
     * parsed as doubles, so "2500" and "2500.0" match. Codes 3 and 4 take contract1 and codes 5
     * and 6 take contract2.
     */
    private Contract getOptionContractPairByStrikePrice(String strikePriceStr, int operateType) {
        //操作位置的方向不同，对应的合约也不同
        Contract contract = null;

        // Stays null when no strike matches. The method then returns null before looking at the
        // operate code.
        OptionContractPair optionContractPairTmp = null;
        // mAllOptionContractPair must already be loaded. An empty list matches nothing.
        for (OptionContractPair optionContractPair : mAllOptionContractPair) {
            double strikePrice = Double.parseDouble(optionContractPair.getStrikePrice());
            if (strikePrice == Double.parseDouble(strikePriceStr)) {
                optionContractPairTmp = optionContractPair;
            }
        }

        // Not found: callers get null for the leg contract.
        if (optionContractPairTmp == null) {
            return null;
        }

        // Any code other than 3 to 6 returns null even when the strike is found.
        if (3 == operateType || 4 == operateType) {
            contract = optionContractPairTmp.getContract1();
        } else if (5 == operateType || 6 == operateType) {
            contract = optionContractPairTmp.getContract2();
        }
        return contract;
    }

    //选择第二项执行价
    private void chooseSecondStrikePrice() {
        // Mirror of chooseFirstStrikePrice for the second leg, built on the second-leg strike
        // list.
        if (mCurrentOptionOperateList.size() == 1) {
            EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(this,
                    getString(R.string.es_new_custom_list_dialog_choose_strike_price),
                    mSecondStrikePriceStrList, false,
                    new EsNewCustomListDialog.LeaveMyDialogListener() {

                        String mCurrentContent;
                        int choosePosition;

                        @Override
                        public void useSelectValue(String content, int index) {
                            mCurrentContent = content;
                            choosePosition = index;
                        }

                        @Override
                        public void onClick(View v) {
                            // The chosen strike goes into the field first, which refilters the
                            // first list, before the contract and EsOpTacticData are updated for
                            // leg 1.
                            et_second_strike_price.setText(mCurrentContent);
                            EsOpConOperate esOpConOperateSecond = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(1);
                            mSecondContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperateSecond.getTacticOperate());
                            EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(1, mSecondContract.getContractNo(), mCurrentContent);
                        }
                    });

            esOptionListDialog.setIsShowPrice(true);
            esOptionListDialog.show();
            String secondStrikePriceStr = et_second_strike_price.getText().toString();
            if (!"".equals(secondStrikePriceStr)) {
                // Preselects the current second strike by looking up its position in the first-leg
                // list.
                if (mFirstStrikePriceStrList.contains(secondStrikePriceStr)) {
                    int position = mFirstStrikePriceStrList.indexOf(secondStrikePriceStr);
                    esOptionListDialog.setDefaultCheckIndex(position);
                }
            }
        } else if (mCurrentOptionOperateList.size() == 2) {
            // Two-leg variant. It also pulls leg one along for tactics 8 and 10.
            EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(this,
                    getString(R.string.es_new_custom_list_dialog_choose_strike_price),
                    mSecondStrikePriceStrList, false,new EsNewCustomListDialog.LeaveMyDialogListener() {

                        String mCurrentContent;
                        int choosePosition;

                        @Override
                        public void useSelectValue(String content,int index) {
                            mCurrentContent = content;
                            choosePosition = index;
                        }

                        @Override
                        public void onClick(View v) {
                            et_second_strike_price.setText(mCurrentContent);
                            EsOpConOperate esOpConOperateSecond = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(1);
                            mSecondContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperateSecond.getTacticOperate());
                            EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(1, mSecondContract.getContractNo(), mCurrentContent);

                            // The same rule as in the first-leg dialog, in the other direction:
                            // for tactics 8 and 10 leg one takes the strike chosen for leg two.
                            int tacticID = mCurrentOpTactic.getTacticID();
                            if (tacticID == 10 || tacticID == 8) {
                                et_first_strike_price.setText(mCurrentContent);
                                EsOpConOperate esOpConOperate = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpConOperates().get(0);
                                mFirstContract = getOptionContractPairByStrikePrice(mCurrentContent, esOpConOperate.getTacticOperate());
                                EsOpTacticData.getInstance(EsTacticOrderActivity.this).changeStrikePrice(0, mFirstContract.getContractNo(), mCurrentContent);
                            }
                        }
                    });

            esOptionListDialog.setIsShowPrice(true);
            esOptionListDialog.show();
            // Preselects the current strike in the dialog's own second-leg list.
            String secondStrikePriceStr = et_second_strike_price.getText().toString();
            if (!"".equals(secondStrikePriceStr)) {
                if (mSecondStrikePriceStrList.contains(secondStrikePriceStr)) {
                    int position = mSecondStrikePriceStrList.indexOf(secondStrikePriceStr);
                    esOptionListDialog.setDefaultCheckIndex(position);
                }
            }
        }

    }

    //选择账户
    private void switchAccount() {
        // With one account or none there is nothing to switch to, so no dialog opens.
        List<EsLoginAccountData.LoginAccount> accountList = EsLoginAccountData.getInstance().getmListLoginData();
        if (accountList.size() <= 1) {
            return;
        }
        //获取选择登录账户信息
        ArrayList<String> infoList = new ArrayList<>();

        // The dialog is created with the empty infoList and filled afterwards. setData hands it
        // the rows before the default index is set.
        EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(this,
                getString(R.string.es_new_custom_list_dialog_choose_account),
                infoList,
                false,new EsNewCustomListDialog.LeaveMyDialogListener() {
            @Override
            public void useSelectValue(String s, int position) {
                // The selection is applied at once in useSelectValue, with no confirm step. The
                // position indexes the same login list the rows were built from.
                EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getmListLoginData().get(position);
                if (account != null) {
                    // 如果账号已经是当前账户，就直接返回
                    if (EsLoginAccountData.getInstance().isCurrentAccount(account)) {
                        // Choosing the account that is already current changes nothing.
                        return;
                    }
                    // The new account becomes the current one globally through EsLoginAccountData,
                    // and later orders use it.
                    EsLoginAccountData.getInstance().setCurrentAccount(account);
                    et_account.setText(account.getUserNo());
                }

            }

            @Override
            public void onClick(View view) {

            }
        });
        //获取选择用户的下标
        int mSelectedIndex = setSelectUserDialogStrings(infoList, accountList);
        //设置账号数据
        esOptionListDialog.show();
        // Rows are passed after show, in the same order as the login list, so row index equals
        // account index.
        esOptionListDialog.setData(infoList);
        esOptionListDialog.setDefaultCheckIndex(mSelectedIndex);
    }

    //选择系列，在这儿需要更新策略的操作项和策略的执行价
    private void switchSeries() {
        // Needs a current series with a target contract. The default check index below is found
        // from that contract's name.
        if (mCurrentOptionSeries == null || mCurrentOptionSeries.getTargetContract() == null) {
            return;
        }
        // The picker lists the series names built in initOptionSeriesNameList.
        EsNewCustomListDialog esOptionListDialog = new EsNewCustomListDialog(
                this, getString(R.string.es_new_custom_list_dialog_option_month),
                mOptionSeriesNameList,
                false,new EsNewCustomListDialog.LeaveMyDialogListener() {

            OptionSeries optionSeries;
            int choosePosition;

            @Override
            public void useSelectValue(String s, int position) {
                // The position indexes the series list that runs parallel to the name list.
                optionSeries = mCurrentOptionSeriesArrayList.get(position);
                choosePosition=position;
            }

            // Confirming makes the chosen series current in EsOptionListData, then re-reads the
            // series and legs, renames the object field, stores the series on the tactic, and
            // rebuilds the leg UI and the strike lists.
            @Override
            public void onClick(View view) {
                //更新第一项的期权系列
                EsOptionListData.getInstance().setOptionContractPairsOfSeries(optionSeries);
                // Picks up the series just stored, plus the tactic's operate list.
                initOptionSeries();
                //更新策略页面的合约主contract
                et_object.setText(EsDataApi.getContractName(mCurrentOptionSeries.getSeriesNo()));
                //更新策略的期权系列
                EsOpTacticData.getInstance(EsTacticOrderActivity.this).setOpSeries(mCurrentOptionSeries);
                //更新策略的合约
                updateOptionOperateUI();
                // Reloads the contract pairs for the new series and rebuilds the leg strike lists.
                getStrikePriceBySeriesAndTactic();
            }
        });
        esOptionListDialog.setIsShowPrice(true);
        esOptionListDialog.show();

        // indexOf returns -1 when the target contract's name is not among the series names.
        int options = mOptionSeriesNameList.indexOf(mCurrentOptionSeries.getTargetContract().getContractName());
        esOptionListDialog.setDefaultCheckIndex(options);
    }

    //手数输入1
    private void inputFirstHandAmout() {
        // Closing every open keyboard first ensures only one popup is ever shown.
        hideAllKeyBoard();
        firstKeyboard.showAtLocation(
                ll_option_operate_first.getRootView(),
                Gravity.BOTTOM, 0, 0);
        // Re-input mode on the keyboard used for lot entry.
        firstKeyboard.setReInput(true);
    }

    //手数输入2
    private void inputSecondHandAmout() {
        hideAllKeyBoard();
        secondKeyboard.showAtLocation(
                ll_option_operate_second.getRootView(),
                Gravity.BOTTOM, 0, 0);
        secondKeyboard.setReInput(true);
    }

    /**
     * Enables the market-price key only when the leg contract is known. With no contract the key
     * keeps its previous state.
     */
    private void chooseFirstPrice() {
        hideAllKeyBoard();
        if(this.mFirstContract != null)
            mKeyboardFirstPrice.enableMarketPrice(
                    EsDataApi.isMarketPriceAvailable(this.mFirstContract));
        mKeyboardFirstPrice.showAtLocation(
                ll_option_operate_first.getRootView(),
                Gravity.BOTTOM, 0, 0);
        mKeyboardFirstPrice.setReInput(true);
    }

    /**
     * Second-leg price keyboard. It is anchored to the root view of the first leg row, which is
     * the same window root.
     */
    private void chooseSecondPrice() {
        hideAllKeyBoard();
        if(this.mSecondContract != null)
            mKeyboardSecondPrice.enableMarketPrice(
                    EsDataApi.isMarketPriceAvailable(this.mSecondContract));
        // Shown at the bottom of the screen, like the other keyboards.
        mKeyboardSecondPrice.showAtLocation(
                ll_option_operate_first.getRootView(),
                Gravity.BOTTOM, 0, 0);
        mKeyboardSecondPrice.setReInput(true);
    }

    /**
     * 设置选择用户Dialog相关字符串数组
     * @param serverNames 返回账户显示名称
     * @return 返回当前资金账户的下标，没有则返回0
     */
    private int setSelectUserDialogStrings(List<String> serverNames,
                                           List<EsLoginAccountData.LoginAccount> loginAccounts) {
        // Stays 0 when no account is current, so the first row is preselected.
        int position = 0;
        // Null lists add no rows and return 0.
        if (serverNames == null || loginAccounts == null){
            return position;
        }
        // Adds one row per account. For example, with three accounts where the second is current,
        // three rows are added and 1 is returned.
        for (int i = 0 ; i < loginAccounts.size() ; i++){
            EsLoginAccountData.LoginAccount account =
                    loginAccounts.get(i);
            String accountStr = account.getUserNo();
            // 公司名称
            String companyName = account.getCompanyName();
            // 地址类别名称
            String addrTypeName = account.getAddrTypeName();

            // 判断是否可交易
            String tradeCanUse = "";
            // Accounts that cannot trade get a suffix in their row but stay selectable.
            if (!EsNetStateNotification.getInstance().isAccountCanTrade(account)) {
                tradeCanUse = this.getString(R.string.es_trade_user_change_cannot_trade);
            }

            // Row format: user number, then company and address type in full-width brackets, then
            // the optional cannot-trade suffix.
            String serverNameStr = accountStr + "（" + companyName
                    + " " + addrTypeName + "）" + tradeCanUse;
            serverNames.add(serverNameStr);
            // If several accounts match, the last one wins.
            if(EsLoginAccountData.getInstance().isCurrentAccount(account)){
                position = i;
            }
        }
        return position;
    }

    /**
     * Clicks on the strategy row open the tactic list dialog, and clicks on the detail icon open
     * the tactic description.
     */
    @Override
    public void onClick(View view) {
        // Ids not listed below are ignored.
        int id = view.getId();
        if (id == R.id.activity_tactic_order_tv_close_position) {
            closePosition();
        } else if (id == R.id.activity_tactic_order_tv_open_position) {
            openPosition();
        } else if (id == R.id.activity_tactic_order_rl_strategy_type) {
            //策略选择
            switchStrategyType();
        } else if (id == R.id.activity_tactic_order_etv_strategy_detail) {
            showStrategyDetail();
        } else if (id == R.id.activity_tactic_order_tv_rapid_order) {
            rapidOrder();
        }

    }

    /**
     * Rapid order runs the same path as opening a position.
     */
    private void rapidOrder() {
        openPosition();
    }

    /**
     * Close checks the same things as open, in the same order: a leg list, a first contract and a
     * logged-in account.
     */
    private void closePosition() {
        if (mCurrentOptionOperateList == null) {
            return;
        }
        // A null first contract means the strike matched no pair, so no order is sent.
        if (mFirstContract == null) {
            return;
        }
        //当前账户
        mLogin = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mLogin == null) {
            return;
        }
        // One leg sends a single cover order. Two legs need both contracts and send a combined
        // cover. Other sizes do nothing.
        if (mCurrentOptionOperateList.size() == 1) {
            //获取合约行情
            QuoteBetData quoteData = new QuoteBetData(mFirstContract);
            InsertFirstOrder(quoteData, false);
        } else if (mCurrentOptionOperateList.size() == 2) {
            // A missing second contract stops the combined close before either order is built.
            if (mSecondContract == null) {
                return;
            }
            QuoteBetData quoteData = new QuoteBetData(mFirstContract);
            QuoteBetData quoteData2 = new QuoteBetData(mSecondContract);
            InsertCombinedOrder(quoteData, quoteData2, false);
        }
    }

    //组合单报单的插入，开仓或平仓
    private void InsertCombinedOrder(QuoteBetData quoteData,
                                     QuoteBetData secondQuoteData,
                                     boolean isOpenOrder) {
        // Each leg goes through contract lookup, price choice, tick check, zero or negative price
        // check and lot check before any order is built. Both orders are then checked again by
        // EsInsertOrderHelper.inputCheck and confirmed by the user if a price lies outside the
        // quote range.
        mIsFirstOrderSuccess = false;
        // 操作位置
        int firstOpType = mCurrentOptionOperateList.get(0).getTacticOperate();
        // 合约报单方向:是否是买单
        boolean isContractOrderTypeBuy = false;
        // 合约报单方向：是否是看涨
        int isContractCall = 0;
        // 3、4是认购的买卖，5、6是认沽的买卖
        switch (firstOpType) {
            // Codes 3 and 4 buy or sell the call side and map to contract1. Codes 5 and 6 buy or
            // sell the put side and map to contract2. Other codes keep the defaults, sell and put.
            case 3:
                isContractOrderTypeBuy = true;
                isContractCall = 1;
                break;
            case 4:
                isContractOrderTypeBuy = false;
                isContractCall = 1;
                break;
            case 5:
                isContractOrderTypeBuy = true;
                isContractCall = 0;
                break;
            case 6:
                isContractOrderTypeBuy = false;
                isContractCall = 0;
                break;
        }

        //当前位置的执行价
        double firstPriceInt;
        // The strike is read from the field again instead of reusing mFirstContract, so the order
        // uses exactly what is shown.
        double firstPrice = 0;
        //需要循环一下代码，找到合约
        if (!et_first_strike_price.getText().toString().isEmpty()) {
            // The strike is compared as a double, so "2500.0" matches a pair strike of "2500". Each
            // pair's strike string must parse with Double.valueOf, and an empty field leaves 0,
            // which matches no pair.
            firstPrice = Double.valueOf(et_first_strike_price.getText().toString()).doubleValue();
        }
        // Stays null when no pair has the strike. The tick check below is then skipped for this
        // leg.
        Contract firstContract = null;
        // Keeps the last pair whose strike equals the field value, the same rule as
        // getOptionContractPairByStrikePrice.
        for (int i = 0; i < mAllOptionContractPair.size(); i++) {
            OptionContractPair optionContractPair = mAllOptionContractPair.get(i);
            firstPriceInt = Double.valueOf(optionContractPair.getStrikePrice());
            if (firstPrice == firstPriceInt) {
                if (isContractCall != 0) {
                    firstContract = optionContractPair.getContract1();
                } else {
                    firstContract = optionContractPair.getContract2();
                }
            }
        }

        //报单价格，有提价的按照提价来设置价格
        String firstOrderPriceStr;
        // A special price set on the keyboard is computed from the quote. Otherwise the field text
        // is sent as typed.
        if (this.mKeyboardFirstPrice.didSetSpecialPrice()) {
            firstOrderPriceStr = getPriceBySpecialId(this.mKeyboardFirstPrice.getSpecialPriceId(), this.mKeyboardFirstPrice.getExceedPriceId(), quoteData,
                    firstContract, isContractOrderTypeBuy);
        } else {
            firstOrderPriceStr = this.et_first_price.getText().toString();
        }

        // A price that does not fit the commodity's tick size stops the order with a tips dialog.
        if (firstContract != null &&
                !EsDataApi.isValidPrice(firstContract.getCommodity(), firstOrderPriceStr)){
            EsCustomTipsDialog.create(this,getString(R.string.es_base_view_tips),
                    getString(R.string.es_baseapi_trademethods_price_tick_valid)).show();

            return;
        }

        //报单价格为负，或非市价单价格为0时，禁止下单
        boolean lastPriceValidStg = quoteData.isValid() && (Double.parseDouble(firstOrderPriceStr) < 0||
                Double.parseDouble(firstOrderPriceStr) == 0 && mFirstOrderType != '1');

        // The check only applies while the quote is valid. A negative price always blocks. Zero
        // blocks unless the order type is '1'. For example, "0" with type '2' is refused, while
        // "0" with type '1' passes.
        if (lastPriceValidStg) {
            String warningMsg = "";
            if (firstContract != null) {
                warningMsg = firstContract.getContractName();
            }
            warningMsg += getString(R.string.es_activity_tatic_order_price_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        //下单手数
        BigInteger firstOrderNum = BigInteger.valueOf(Long.valueOf(et_first_hand_amout.getText().toString()));

        //检查一下手数
        if (firstOrderNum == null || !(firstOrderNum.compareTo(BigInteger.ONE) >= 0)) {//输入手数小于1
            // Lots below 1, for example 0, stop the order with the contract name plus the quantity
            // error text.
            String warningMsg = "";
            if (firstContract != null) {
                warningMsg = firstContract.getContractName();
            }

            warningMsg += getString(R.string.es_activity_tatic_order_qty_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        //平仓时的买卖方向，与开仓方向相反
        char firstContractOrderType;
        // The direction opposite to the leg's own is computed here. It reaches insertCombinedOrder
        // only as mdir1.
        if ((isContractOrderTypeBuy)) {
            firstContractOrderType = 'S';
        } else {
            firstContractOrderType = 'B';
        }
        //报单结构体的初始设定，然后更改相应内容
        InsertOrder firstOrder = initInsertOrder(firstOrderPriceStr, firstOrderNum, mLogin.getCompanyNo(),
                mLogin.getUserNo(), mLogin.getAddrTypeNo(), firstContract, isContractOrderTypeBuy);
        //设置报单类型
        firstOrder.setOrderType(this.mFirstOrderType);

        //第二项的操作
        int secondOpCOntractOrderType = mCurrentOptionOperateList.get(1).getTacticOperate();
        // The second leg decodes its operate code into direction and call/put with the same table
        // as the first.
        boolean isContractOrderTypeBuySecond = false;
        int isContractCallSecond = 0;

        // Operate codes outside 3 to 6 keep the defaults, sell and put.
        switch (secondOpCOntractOrderType) {
            case 3:
                isContractOrderTypeBuySecond = true;
                isContractCallSecond = 1;
                break;
            case 4:
                isContractOrderTypeBuySecond = false;
                isContractCallSecond = 1;
                break;
            case 5:
                isContractOrderTypeBuySecond = true;
                isContractCallSecond = 0;
                break;
            case 6:
                isContractOrderTypeBuySecond = false;
                isContractCallSecond = 0;
                break;
        }

        double secondPriceInt;
        double secondPrice = 0;
        //需要循环一下代码，找到合约
        if (!et_second_strike_price.getText().toString().isEmpty()) {
            secondPrice = Double.valueOf(et_second_strike_price.getText().toString()).doubleValue();
        }
        // The second contract is looked up from the second strike field with the same last-match
        // rule.
        Contract secondContract = null;
        for (int i = 0; i < mAllOptionContractPair.size(); i++) {
            OptionContractPair optionContractPair = mAllOptionContractPair.get(i);
            secondPriceInt = Double.valueOf(optionContractPair.getStrikePrice());
            if (secondPrice == secondPriceInt) {
                if (isContractCallSecond != 0) {
                    secondContract = optionContractPair.getContract1();
                } else {
                    secondContract = optionContractPair.getContract2();
                }
            }
        }
        //报单价格，有提价的按照提价来设置价格
        String secondOrderPriceStr;
        // The second keyboard's special price is computed from the second leg's own quote.
        if (this.mKeyboardSecondPrice.didSetSpecialPrice()) {
            secondOrderPriceStr = getPriceBySpecialId(this.mKeyboardSecondPrice.getSpecialPriceId(), this.mKeyboardSecondPrice.getExceedPriceId(), secondQuoteData,
                    secondContract, isContractOrderTypeBuySecond);
        } else {
            secondOrderPriceStr = this.et_second_price.getText().toString();
        }
        // A tick check for leg two on its own. The combined check below covers both legs together.
        if (secondContract != null &&
                !EsDataApi.isValidPrice(secondContract.getCommodity(), secondOrderPriceStr)){
            EsCustomTipsDialog.create(this,getString(R.string.es_base_view_tips),
                    getString(R.string.es_baseapi_trademethods_price_tick_valid)).show();

            return;
        }

        //报单价格为负，或非市价单价格为0时，禁止下单
        boolean secondLastPriceValidStg = secondQuoteData.isValid()&&
                (Double.parseDouble(secondOrderPriceStr) < 0||
                        Double.parseDouble(secondOrderPriceStr) == 0 && mSecondOrderType != '1');

        // The same zero or negative price rule, using the second quote and mSecondOrderType.
        if (secondLastPriceValidStg) {
            String warningMsg = "";
            if (secondContract != null) {
                warningMsg = secondContract.getContractName();
            }
            warningMsg += getString(R.string.es_activity_tatic_order_price_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        // Lots are parsed from the second field. The lots keyboards normally keep it equal to the
        // first.
        BigInteger secondOrderNum = BigInteger.valueOf(Long.valueOf(et_second_hand_amout.getText().toString()));
        //检查一下手数
        if (secondOrderNum == null || secondOrderNum.compareTo(BigInteger.ONE) < 0) { //输入手数小于1
            String warningMsg = "";
            if (secondContract != null) {
                warningMsg = secondContract.getContractName();
            }
            warningMsg += getString(R.string.es_activity_tatic_order_qty_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        // Both legs are checked against their tick sizes in one step before inputCheck.
        if (!EsDataApi.isValidPrice(firstContract.getCommodity(), firstOrderPriceStr)
                || !EsDataApi.isValidPrice(secondContract.getCommodity(), secondOrderPriceStr)) {
            EsCustomTipsDialog.create(this,getString(R.string.es_base_view_tips),
                    getString(R.string.es_baseapi_trademethods_price_tick_valid)).show();
            return;
        }

        //平仓时的买卖方向，与开仓方向相反
        char secondContractOrderType;
        // The direction opposite to the second leg's own. It reaches insertCombinedOrder only as
        // mdir2.
        if ((isContractOrderTypeBuySecond)) {
            secondContractOrderType = 'S';
        } else {
            secondContractOrderType = 'B';
        }
        //报单结构体的初始设定，然后更改相应内容
        InsertOrder secondOrder = initInsertOrder(secondOrderPriceStr, secondOrderNum, mLogin.getCompanyNo(),
                mLogin.getUserNo(), mLogin.getAddrTypeNo(), secondContract, isContractOrderTypeBuySecond);
        //设置报单类型
        secondOrder.setOrderType(this.mSecondOrderType);
        // These final copies let the anonymous dialog listener below send the same orders when the
        // user confirms.
        final char    mdir2   = secondContractOrderType;
        final InsertOrder  mInsertOrder2   = secondOrder;
        final char    mdir1   = firstContractOrderType;
        final InsertOrder  mInsertOrder1   = firstOrder;

        // Both legs must pass inputCheck, each with its own price, lots, contract and special
        // price id. If either fails, nothing is sent.
        if(EsInsertOrderHelper.inputCheck(this,firstOrderPriceStr,firstOrderNum,mLogin,firstContract,mKeyboardFirstPrice.getSpecialPriceId())
                && EsInsertOrderHelper.inputCheck(this,secondOrderPriceStr,secondOrderNum,mLogin,secondContract,mKeyboardSecondPrice.getSpecialPriceId())) {
            // Fresh quotes for the contracts the orders will trade, used only for the range check
            // below.
            QuoteBetData firstContractQuoteData = new QuoteBetData(firstContract);
            // Converts a price that may be written as a fraction into a plain decimal with the
            // commodity's price denominator, so the quote can compare it.
            double firstPriceDoulbe = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(firstOrderPriceStr,
                    firstContract.getCommodity().getPriceDeno()));
            // The second leg gets its own quote object for its own range check.
            QuoteBetData secondContractQuoteData = new QuoteBetData(secondContract);
            double secondPriceDouble = Double.parseDouble(EsDataApi.getDoubleStrFromFractionStr(secondOrderPriceStr,
                    firstContract.getCommodity().getPriceDeno()));

            // If either price is outside its quote's valid range, the user must confirm before
            // both orders are sent. Cancel sends neither.
            if (!firstContractQuoteData.isPriceValid(firstPriceDoulbe) || !secondContractQuoteData.isPriceValid(secondPriceDouble)){
                // Not cancelable, so the user has to press confirm or cancel.
                EsCustomDialog.create(this)
                        .setTitle(getString(R.string.es_base_view_tips))
                        .setContent(getString(R.string.es_baseapi_trademethods_price_valid))
                        .setConfirm(getString(R.string.es_custom_message_dialog_confirm))
                        .setCancel(getString(R.string.es_base_view_cancel))
                        .setCancelable(false)
                        .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                            // Confirm sends the pair as it was built, with the same open or close
                            // flag.
                            @Override
                            public void onConfirm() {
                                insertCombinedOrder(isOpenOrder, mdir1, mInsertOrder1, mdir2, mInsertOrder2);

                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
            }else {
                // Both prices are within range, so the pair goes out without asking.
                insertCombinedOrder(isOpenOrder, mdir1, mInsertOrder1, mdir2, mInsertOrder2);
            }
        }
    }

    /**
     * Opening sends both orders with the directions set in initInsertOrder. Closing sends them as
     * they are too: the cover reads the positions on those sides and closes them the other way.
     */
    private void insertCombinedOrder(boolean isOpenOrder, char mdir1, InsertOrder mInsertOrder1, char mdir2, InsertOrder mInsertOrder2) {
        // The flag passed down from openPosition or closePosition picks which helper receives the
        // pair.
        if(isOpenOrder){
            EsInsertOrderHelper.insertCombinedOrderOpen(EsTacticOrderActivity.this, mInsertOrder1 ,mInsertOrder2);
        }else{
            EsInsertOrderHelper.insertCombinedOrderCover(EsTacticOrderActivity.this,mInsertOrder1 ,mInsertOrder2);
        }
    }

    //单腿报单，开仓或平仓
    private void InsertFirstOrder(QuoteBetData quoteData,
                                  boolean isOpenOrder) {
        // Single-leg order: find the contract from the strike field, choose the price and order
        // type, check them, build the order, and send it as an open or a cover.
        mIsFirstOrderSuccess = false;
        //最新价
        String lastPriceString = quoteData.getLastPriceString();
        //买入价
        String buyPriceString = quoteData.getBuyPriceString();
        //卖出价
        String sellPriceString = quoteData.getSellPriceString();

        //当前位置的操作状态：3、4是认购的买卖，5、6是认沽的买卖
        int priceOp = mCurrentOptionOperateList.get(0).getTacticOperate();
        //合约报单方向:是否是买单
        boolean isContractOrderTypeBuy = false;
        //合约报单方向：是否是看涨
        int isContractCall = 0;
        // The same decoding as the combined path: 3 and 5 buy, 4 and 6 sell, 3 and 4 call, and
        // other codes give a sell of the put side.
        switch (priceOp) {
            case 3:
                isContractOrderTypeBuy = true;
                isContractCall = 1;
                break;
            case 4:
                isContractOrderTypeBuy = false;
                isContractCall = 1;
                break;
            case 5:
                isContractOrderTypeBuy = true;
                isContractCall = 0;
                break;
            case 6:
                isContractOrderTypeBuy = false;
                isContractCall = 0;
                break;
        }

        //当前位置的执行价
        double priceInt;
        // An empty strike field leaves 0, which matches no pair, so firstContract stays null.
        double price = 0;
        //需要循环一下代码，找到合约
        if (!et_first_strike_price.getText().toString().isEmpty()) {
            price = Double.valueOf(et_first_strike_price.getText().toString()).doubleValue();
        }
        // The last pair whose strike equals the field value supplies the contract.
        Contract firstContract = null;
        for (int i = 0; i < mAllOptionContractPair.size(); i++) {
            OptionContractPair optionContractPair = mAllOptionContractPair.get(i);
            priceInt = Double.valueOf(optionContractPair.getStrikePrice());
            if (price == priceInt) {
                if (isContractCall != 0) {
                    firstContract = optionContractPair.getContract1();
                } else {
                    firstContract = optionContractPair.getContract2();
                }
            }
        }

        //报单价格，有提价的按照提价来设置价格
        String orderPriceStr;
        // The order type is decided again here. Special id 5 gives '1' only when the contract
        // supports market price. Any other special price, or a typed price, gives '2', whatever
        // the keyboard listener set before.
        if (this.mKeyboardFirstPrice.didSetSpecialPrice()) {
            orderPriceStr = getPriceBySpecialId(this.mKeyboardFirstPrice.getSpecialPriceId(), this.mKeyboardFirstPrice.getExceedPriceId(), quoteData,
                    firstContract, isContractOrderTypeBuy);
            // For example, special id 5 on a contract without market price gives type '2', with
            // the limit price or "0" chosen in getPriceBySpecialId.
            if (this.mKeyboardFirstPrice.getSpecialPriceId() == 5
                    && EsDataApi.isMarketPriceAvailable(firstContract) ){
                mFirstOrderType = '1';
            }else {
                mFirstOrderType = '2';
            }
        } else {
            orderPriceStr = this.et_first_price.getText().toString();
            mFirstOrderType = '2';
        }

        //报单价格为负，或非市价单价格为0时，禁止下单
        boolean lastPriceValidStg = false;
        // A price that does not parse leaves the flag false, so this check passes. inputCheck
        // below still sees the raw string.
        try {
            lastPriceValidStg = quoteData.isValid() &&
                    (Double.parseDouble(orderPriceStr) < 0||
                            Double.parseDouble(orderPriceStr) == 0 && mFirstOrderType != '1');
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The zero-price rule matches the combined path, but it uses the order type just decided
        // above.
        if (lastPriceValidStg) {
            String warningMsg = "";
            if (firstContract != null) {
                warningMsg = firstContract.getContractName();
            }
            warningMsg += getString(R.string.es_activity_tatic_order_price_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        //下单手数
        BigInteger orderNum = BigInteger.valueOf(Long.valueOf(et_first_hand_amout.getText().toString()));

        //检查一下手数
        if (orderNum == null || !(orderNum.compareTo(BigInteger.ONE) >= 0)) {//输入手数小于1
            String warningMsg = "";
            if (firstContract != null) {
                warningMsg = firstContract.getContractName();
            }

            warningMsg += getString(R.string.es_activity_tatic_order_qty_error);
            ToastHelper.show(EsTacticOrderActivity.this, warningMsg);
            return;
        }

        //平仓时的买卖方向，与开仓方向相反
        char buyOrderDir;
        // The opposite direction, used only when closing.
        if ((isContractOrderTypeBuy)) {
            buyOrderDir = 'S';
        } else {
            buyOrderDir = 'B';
        }

        //报单结构体的初始设定，然后更改相应内容
        InsertOrder mInsertOrder = initInsertOrder(orderPriceStr, orderNum, mLogin.getCompanyNo(),
                mLogin.getUserNo(), mLogin.getAddrTypeNo(), firstContract, isContractOrderTypeBuy);
        //设置报单类型
        mInsertOrder.setOrderType(mFirstOrderType);

        // The order is sent only if inputCheck accepts it. A refused check sends nothing.
        if(EsInsertOrderHelper.inputCheck(this, orderPriceStr, orderNum, mLogin, firstContract,
                    mKeyboardFirstPrice.getSpecialPriceId())){
            // An open keeps the direction set by initInsertOrder.
            if(isOpenOrder)
                EsInsertOrderHelper.insertOrderOpen(this,mInsertOrder);
            else {
                // A cover order sends the direction opposite to the leg's, for example 'S' for a
                // leg that buys.
                mInsertOrder.setDirect(buyOrderDir);
                EsInsertOrderHelper.insertOrderCover(this,mInsertOrder);
            }

        }

        // Reached after inputCheck whether or not it accepted the order.
        mIsFirstOrderSuccess = true;
    }

    /**
     * Builds an order from EsInsertOrderHelper.defaultOrder, then sets price, quantity, company,
     * user, contract and direction. The order type is left to the caller.
     */
    private InsertOrder initInsertOrder(String orderPriceStr,
                                        BigInteger orderNum,
                                        String companyNo,
                                        String userNo,
                                        String addrTypeNo,
                                        Contract firstContract,
                                        boolean isContractOrderTypeBuy
                                        ) {
        // Reads the contract number here, so the contract must not be null.
        InsertOrder mInsertOrder = EsInsertOrderHelper.defaultOrder(this,companyNo,userNo,addrTypeNo,firstContract.getContractNo());
        // The price string goes in as given, which may be a fraction form or "0".
        mInsertOrder.setOrderPrice(orderPriceStr);
        mInsertOrder.setOrderQty(orderNum);
        mInsertOrder.setCompanyNo(companyNo);
        mInsertOrder.setUserNo(userNo);
        mInsertOrder.setContractNo(firstContract.getContractNo());

        // 设置买卖方向
        if (isContractOrderTypeBuy) {
            // Direction follows the leg's own side: 'B' when it buys, 'S' otherwise.
            mInsertOrder.setDirect('B');
        } else {
            mInsertOrder.setDirect('S');
        }

        return mInsertOrder;
    }

    /**
     * Turns a keyboard special price into a price string. 2 is last, 3 is the own-side price, 4 is
     * the counter price, 5 is market or limit, 6 is an exceed price. Any other id gives "".
     */
    private String getPriceBySpecialId(int specialPriceId, int exceedPriceId, QuoteBetData quoteData,
                                       Contract contract, boolean isContractOrderBuy) {

        // An empty string is returned for ids the switch does not cover.
        String priceOrderStr = "";
        switch (specialPriceId) {
            // Last price, whatever the direction.
            case 2:
                priceOrderStr = String.valueOf(quoteData.getLastPrice());
                break;
            // Own side: a buyer gets the buy price and a seller the sell price.
            case 3:
                priceOrderStr = isContractOrderBuy ? String.valueOf(quoteData.getBuyPrice()) : String.valueOf(quoteData.getSellPrice());
                break;
            // Counter side: a buyer gets the sell price and a seller the buy price.
            case 4:
                priceOrderStr = isContractOrderBuy ? String.valueOf(quoteData.getSellPrice()) : String.valueOf(quoteData.getBuyPrice());
                break;
            // "0" when the contract supports market price or its market-price setting is on.
            // Otherwise a buyer gets the limit-up price and a seller the limit-down price.
            case 5:
                //不支持市价且未设置市价时，使用涨跌停价
                priceOrderStr = EsDataApi.isMarketPriceAvailable(contract) || EsSPHelper.getMarketPriceSetting(getApplicationContext(), contract.getContractNo()) ? "0" : isContractOrderBuy ? quoteData.getLimitUpPriceString() : quoteData.getLimitDownPriceString();
                break;
            // Exceed price: the base moves toward the counterparty by the commodity's point count
            // times the tick.
            case 6:
                long tickPoint= EsSPHelper.getCommodityPoint(this,contract);
                // For example, 3 points with a tick of 0.2 give a step of 0.6. A buy based on a
                // last price of 10.0 then gives "10.6", and a sell gives "9.4".
                double precision = tickPoint * quoteData.getTickPrice();
                // The base for the exceed price is chosen by the exceed id of the leg's own
                // keyboard. Ids outside 2 to 4 leave the price empty.
                switch (exceedPriceId) {
                    case 2:
                        priceOrderStr = isContractOrderBuy ? exceed(quoteData.getLastPrice(), precision) : exceed(quoteData.getLastPrice(), -precision);
                        break;
                    case 3:
                        priceOrderStr = isContractOrderBuy ? exceed(quoteData.getBuyPrice(), precision) : exceed(quoteData.getSellPrice(), -precision);
                        break;
                    case 4:
                        priceOrderStr = isContractOrderBuy ? exceed(quoteData.getSellPrice(), precision) : exceed(quoteData.getBuyPrice(), -precision);
                        break;
                }
                break;
        }
        return priceOrderStr;
    }

    /**
     * The exceed price: the base moved by the step. A base that the quote lacks (0) stays 0, which
     * the order check refuses.
     */
    private static String exceed(double base, double step) {
        // The 0 branch widens to a double, so a missing base returns "0.0". Otherwise the result
        // is base plus step, which may be negative.
        return String.valueOf(base == 0 ? 0 : base + step);
    }


    //开平操作
    private void openPosition() {
        // Same guards as closePosition. Only the flag passed to the order methods differs.
        if (mCurrentOptionOperateList == null) {
            return;
        }
        if (mFirstContract == null) {
            return;
        }
        //当前账户
        mLogin = EsLoginAccountData.getInstance().getCurrentAccount();
        if (mLogin == null) {
            return;
        }
        // One leg opens a single order and two legs a combined pair. The pair needs
        // mSecondContract to be set.
        if (mCurrentOptionOperateList.size() == 1) {
            //获取合约行情
            QuoteBetData quoteData = new QuoteBetData(mFirstContract);
            InsertFirstOrder(quoteData, true);
        } else if (mCurrentOptionOperateList.size() == 2) {
            if (mSecondContract == null) {
                return;
            }
            QuoteBetData quoteData = new QuoteBetData(mFirstContract);
            QuoteBetData quoteData2 = new QuoteBetData(mSecondContract);
            InsertCombinedOrder(quoteData, quoteData2, true);
        }
    }

    /**
     * Shows the current tactic's large icon, name and introduction. The dialog's click listener
     * does nothing.
     */
    private void showStrategyDetail() {
        //策略的页面
        int tacticLargeIcon = mCurrentOpTactic.getTacticIcon();
        String tacticName = mCurrentOpTactic.getTacticName();
        String introduction = mCurrentOpTactic.getIntroduction();
        new EsTaticDetailDialog(this,
                tacticName, tacticLargeIcon, introduction, new EsTaticDetailDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();
    }

    /**
     * Lists every tactic with the icon for the current theme. Picking one stores it in
     * EsOpTacticData and rebuilds the legs and strike lists.
     */
    private void switchStrategyType() {
        ArrayList<Integer> iconList = new ArrayList<>();
        ArrayList<String> tacticList = new ArrayList<>();


        //获取策略的icon，然后赋值给dialog
        iconList.clear();
        // Both lists are new just above, so clearing them has no effect.
        tacticList.clear();

        // true selects the day icons and false the night icons.
        boolean isDayTheme = EsSPHelper.getTheme(this);
        //所有的策略列表
        List<EsOpTactic> esOpTacticList = EsOpTacticData.getInstance(this).getOpTactics();
        // Icons and names are added in the same order as the tactic list, so a dialog position
        // equals a tactic index.
        for (EsOpTactic esOpTactic : esOpTacticList) {
            if (isDayTheme) {
                iconList.add(esOpTactic.getTacticIcon());
            } else {
                iconList.add(esOpTactic.getTacticNightIcon());
            }

            tacticList.add(esOpTactic.getTacticName());

        }

        // The tag of the clicked view tells the detail and hide buttons apart from a tactic row.
        new EsTaticListDialog(this, iconList, tacticList, new EsTaticListDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View v, int position) {
                // A view without a tag is ignored.
                if (v.getTag() == null) {
                    return;
                }
                // The detail button opens EsTaticDetailActivity without changing the tactic.
                if (v.getTag().equals(R.id.es_tatic_list_dialog_etv_detail)) {
                    //策略的页面
                    startActivity(new Intent(EsTacticOrderActivity.this, EsTaticDetailActivity.class));
                } else if (v.getTag().equals(R.id.es_tatic_list_dialog_etv_hide)) {
                    return;
                } else {
                    // A row click selects tactic number position, then the name, leg rows and
                    // strike lists are refreshed in that order.
                    EsOpTacticData.getInstance(EsTacticOrderActivity.this).setOpTactic(position);
                    mCurrentOpTactic = EsOpTacticData.getInstance(EsTacticOrderActivity.this).getOpTactic();
                    //设置策略名称
                    tv_strategiy_type.setText(mCurrentOpTactic.getTacticName());
                    //更新策略的操作项
                    updateOptionOperateUI();
                    //获取策略的执行价
                    getStrikePriceBySeriesAndTactic();
                }

            }
        }).show();
    }

    /**
     * Dismisses each of the four keyboards that is showing.
     */
    private void hideAllKeyBoard() {
        if (firstKeyboard.isShowing()) {
            firstKeyboard.dismiss();
        }
        if (secondKeyboard.isShowing()) {
            secondKeyboard.dismiss();
        }

        if (this.mKeyboardFirstPrice.isShowing())
            this.mKeyboardFirstPrice.dismiss();
        if (this.mKeyboardSecondPrice.isShowing())
            this.mKeyboardSecondPrice.dismiss();
    }

    //根据系列和策略获取对应的执行价格
    private void getStrikePriceBySeriesAndTactic() {
        mAllStrikePriceStrList.clear();
        // Reloads the pairs of the current series and rebuilds the normalised strike list, which
        // every lookup and both leg lists depend on.
        mAllOptionContractPair = EsOptionListData.getInstance().getOptionContractPairsOfSeries();
        // Double.valueOf followed by String.valueOf turns "2500" into "2500.0", matching the
        // format the leg filters write.
        for (OptionContractPair optionContractPair : mAllOptionContractPair) {
            mAllStrikePriceStrList.add(String.valueOf(Double.valueOf(optionContractPair.getStrikePrice())));
        }
        //根据策略操作项的数量分别刷新
        if (mCurrentOptionOperateList.size() == 1) {
            //添加第一项的执行价
            mFirstStrikePriceStrList.clear();
            // One leg may choose any strike of the series.
            mFirstStrikePriceStrList.addAll(mAllStrikePriceStrList);
        } else if (mCurrentOptionOperateList.size() == 2) {
            // Two legs: the tactic id chooses between free lists and constrained lists. Other ids
            // leave both lists as they were.
            int tacticId = mCurrentOpTactic.getTacticID();
            switch (tacticId) {
                //两项可选全部执行价
                case 10:
                case 8:
                    // Both lists get every strike, since the strike dialogs keep these two
                    // tactics' legs equal.
                    mFirstStrikePriceStrList.clear();
                    mSecondStrikePriceStrList.clear();
                    mFirstStrikePriceStrList.addAll(mAllStrikePriceStrList);
                    mSecondStrikePriceStrList.addAll(mAllStrikePriceStrList);
                    break;
                //两项执行价相互限制
                case 11:
                case 9:
                case 2:
                case 7:
                case 3:
                case 6:
                    // The constrained tactics seed the filters with the strikes stored on the
                    // legs, not with the field text.
                    EsOpConOperate esOpConOperateFirst = mCurrentOptionOperateList.get(0);
                    EsOpConOperate esOpConOperateSeconde = mCurrentOptionOperateList.get(1);
                    String firstStrikePriceStr = String.valueOf(esOpConOperateFirst.getStrikePrice());
                    String secondStrikePriceStr = String.valueOf(esOpConOperateSeconde.getStrikePrice());
                    // Each filter reads only the other leg's strike, so the order of these two
                    // calls does not matter.
                    updateFirstStrikePriceBySecondStrikePrice(secondStrikePriceStr);
                    updateSecondStrikePriceByFirstStrikePrice(firstStrikePriceStr);
                    break;
            }
        }

    }

    //根据第二项价格更新第一项
    private void updateFirstStrikePriceBySecondStrikePrice(String secondStrikePriceStr) {
        // Mirror of updateSecondStrikePriceByFirstStrikePrice. For the constrained tactics, every
        // entry in the first list lies below the second strike. With strikes 2500,
        // 2550, 2600 and a second strike of 2600, the list becomes 2500.0 and 2550.0. Tactics 8
        // and 10 leave the list as it was.
        int tacticId = mCurrentOpTactic.getTacticID();
        // Only the constrained tactic ids rebuild the list.
        switch (tacticId) {
            case 3:
            case 6:
            case 11:
            case 9:
            case 2:
            case 7:
                // The old list is cleared before parsing, so an unparsable strike leaves it empty.
                mFirstStrikePriceStrList.clear();
                double secondPrice = Double.valueOf(secondStrikePriceStr);
                //筛选低于第二项执行价的
                for (int i = 0; i < mAllStrikePriceStrList.size(); i++) {
                    // Strict comparison: a strike equal to the second leg's is excluded.
                    double below = Double.valueOf(mAllStrikePriceStrList.get(i));
                    if (below < secondPrice) {
                        mFirstStrikePriceStrList.add(String.valueOf(below));
                    }

                }
                break;
        }
    }

    //根据第一项执行价更新第二项
    private void updateSecondStrikePriceByFirstStrikePrice(String firstStrikePriceStr) {
        // Rebuilds the second leg's strike list so that every entry lies above the
        // first leg's strike. With strikes 100, 101, 102 and a first strike of 100, 101 and 102
        // are kept. Tactics 8 and 10 match no case, so their second list
        // stays as it was. A non-numeric argument makes Double.valueOf throw
        // NumberFormatException.
        int tacticId = mCurrentOpTactic.getTacticID();
        // The same six ids as the first-leg filter.
        switch (tacticId) {
            case 3:
            case 6:
            case 11:
            case 9:
            case 2:
            case 7:
                // Cleared even when no strike ends up above the first.
                mSecondStrikePriceStrList.clear();
                double firstPrice = Double.valueOf(firstStrikePriceStr);
                //筛选高于第一项执行价的
                for (int i = 0; i < mAllStrikePriceStrList.size(); i++) {
                    double above = Double.valueOf(mAllStrikePriceStrList.get(i));
                    // Entries are written back in String.valueOf form, the same as the full list,
                    // so dialogs and indexOf lookups match.
                    if (above > firstPrice) {
                        mSecondStrikePriceStrList.add(String.valueOf(above));
                    }

                }
                break;
        }
    }

    /**
     * Delivered on the main thread, so views can be updated here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage msg) {
        // Only messages with sender 3 are handled. Action 28 refreshes the profit and loss views.
        // Action 55 rebuilds the legs and strike lists.
        int eventCode = msg.getAction();
        // Messages from other senders are ignored.
        if (msg.getSender() == 3) {
            if (eventCode == 28) {
                updateOptionProfitLossDataUI();
            } else if (eventCode == 55) {
                // Leg UI first, then the strike lists, the same order as switchSeries and the
                // tactic dialog.
                updateOptionOperateUI();
                getStrikePriceBySeriesAndTactic();
            }
        }
    }

    /**
     * Starts the tactic statistics listener, registers for bus events once, and subscribes quotes
     * for the series target and every leg contract.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //更新策略数据统计的监听
        EsOpTacticData.getInstance(this).registerListener();
        // The guard prevents a second registration if onResume runs without a matching onPause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Subscribes the underlying target contract of the current series, when a series is set.
        if (mCurrentOptionSeries != null)
            EsDataApi.subQuote(mCurrentOptionSeries.getTargetContract().getContractNo());

        // Subscribes each leg's contract so the quotes used by pricing and range checks stay live.
        List<EsOpConOperate> esOpConOperateList = EsOpTacticData.getInstance(getApplicationContext()).getOpConOperates();
        for (EsOpConOperate esOpConOperate : esOpConOperateList) {
            String contractNo = esOpConOperate.getContractNo();
            EsDataApi.subQuote(contractNo);
        }
    }

    /**
     * Undoes onResume in the same order: listener, bus registration, then the quote subscriptions.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EsOpTacticData.getInstance(this).unRegisterListener();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Unsubscribes the series target. This assumes the series has not changed since onResume
        // or has been resubscribed.
        if (mCurrentOptionSeries != null)
            EsDataApi.unSubQuote(mCurrentOptionSeries.getTargetContract().getContractNo());

        // The leg list is read again now, so legs changed while the screen was shown are the ones
        // unsubscribed.
        List<EsOpConOperate> esOpConOperateList = EsOpTacticData.getInstance(getApplicationContext()).getOpConOperates();
        for (EsOpConOperate esOpConOperate : esOpConOperateList) {
            String contractNo = esOpConOperate.getContractNo();
            EsDataApi.unSubQuote(contractNo);
        }
    }

    /**
     * Maps operate codes 3, 4, 5 and 6 to BUY_C, SELL_C, BUY_P and SELL_P.
     */
    private int getOperateKind(int operateType) {
        switch (operateType) {
            case 3:
                return BUY_C;
            case 4:
                return SELL_C;
            case 5:
                return BUY_P;
            case 6:
                return SELL_P;

        }
        // -1 for any other code, which none of the label branches match.
        return -1;
    }
}
