/*
 * Screen for attaching a conditional closing order to an existing position: a fixed or floating
 * stop-loss, a take-profit, or a break-even order. Intent extras give the contract, position
 * direction, quantity and open price, and initWidget builds nothing unless dealIntentData found a
 * quote contract. Quote events and onResume refresh cached last, settlement and limit prices,
 * which the validation steps read. Popup keyboards write the stop price, order price and quantity,
 * and each keystroke updates mStopLossPrice and the profit and percentage readouts. On submit,
 * insertPositionStopOrder runs range and input checks, builds an InsertOrder, checks the tick and
 * the available quantity, asks for confirmation, then calls EsDataApi.coverTradeOrder.
 */
package com.zenbenia.ui.trade.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.api.event.QuoteEvent;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.stoplp.EsStopLPOrderActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.dialog.EsCustomTipsDialog;
import com.zenbenia.ui.dialog.EsTradeLotsKeyboard;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsFixEditText;
import com.zenbenia.ui.view.EsIconTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

/**
 * One instance serves as the click, touch, price-keyboard and lots-keyboard listener, so each
 * callback compares the view or keyboard it receives against its own fields to tell which one
 * fired.
 */
@Route(path = "/strategy/positionStopLossPanelActivity")
public class EsPositionStopLossPanelActivity extends EsBaseActivity implements
        View.OnClickListener,View.OnTouchListener,EsTradePriceKeyboardView.TradePriceKeyboardListener,
        EsTradeLotsKeyboardView.TradeLotsKeyboardListener{

    /**
     * Starts as 'L' to match the stop-loss tab that initViewValue shows. The stop-loss tab sets
     * 'L' or 'F' (floating), the profit tab sets 'P' and the break-even tab sets 'B'. Validation,
     * stop-price building and the confirmation text all branch on this value.
     */
    private char mStrategyType = 'L';
    /**
     * Flipped only by switchLossOrFloat. It is not reset on tab changes, so coming back to the
     * stop-loss tab restores floating mode through floatStopLossChange.
     */
    private boolean mStopLossIsFloat = false;
    /**
     * Set only inside checkInput, from the last price or, when that is zero, the previous close.
     * uploadStopPrice reads it for 'F' orders, so checkInput must run before the order is built.
     * If the quote is invalid, checkInput skips this and the previous value (initially 0) is kept.
     */
    private double mJudgePrice = 0;//判定价格 最新价为0时使用昨收盘价
    /**
     * Holds an absolute trigger price for 'L' and 'P', and a price distance from the open price or
     * judge price for 'B' and 'F'. It is seeded with the open price.
     */
    private double mLastPrice = 0;
    private double mStopLossPrice = 0;

    /**
     * Snapshot fields written by refreshLastPrice. A zero here means the quote has no value, and
     * checkInputRange then skips its limit checks.
     */
    private double mPreClosingPrice = 0;
    private double mPreSettlePrice = 0;
    private double mLimitUpPrice = 0;
    private double mLimitDownPrice = 0;

    /**
     * 是否以平今方式下单
     */
    private boolean isCoverT = false;

    /**
     * title
     */
    private EsBaseToolBar mToolbar;

    /**
     * 止损盈止盈切换
     */
    private TextView mTvTabLoss;
    /**
     * Underline views shown under the selected tab and hidden by resetTabView.
     */
    private View mLossSlide;
    private TextView mTvTabProfit;
    private View mProfitSlide;
    private TextView mTvTabBreakEven;
    private View mBreakEvenSlide;

    /**
     * 合约、持仓方向与最新价
     */
    private TextView mTvContract;
    private TextView mTvDirect;
    private TextView mTvLast;
    /**
     * 止损价张幅 | 止盈价 换色
     */
    private TextView mTvStopLoss;
    private TextView mTvStopProfit;
    /**
     * Holds the clickable stop-loss/floating toggle (mTvStopLoss). It is visible only on the
     * stop-loss tab, so float mode can only be changed there.
     */
    private LinearLayout mllStopLP;
    private EsCustomRelativeLayout mCrlStopLossPrice;
    /**
     * Both price inputs are EsFixEditText fields with system input turned off; only the popup
     * keyboards change their text.
     */
    private EsFixEditText mTvStopLossPrice;
    private TextView mTvStopDiff;
    private TextView mTvStopDiffPercentage;
    /**
     * This keyboard edits the trigger price, or the price distance in 'B' and 'F' modes.
     */
    private EsTradePriceKeyboard mStopPriceKeyboard;

    private TextView mTvStrategyDirect;

    /**
     * 委托数量
     */
    private EditText mTvQty;
    private EsCustomRelativeLayout mCrlStopLossQty;
    private EsTradeLotsKeyboard mLotsKeyboard;
    /**
     * The today/long radio pair is drawn with check and uncheck icon glyphs; switchToadyIcon keeps
     * exactly one of them checked.
     */
    private EsIconTextView mTvIconToady;
    private LinearLayout mLlValidToday;
    private EsIconTextView mTvIconLong;
    private LinearLayout mLlValidLong;
    /**
     * Starts false, matching the long option that initViewValue checks. When false,
     * getBaseInsertOrder sets valid type '5' and checkInputRange uses the settlement band. When
     * true, it keeps the default valid type and checks against today's limit prices.
     */
    private boolean mIsToady = false;

    /**
     * 委托价
     */
    private EsFixEditText mTvOrderPrice;
    private EsCustomRelativeLayout mCrlStopLossOrderPrice;

    private EsTradePriceKeyboard mOrderPriceKeyboard;
    /**
     * 下单提交
     */
    private TextView mTvInsertButton;

    /**
     * Both contracts are looked up from the same contract number. The quote contract drives
     * display, formatting and the keyboards; the trade contract supplies the order's contract
     * number, the available-quantity lookup and the direction-aware stop price formatting.
     */
    private Contract mQuoteContract;
    private Contract mTradeContract;
    /**
     * Extras copied from the launching intent. mExtraDirect is the position's direction, and the
     * closing order goes the opposite way.
     */
    private double mExtraOpenPrice;
    private long mExtraQty;
    private char mExtraDirect;

    /**
     * Stays true until the first refreshLastPrice. While it is false, checkInput skips every
     * trigger-versus-market check.
     */
    private boolean mIsQuoteValid = true;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_es_position_stop_loss;
    }

    @Override
    protected void initData() {
        super.initData();

        dealIntentData();
    }

    /**
     * The early return relies on dealIntentData having set mQuoteContract. Views must be found
     * before listeners and keyboards are attached, and the keyboards must exist before
     * initViewValue calls setEdit and setSpecialPrice on them.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        if (mQuoteContract == null) {
            return;
        }
        initView();
        bindOnClick();
        initKeyboard();

        initToolBarValue();
        initViewValue();
    }

    /**
     * Builds three popup keyboards bound to their edit fields. Re-input is on for quantity and
     * order price and is not enabled on the stop keyboard. The decimal key is enabled only when
     * the price denominator is at most 1; larger denominators use the fraction form that
     * parseDouble converts.
     */
    private void initKeyboard() {
        mLotsKeyboard = new EsTradeLotsKeyboard(this,mTvQty);
        mLotsKeyboard.setListener(this);
        mLotsKeyboard.setOutsideTouchable(true);
        mLotsKeyboard.showOpenQty(false,0);
        mLotsKeyboard.setReInput(true);

        // The order price keyboard offers a market-price key only when EsDataApi reports market
        // prices as available for this contract. It also follows the user's price-linkage setting.
        mOrderPriceKeyboard = new EsTradePriceKeyboard(this,mTvOrderPrice,'5');
        mOrderPriceKeyboard.setListener(this);
        mOrderPriceKeyboard.setOutsideTouchable(true);
        mOrderPriceKeyboard.setReInput(true);
        mOrderPriceKeyboard.setIsPriceLinkage(EsSPHelperProxy.getIsLinkage(this));
        mOrderPriceKeyboard.enableGTC(false);
        mOrderPriceKeyboard.enableMarketPrice(EsDataApi.isMarketPriceAvailable(mQuoteContract));
        mOrderPriceKeyboard.enableDecimalPoint(mQuoteContract.getCommodity().getPriceDeno() <= 1);
        mOrderPriceKeyboard.setExceedClickable(false);
        mOrderPriceKeyboard.setShowFAKFOK(false);

        // The stop keyboard has no special prices, linkage or market key configured, so it always
        // yields a plain numeric price or distance.
        mStopPriceKeyboard = new EsTradePriceKeyboard(this,mTvStopLossPrice);
        mStopPriceKeyboard.setListener(this);
        mStopPriceKeyboard.setOutsideTouchable(true);
        mStopPriceKeyboard.enableGTC(false);
        mStopPriceKeyboard.enableDecimalPoint(mQuoteContract.getCommodity().getPriceDeno() <= 1);
        mStopPriceKeyboard.setShowFAKFOK(false);
    }

    private void initView() {
        mToolbar = findViewById(R.id.es_trade_position_stop_loss_toolbar);

        //止损 | 止盈 切换
        mTvTabLoss = findViewById(R.id.tv_es_trade_position_stop_loss_tab_stop_loss);
        mLossSlide = findViewById(R.id.v_es_trade_position_stop_loss_tab_stop_loss_slide);
        mTvTabProfit = findViewById(R.id.tv_es_trade_position_stop_loss_tab_stop_profit);
        mProfitSlide = findViewById(R.id.v_es_trade_position_stop_loss_tab_stop_profit_slide);
        mTvTabBreakEven = findViewById(R.id.tv_es_trade_position_stop_loss_tab_break_even);
        mBreakEvenSlide = findViewById(R.id.v_es_trade_position_stop_loss_tab_break_even_slide);
        //合约 | 方向 | 最新价
        mTvContract = findViewById(R.id.tv_es_trade_position_stop_loss_contract);
        mTvDirect = findViewById(R.id.tv_es_trade_position_stop_loss_direct);
        mTvLast = findViewById(R.id.tv_es_trade_position_stop_loss_last_price);
        //止损价张幅 | 止盈价
        mTvStopProfit = findViewById(R.id.tv_es_trade_position_stop_loss_trigger_function1);
        mTvStopLoss = findViewById(R.id.tv_es_trade_position_stop_loss_trigger_function2);
        mllStopLP = findViewById(R.id.ll_es_trade_position_stop_loss_trigger_function2);

        mCrlStopLossPrice = findViewById(R.id.crl_es_trade_position_stop_loss_price);
        mTvStopLossPrice = findViewById(R.id.tv_es_trade_position_stop_loss_price_input);
        mTvStopDiff = findViewById(R.id.tv_es_trade_position_stop_loss_money_diff);
        mTvStopDiffPercentage = findViewById(R.id.tv_es_trade_position_stop_loss_money_diff_percentage);
        //方向
        mTvStrategyDirect = findViewById(R.id.tv_es_trade_position_stop_loss_direct2);
        //委托数量
        mTvQty = findViewById(R.id.tv_es_trade_position_stop_loss_qty);
        mCrlStopLossQty = findViewById(R.id.crl_es_trade_position_stop_loss_qty);
        mTvIconToady = findViewById(R.id.icon_strategy_stop_loss_today);
        mLlValidToday = findViewById(R.id.es_ll_strategy_stop_loss_validtype_today);
        mTvIconLong = findViewById(R.id.icon_strategy_stop_loss_long);
        mLlValidLong = findViewById(R.id.es_ll_strategy_stop_loss_validtype_long);
        //委托价
        mTvOrderPrice = findViewById(R.id.tv_es_trade_position_stop_loss_order_price);
        mCrlStopLossOrderPrice = findViewById(R.id.crl_es_trade_position_stop_loss_order_price);
        mTvInsertButton = findViewById(R.id.tv_es_trade_position_stop_loss_button);
    }

    /**
     * TYPE_NULL stops the system soft keyboard from opening, so onTouch can show the matching
     * popup keyboard instead. Focus changes go to the enclosing custom layout so it can reflect
     * the focused state.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindOnClick() {
        mTvTabLoss.setOnClickListener(this);
        mTvTabProfit.setOnClickListener(this);
        mTvTabBreakEven.setOnClickListener(this);
        mTvStopLoss.setOnClickListener(this);

        mTvStopLossPrice.setOnFocusChangeListener(mCrlStopLossPrice);
        mTvStopLossPrice.setOnTouchListener(this);
        mTvStopLossPrice.setInputType(InputType.TYPE_NULL);
        mTvOrderPrice.setOnFocusChangeListener(mCrlStopLossOrderPrice);
        mTvOrderPrice.setOnTouchListener(this);
        mTvOrderPrice.setInputType(InputType.TYPE_NULL);
        mTvQty.setOnFocusChangeListener(mCrlStopLossQty);
        mTvQty.setOnTouchListener(this);
        mTvQty.setInputType(InputType.TYPE_NULL);
        mLlValidToday.setOnClickListener(this);
        mLlValidLong.setOnClickListener(this);
        mTvInsertButton.setOnClickListener(this);
    }

    /**
     * The left icon closes the screen and the right icon opens the triggered-order list, which is
     * also where a successful submission leads.
     */
    private void initToolBarValue() {
        mToolbar.setTitle(getString(R.string.es_position_stop_loss_bar_title));
        mToolbar.setLeftIcons(R.string.es_icon_toolbar_back);
        mToolbar.setRightIcons(
                new int[]{R.string.es_icon_condition_order_triggering});
        mToolbar.setToolbarClickListener(new EsBaseToolBar.ToolbarClickListener() {
            @Override
            public void onClick(int id) {
                if (id == R.id.toolbar_left_first){
                    finish();
                }else if (id == R.id.toolbar_right_first){
                    goTriggerActivity();
                }
            }
        });
    }

    private void goTriggerActivity() {
        Intent intent = new Intent(this, EsStopLPOrderActivity.class);
        startActivity(intent);
    }

    /**
     * Missing extras default to direction 'B', quantity 0 and open price 0. The stop price is
     * seeded with the open price so the stop-loss tab starts at break-even. finish() does not stop
     * the method, so the trade contract lookup still runs; initWidget's null check keeps the views
     * from being built.
     */
    private void dealIntentData() {
        Intent intent = getIntent();
        String mQuoteContractNo = intent.getStringExtra("contractNo");
        mExtraDirect = intent.getCharExtra("direct", 'B');
        mExtraQty = intent.getLongExtra("qty", 0);
        mExtraOpenPrice = intent.getDoubleExtra("openPrice", 0);
        mStopLossPrice = mExtraOpenPrice;
        mQuoteContract = EsDataApi.getQuoteContract(mQuoteContractNo);
        mTradeContract = (EsDataApi.getTradeContract(mQuoteContractNo));

        if (mQuoteContract == null) {
            finish();
        }
    }

    /**
     * 初始化界面展示
     */
    protected void initViewValue() {
        mTvTabLoss.setTextColor(getResources().getColor(R.color.es_priceUpColor));
        mLossSlide.setVisibility(View.VISIBLE);

        mTvContract.setText(mQuoteContract.getContractName());
        if (mExtraDirect == 'B'){
            mTvDirect.setText(R.string.es_position_stop_loss_long_position);
            if (mQuoteContract.isForeignContract()) {
                mTvStrategyDirect.setText(R.string.es_position_stop_loss_sell);
            } else {
                mTvStrategyDirect.setText(R.string.es_position_stop_loss_sell_cover);
            }
        }else{
            mTvDirect.setText(R.string.es_position_stop_loss_short_position);
            if (mQuoteContract.isForeignContract()) {
                mTvStrategyDirect.setText(R.string.es_position_stop_loss_buy);
            } else {
                mTvStrategyDirect.setText(R.string.es_position_stop_loss_buy_cover);
            }
        }

        mTvIconLong.setText(R.string.es_icon_keyboard_check);
        mTvIconToady.setText(R.string.es_icon_keyboard_uncheck);
        mTvQty.setText(String.format(Locale.getDefault(),"%d",mExtraQty));

        // The stop field shows the open price formatted for the commodity. setEdit is called again
        // after every text change so the keyboard takes up the new value.
        mTvStopLossPrice.setText(EsDataApi.formatPrice(mQuoteContract.getCommodity(),mStopLossPrice));
        mStopPriceKeyboard.setEdit(mTvStopLossPrice);
        // Presets the order price to special price type 4 and shows its label. In this state
        // uploadOrderPrice takes the special-price branch instead of the plain 'A' branch.
        mOrderPriceKeyboard.setSpecialPrice(EstarFieldTransformation.priceTypeToStr(this,4));
        mTvOrderPrice.setText(EstarFieldTransformation.priceTypeToStr(this,mOrderPriceKeyboard.getSpecialPriceId()));
    }

    /**
     * Pairs with the subscription in onResume, so quotes stream only while the screen is in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mQuoteContract != null) {
            EsDataApi.unSubQuote(mQuoteContract.getContractNo());
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == mTvTabLoss.getId()){
            switchSelectTab(0);
        }else if (vId == mTvTabProfit.getId()){
            switchSelectTab(1);
        }else if (vId == mTvTabBreakEven.getId()){
            switchSelectTab(2);
        }else if (vId == mTvStopLoss.getId()){
            switchLossOrFloat();
        }else if (vId == mTvInsertButton.getId()){
            insertPositionStopOrder();
        }else if (vId == mLlValidToday.getId()){
            switchToadyIcon(true);
        }else if (vId == mLlValidLong.getId()){
            switchToadyIcon(false);
        }
    }

    /**
     * Updates both icons so exactly one option is checked, then stores the choice that
     * getBaseInsertOrder and checkInputRange read.
     */
    private void switchToadyIcon(boolean isToday) {
        if (isToday){
            mTvIconLong.setText(R.string.es_icon_keyboard_uncheck);
            mTvIconToady.setText(R.string.es_icon_keyboard_check);
        }else{
            mTvIconToady.setText(R.string.es_icon_keyboard_uncheck);
            mTvIconLong.setText(R.string.es_icon_keyboard_check);
        }

        mIsToady = isToday;
    }

    /**
     * The order of steps matters. Range and input checks come first, and checkInput also sets
     * mJudgePrice. The direction must be set before uploadStopPrice because that method branches
     * on getDirect of the order. Any failed check ends the method without building anything
     * further.
     */
    private void insertPositionStopOrder() {
        //检测是否超出了涨跌停的范围
        boolean checkRanged = checkInputRange();
        if (checkRanged){
            boolean canInsert = checkInput();

            if (canInsert){
                InsertOrder orderInsert = getBaseInsertOrder();

                orderInsert.setDirect(getDirect());
                orderInsert.setOffset(getOffset());

                uploadOrderPrice(orderInsert);
                uploadStopPrice(orderInsert);

                // Checks the order price against the commodity tick. Failure shows a tips dialog
                // and stops before the quantity check.
                boolean validPrice = EsDataApi.isValidPrice(orderInsert.getContract().getCommodity(),
                        orderInsert.getOrderPrice());
                if (!validPrice) {
                    EsCustomTipsDialog tipsDialog = EsCustomTipsDialog.create(
                            this,getString(R.string.es_base_view_tips),
                            getString(R.string.es_baseapi_trademethods_price_tick_valid)
                    );
                    tipsDialog.show();
                    return;
                }

                // A shortfall does not block the order; dealLackQtyCondition asks first, and
                // confirming still leads to the normal confirmation dialog.
                boolean isQtyEnough = checkPositionQtyEnough(orderInsert);
                if (isQtyEnough){
                    insertOrder(orderInsert);
                }else{
                    dealLackQtyCondition(orderInsert);
                }
            }
        }
    }

    /**
     * 获取默认的InsertOrder实例
     *
     * @return InsertOrder
     */
    private InsertOrder getBaseInsertOrder() {
        EsLoginAccountData.LoginAccount loginAccount =  EsLoginAccountData.getInstance().getCurrentAccount();
        InsertOrder orderInsert = EsInsertOrderHelper.defaultOrder(this,
                loginAccount.getCompanyNo(),
                loginAccount.getUserNo(),
                loginAccount.getAddrTypeNo(),
                mTradeContract.getContractNo());
        orderInsert.setHedge(getIntent().getCharExtra("hedge",orderInsert.getHedge()));

        if (!mIsToady) {
            orderInsert.setValidType('5');
        }

        orderInsert.setOrderQty(new BigInteger(mTvQty.getText().toString()));

        orderInsert.setStrategyType(mStrategyType);
        return orderInsert;
    }

    /**
     * A closing order runs against the position: a long position 'B' gives 'S', and anything else
     * gives 'B'.
     */
    private char getDirect(){
        return (mExtraDirect == 'B') ? 'S' : 'B';
    }

    /**
     * The offset is 'C' unless the commodity is one that EsDataApi marks for close-today handling
     * and the user's close-today setting is on; then it is 'T'. Foreign contracts of other
     * commodities get char 0. isCoverT is only ever set to true here, so once set it stays true
     * for later submissions from this screen, and it is passed to coverTradeOrder.
     */
    private char getOffset() {
        char  orderOffset = 'C';

        if (EsDataApi.isCoverTContract(mQuoteContract.getCommodity())) {

            boolean closeT = EsSPHelperProxy.getIsCloseT(this);
            orderOffset = closeT ? 'T' : orderOffset;
            if (closeT) {
                isCoverT = true;
            }

        } else {

            if (mQuoteContract.isForeignContract()) {
                orderOffset = (char) 0;
            }

        }

        return orderOffset;
    }

    /**
     * With a special price set, id 6 is swapped for the keyboard's exceed id and flagged. Ids 2, 3
     * and 4 map to types 'L', 'Q' and 'M' with an offset of extra points times tick. For example,
     * 3 points at tick 0.2 gives 0.6. Id 5 maps to 'm' with zero offset and order type '1'. Any
     * other id sets no price type. Without a special price, the field text becomes an 'A' order
     * price.
     */
    private void uploadOrderPrice(InsertOrder orderInsert) {
        if (mOrderPriceKeyboard.didSetSpecialPrice()){
            int specialPrice = mOrderPriceKeyboard.getSpecialPriceId();
            boolean needExceedPrice = false;
            if (specialPrice == 6){
                needExceedPrice = true;
                specialPrice = mOrderPriceKeyboard.getExceedPriceId();
            }

            double commdityDot = mQuoteContract.getCommodity().getTickPrice();
            int extraPoint = mOrderPriceKeyboard.getView().getExtraExceedPoint();
            if (specialPrice == 2) {
                orderInsert.setOrderPriceType('L');
                orderInsert.setOrderPriceOver(extraPoint * commdityDot);
            } else if (specialPrice == 3) {
                orderInsert.setOrderPriceType('Q');
                orderInsert.setOrderPriceOver(extraPoint * commdityDot);
            } else if (specialPrice == 4) {
                orderInsert.setOrderPriceType('M');
                orderInsert.setOrderPriceOver(extraPoint * commdityDot);
            } else if (specialPrice == 5) {
                orderInsert.setOrderPriceType('m');
                orderInsert.setOrderPriceOver(0);
                orderInsert.setOrderType('1');
            }

            // For id 6, the offset from the branch above is replaced by the commodity's configured
            // point count times tick, plus the keyboard's extra price. Id 5 keeps its zero offset.
            if (needExceedPrice
                    && specialPrice != 5){
                orderInsert.setOrderPriceOver(
                        EsSPHelper.getCommodityPoint(this,mQuoteContract) * commdityDot + mOrderPriceKeyboard.getView().getExtraPrice()
                );
            }
        }else{
            orderInsert.setOrderPriceType('A');
            orderInsert.setOrderPrice(mTvOrderPrice.getText().toString());
        }
    }

    /**
     * Rounds to 9 decimals to remove binary floating-point noise. For example, 3.1000000000000005
     * times 1e9 rounds to 3100000000, which divided back gives 3.1.
     */
    private double adjustPrecisionOfPrice(double dOldPrice) {
        return Math.round(dOldPrice * Math.pow(10, 9)) / Math.pow(10, 9);
    }

    /**
     * 根据策略类型设置触发价类型与触发价
     *
     * @param orderInsert
     */
    private void uploadStopPrice(InsertOrder orderInsert) {
        //精确化触发价
        double dStopLossPrice = adjustPrecisionOfPrice(mStopLossPrice);

        if (mStrategyType == 'L' ||
                mStrategyType == 'P') {
            orderInsert.setStopPriceType('P');
        } else if (mStrategyType == 'B') {
            orderInsert.setStopPriceType('P');

            if (orderInsert.getDirect() == 'B') {
                // This branch uses the raw mStopLossPrice, not the rounded dStopLossPrice, because
                // the result is formatted again at the end anyway.
                dStopLossPrice = mExtraOpenPrice - mStopLossPrice;
            } else {
                dStopLossPrice = mExtraOpenPrice + mStopLossPrice;
            }

        } else {
            //浮动止损：由判定价格与价差计算触发价
            int nOrderDonirect = (orderInsert.getDirect() == 'B') ? -1 : 1;
            // For a long position with judge price 3500 and distance 20, the order direction is
            // 'S', the multiplier is 1, and the trigger is 3480. The stop price in this case stays
            // the formatted distance.
            orderInsert.setTriggerPrice(mJudgePrice - mStopLossPrice * nOrderDonirect);
            orderInsert.setStopPriceType('D');
        }

        dStopLossPrice = EsDataApi.formatOrderPrice(mTradeContract,String.valueOf(dStopLossPrice),orderInsert.getDirect());
        orderInsert.setStopPrice(dStopLossPrice);
    }

    /**
     * 检查持仓量是否足够
     * @param insertOrder
     * @return
     */
    private boolean checkPositionQtyEnough(InsertOrder insertOrder) {
        AvailableQty vAvailableQty = EsDataApi.getAvailableQty(mTradeContract,mExtraDirect,
                insertOrder.getHedge(),
                insertOrder.getCompanyNo(),
                insertOrder.getUserNo(),
                insertOrder.getAddressNo());
        long available = 0;
        if (vAvailableQty != null) {
            available = vAvailableQty.getAvailable().longValue();
        }

        return available >= insertOrder.getOrderQty().longValue();
    }

    /**
     * 可平持仓数量与委托数量不匹配
     */
    private void dealLackQtyCondition(final InsertOrder orderInsert) {
        final EsCustomDialog dialog = EsCustomDialog.create(this);
        dialog.setTitle(getString(R.string.es_view_trade_threekey_message_title))
                .setContent(getString(R.string.es_strategy_position_num_insufficient))
                .setCancelable(false)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        insertOrder(orderInsert);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Joins five parts with commas: contract name, strategy type, stop price (ending in a
     * newline), direction/offset/quantity, and order price. For 'A' orders, the formatted limit
     * price is appended to the type label. For special prices, the order price field's label text
     * is used instead.
     */
    private String getInsertOrderMessage(InsertOrder orderInsert){

        String contractName = mQuoteContract.getContractName();
        String strategyType = EstarTransformation.StrategyType2String(this, mStrategyType);
        String stopPriceType = EstarTransformation.stopPriceType2Str(this, orderInsert.getStopPriceType());
        String StopPrice = stopPriceType +":"+ EsDataApi.formatPrice(mQuoteContract.getCommodity(),
                orderInsert.getStopPrice()) + "\n";
        String direct=EstarTransformation.Direct2BuySellString(this,orderInsert.getDirect());
        String offset = EstarTransformation.Offset2String(this, orderInsert.getOffset());
        String qty = orderInsert.getOrderQty().toString();
        String directOffsetQty = getString(R.string.es_activity_strategy_insert_direct_offset_qty, direct, offset, qty);
        String orderPrice = EstarTransformation.apiPriceTypeToStr(this, orderInsert.getOrderPriceType());

        if (orderInsert.getOrderPriceType() == 'A'){
            orderPrice += EsDataApi.formatPrice(mQuoteContract.getCommodity(),
                    Double.valueOf(orderInsert.getOrderPrice()).doubleValue());
        }else if (mTvOrderPrice.getText() != null){
            orderPrice = mTvOrderPrice.getText().toString();
        }

        orderPrice = getString(R.string.es_activity_strategy_insert_order_price, orderPrice);
        return String.format(Locale.getDefault(),"%s,%s,%s,%s,%s",
                contractName,strategyType,StopPrice,directOffsetQty,orderPrice);
    }

    /**
     * 提交策略单
     * @param orderInsert
     */
    private void insertOrder(final InsertOrder orderInsert){
        String messageSubmit = getInsertOrderMessage(orderInsert);

        final EsCustomDialog dialog = EsCustomDialog.create(this);
        dialog.setTitle(getString(R.string.es_view_trade_threekey_message_title))
                .setContent(messageSubmit)
                .setCancelable(false)
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        int res = EsDataApi.coverTradeOrder(orderInsert, isCoverT);
                        if (res >= 0){
                            goTriggerActivity();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 委托价格是否超出涨跌停
     * @return
     */
    private boolean checkInputRange(){
        /**
         * 外盘、ETF、期权合约不检测 涨跌停
         * --没有涨跌停或昨结算时，不能做判定
         */
        if (!mQuoteContract.isForeignContract()
                && !mQuoteContract.isETFContract()
                && !mQuoteContract.isOptionContract()) {
            if (!((mLimitUpPrice == 0
                    && mLimitDownPrice == 0)
                    || mPreSettlePrice == 0
            )) {
                double mDPriceNum = parseDouble(mTvOrderPrice.getText().toString());
                //用户点选固定价格,检验价格是否合理
                if (mOrderPriceKeyboard.getSpecialPriceId() == 1) {
                    if (mIsToady) {
                        if ((mDPriceNum > mLimitUpPrice) || (mDPriceNum <  (mLimitDownPrice))) {
                            ToastHelper.show(this, R.string.es_position_stop_loss_insert_check_today_orderPrice);
                            return false;
                        }
                    } else {
                        // The long-term band is the settlement price plus 22% and minus 19%. For a
                        // settlement of 1000, order prices from 810 to 1220 pass.
                        if (mDPriceNum > mPreSettlePrice + Math.abs(mPreSettlePrice) * 0.22 || mDPriceNum < mPreSettlePrice - Math.abs(mPreSettlePrice) * 0.19) {
                            ToastHelper.show(this, R.string.es_position_stop_loss_insert_check_longtime_orderPrice);
                            return false;
                        }
                    }
                }

                double mDStopPriceNum = mStopLossPrice;
                //检验触发价格是否合理
                if (mStrategyType == 'P'
                        || mStrategyType == 'L') {
                    if (mIsToady) {
                        if ((mDStopPriceNum > mLimitUpPrice) || (mDStopPriceNum < mLimitDownPrice)) {
                            ToastHelper.show(this, R.string.es_position_stop_loss_insert_check_today_triggerPrice);
                            return false;
                        }
                    } else {
                        // The same band as the order price check: with a settlement of 1000, a
                        // trigger of 1221 fails and 810 passes.
                        if (mDStopPriceNum > mPreSettlePrice + Math.abs(mPreSettlePrice) * 0.22 || mDStopPriceNum < mPreSettlePrice - Math.abs(mPreSettlePrice) * 0.19) {
                            ToastHelper.show(this, R.string.es_position_stop_loss_insert_check_longtime_triggerPrice);
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * For a valid quote, picks the judge price as the last price, or as the previous close when
     * the last price rounds to zero at 6 decimals, and fails when both are zero. A stop-loss must
     * lie below the judge price for a long position and above it for a short one; a take-profit is
     * the reverse. Options skip this check. For example, long with judge 3500 and stop 3500 is
     * rejected. After that, a zero quantity fails, and so does a zero distance for 'B' or 'F'.
     */
    private boolean checkInput() {
        double mDStopPriceNum = mStopLossPrice;

        //行情有效时才检验触发价格
        if (mIsQuoteValid) {
            BigDecimal bLast = new BigDecimal(mLastPrice);
            BigDecimal bClose = new BigDecimal(mPreClosingPrice);
            double roundedLastPrice = bLast.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (roundedLastPrice == 0) {
                double roundedClosePrice = bClose.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
                if (roundedClosePrice == 0) {
                    EsCustomTipsDialog tipsDialog = EsCustomTipsDialog.create(
                            this,
                            getString(R.string.es_strategy_title_tips),
                            getString(R.string.es_position_stop_loss_insert_lastprice_zero)
                    );
                    tipsDialog.show();

                    return false;
                } else {
                    mJudgePrice = mPreClosingPrice;
                }
            } else {
                mJudgePrice = mLastPrice;
            }

            if (mStrategyType == 'L' && !mQuoteContract.isOptionContract()) {
                if (mExtraDirect == 'B') {
                    if (mDStopPriceNum >= mJudgePrice) {
                        ToastHelper.show(this, R.string.es_position_stop_loss_insert_trigger);
                        return false;
                    }
                } else {
                    if (mDStopPriceNum <= mJudgePrice) {
                        ToastHelper.show(this, R.string.es_position_stop_loss_insert_trigger);
                        return false;
                    }
                }
                //止盈
            } else if (mStrategyType == 'P' && !mQuoteContract.isOptionContract()) {
                if (mExtraDirect == 'S') {
                    if (mDStopPriceNum >= mJudgePrice) {
                        ToastHelper.show(this, R.string.es_position_stop_loss_insert_trigger2);
                        return false;
                    }
                } else {
                    if (mDStopPriceNum <= mJudgePrice) {
                        ToastHelper.show(this, R.string.es_position_stop_loss_insert_trigger2);
                        return false;
                    }
                }
            }
        }

        if (Long.parseLong(mTvQty.getText().toString()) == 0){
            ToastHelper.show(this, R.string.es_position_stop_loss_qty_cant_be_zero);
            return false;
        }

        if ((mStrategyType == 'B'
                || mStrategyType == 'F')
                && mDStopPriceNum == 0) {
            ToastHelper.show(this, R.string.es_position_stop_loss_price_diff_should_not_be_zero);
            return false;
        }

        return true;
    }

    /**
     * 根据 mStopLossIsFloat 切换 止损价格 | 浮动止损 的标题与策略类型
     */
    private void floatStopLossChange() {

        //浮动止损
        if (mStopLossIsFloat) {
            mStrategyType = 'F';

            mCrlStopLossPrice.setTitle(getString(R.string.es_position_stop_loss_float_spread_title));
            mCrlStopLossPrice.requestLayout();

            mTvStopLoss.setText(R.string.es_position_stop_loss_float_chace);

            showPriceDiff(false);
            refreshPrice(true);
        } else {
            mStrategyType = 'L';
            mCrlStopLossPrice.setTitle(getString(R.string.es_position_stop_loss_stop_loss_price_title));
            mCrlStopLossPrice.requestLayout();

            mTvStopLoss.setText(getString(R.string.es_position_stop_loss_stop_loss_price));

            showPriceDiff(true);
            refreshPrice(false);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's layout space, so switching modes does not shift
     * the form.
     */
    private void showPriceDiff(boolean visable){
        if (visable) {
            mTvStopDiff.setVisibility(View.VISIBLE);
            mTvStopDiffPercentage.setVisibility(View.VISIBLE);
        } else {
            mTvStopDiff.setVisibility(View.INVISIBLE);
            mTvStopDiffPercentage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Distance modes start at 0 and price modes start at the open price. The keyboard is re-bound
     * to the field so its internal value matches the new text.
     */
    private void refreshPrice(boolean isChangePrice){
        if (isChangePrice) {
            mStopLossPrice = (0);
        } else {
            mStopLossPrice = (mExtraOpenPrice);
        }
        mTvStopLossPrice.setText(EsDataApi.formatPrice(mQuoteContract.getCommodity(),mStopLossPrice));

        mStopPriceKeyboard.setEdit(mTvStopLossPrice);
    }

    /**
     * 切换Tab
     * @param index
     */
    private void switchSelectTab(int index) {
        // 重置Tab页面
        resetTabView();

        if (index == 0){
            //止损
            mTvTabLoss.setTextColor(getResources().getColor(R.color.es_priceUpColor));
            mLossSlide.setVisibility(View.VISIBLE);

            mTvStopProfit.setVisibility(View.GONE);
            mllStopLP.setVisibility(View.VISIBLE);
            mTvInsertButton.setText(R.string.es_postion_stop_loss_add_stop_loss);
            floatStopLossChange();
        }else if (index == 1) {
            //止盈
            mTvTabProfit.setTextColor(getResources().getColor(R.color.es_priceUpColor));
            mProfitSlide.setVisibility(View.VISIBLE);

            mCrlStopLossPrice.setTitle(getString(R.string.es_position_stop_loss_stop_profit_price_title));
            mCrlStopLossPrice.requestLayout();

            mStrategyType = 'P';
            mTvStopProfit.setText(getString(R.string.es_position_stop_loss_stop_profit_price));
            mTvStopProfit.setVisibility(View.VISIBLE);
            mllStopLP.setVisibility(View.GONE);
            mTvInsertButton.setText(R.string.es_position_stop_loss_add_stop_profit);
            showPriceDiff(true);
            refreshPrice(false);

        }else{
            //保本
            mTvTabBreakEven.setTextColor(getResources().getColor(R.color.es_priceUpColor));
            mBreakEvenSlide.setVisibility(View.VISIBLE);

            mCrlStopLossPrice.setTitle(getString(R.string.es_position_stop_loss_stop_profit_price_diff_title));
            mCrlStopLossPrice.requestLayout();
            mStrategyType = 'B';
            mTvStopProfit.setText(getString(R.string.es_position_stop_loss_stop_profit_price_diff));
            mTvStopProfit.setVisibility(View.VISIBLE);
            mllStopLP.setVisibility(View.GONE);
            mTvInsertButton.setText(R.string.es_position_stop_loss_add_break_even);
            showPriceDiff(true);
            refreshPrice(true);
        }

        refreshPercentageAndProfit();
    }

    private void resetTabView(){

        mTvTabLoss.setTextColor(getResources().getColor(R.color.es_text_color_position_stop_loss_title));
        mLossSlide.setVisibility(View.INVISIBLE);
        mTvTabProfit.setTextColor(getResources().getColor(R.color.es_text_color_position_stop_loss_title));
        mProfitSlide.setVisibility(View.INVISIBLE);
        mTvTabBreakEven.setTextColor(getResources().getColor(R.color.es_text_color_position_stop_loss_title));
        mBreakEvenSlide.setVisibility(View.INVISIBLE);
    }

    /**
     * Reachable only through mTvStopLoss, which is visible only on the stop-loss tab.
     */
    private void switchLossOrFloat(){
        mStopLossIsFloat = !mStopLossIsFloat;

        floatStopLossChange();

        refreshPercentageAndProfit();
    }

    private double parseDouble(String strPriceNumber) {
        return parseDouble(strPriceNumber, 0);
    }

    /**
     * Converts fraction notation using the commodity's price denominator before parsing. Any
     * failure returns exceptionReturn, which callers set to a fallback such as the current
     * mStopLossPrice. The log tags name customOnPriceKeyDown whatever the caller is.
     */
    private double parseDouble(String strPriceNumber, double exceptionReturn) {
        double result = exceptionReturn;
        try {
            strPriceNumber = EsDataApi.getDoubleStrFromFractionStr(
                    strPriceNumber,
                    mQuoteContract.getCommodity().getPriceDeno()
            );

            result = Double.parseDouble(strPriceNumber);
        } catch (NumberFormatException e) {
            Log.d("EstarPositionStopLoss", "customOnPriceKeyDown: NumberParseException");
        } catch (Exception e) {
            Log.d("EstarPositionStopLoss", "customOnPriceKeyDown: Exception");
        }
        return result;
    }

    /**
     * For the stop keyboard, the typed value becomes mStopLossPrice. Outside break-even mode it is
     * formatted in the closing direction, the opposite of the position. Break-even keeps the raw
     * distance because it is not a price.
     */
    @Override
    public void customOnPriceKeyDown(EsTradePriceKeyboardView priceView, int viewId, boolean didSetSpecialPrice) {
        if (priceView == mStopPriceKeyboard.getView()){
            mStopLossPrice = priceView.getDPriceNum();
            //保本价差不按方向格式化价格
            if (mStrategyType != 'B'){
                char DIRECT = mExtraDirect == 'B' ? 'S' : 'B';
                mStopLossPrice  = EsDataApi.formatOrderPrice(mQuoteContract,String.valueOf(mStopLossPrice),DIRECT);
            }
            refreshPercentageAndProfit();
        }

        if (priceView == mOrderPriceKeyboard.getView()){

            // When market price (id 5) is chosen but the contract does not offer it and the
            // per-contract market setting is off, the special price is cleared and a limit price
            // is written instead: limit-down for a long position and limit-up for a short one.
            if (mOrderPriceKeyboard.getSpecialPriceId() == 5
                    && mQuoteContract != null
                    && !EsDataApi.isMarketPriceAvailable(mQuoteContract)
                    && !EsSPHelper.getMarketPriceSetting(this, mQuoteContract.getContractNo())){

                priceView.setDidSetSpecialPrice(false);

                double priceNum = mExtraDirect == 'B' ? mLimitDownPrice : mLimitUpPrice;
                mTvOrderPrice.setText(EsDataApi.formatPrice(mQuoteContract.getCommodity(), priceNum));
            }
        }
    }

    /**
     * 'B' shows the distance itself and distance over open price. 'L' and 'P' use the field value
     * minus the open price, negated for short positions. For example, long at 3500 with a stop at
     * 3450 gives -50 and -1.43%, while a short position gives +50. 'F' updates nothing because its
     * readouts are hidden.
     */
    private void refreshPercentageAndProfit(){
        if (mStrategyType == 'B'){
            double breakEvenPrice = parseDouble(mTvStopLossPrice.getText().toString(),mStopLossPrice);
            refreshPercentages(breakEvenPrice/mExtraOpenPrice);
            refreshProfit(breakEvenPrice);
        }else if (mStrategyType == 'L'
                || mStrategyType == 'P'){
            double price = parseDouble(mTvStopLossPrice.getText().toString(),mStopLossPrice) - mExtraOpenPrice;
            price = mExtraDirect == 'S' ? -price : price;
            refreshPercentages(price / mExtraOpenPrice);
            refreshProfit(price);
        }
    }

    /**
     * The text is formatted from the unrounded ratio times 100, so 0.0123 shows as 1.23%. The
     * colour uses the value rounded to 6 decimals, so float noise near zero gets the neutral
     * colour.
     */
    private void refreshPercentages(double percentages){

        BigDecimal bPercentages = new BigDecimal(percentages);
        double percent = bPercentages.setScale(6,BigDecimal.ROUND_HALF_UP).doubleValue();

        mTvStopDiffPercentage.setText(String.format(Locale.getDefault(),"%.2f%%",percentages * 100));

        if (percent < 0) {
            mTvStopDiffPercentage.setTextColor(SkinCompatResources.getColor(this, R.color.es_priceDownColor));
        } else if (percent == 0) {
            mTvStopDiffPercentage.setTextColor(SkinCompatResources.getColor(this, R.color.es_strategyTextColorMain2));
        } else {
            mTvStopDiffPercentage.setTextColor(SkinCompatResources.getColor(this, R.color.es_priceUpColor));
        }
    }

    /**
     * Profit is the price difference times the commodity's trade dot times the quantity from the
     * field. For example, -50 at trade dot 10 with 2 lots gives -1000.00. The colour follows the
     * sign of the difference rounded to 6 decimals.
     */
    private void refreshProfit(double price){
        BigDecimal bPrice = new BigDecimal(price);
        double mDPriceNum = bPrice.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
        int qty = Integer.parseInt(mTvQty.getText().toString());

        double profit = price * mQuoteContract.getCommodity().getTradeDot()*qty;
        mTvStopDiff.setText(String.format(Locale.getDefault(),"%.2f",profit));

        if (mDPriceNum < 0) {

            mTvStopDiff.setTextColor(SkinCompatResources
                    .getColor(this, R.color.es_priceDownColor));

        } else if (mDPriceNum == 0) {

            mTvStopDiff.setTextColor(SkinCompatResources
                    .getColor(this, R.color.es_strategyTextColorMain2));
        } else {
            mTvStopDiff.setTextColor(SkinCompatResources
                    .getColor(this, R.color.es_priceUpColor));
        }
    }

    @Override
    public void onChangeValidType(EsTradePriceKeyboardView priceView, char validType) {

    }

    @Override
    public Contract onGetContract(EsTradePriceKeyboardView priceView) {
        return mQuoteContract;
    }

    /**
     * Only the order price keyboard receives the last price; the stop keyboard always gets 0.
     */
    @Override
    public double onGetLastPrice(EsTradePriceKeyboardView priceView) {
        if (priceView == mOrderPriceKeyboard.getView()){
            return mLastPrice;
        }

        return 0;
    }

    /**
     * Recomputes only the profit, from mStopLossPrice and the new quantity. Percentages do not
     * depend on quantity, so they are left unchanged. 'F' updates nothing.
     */
    @Override
    public void customOnLotsKeyDown(EsTradeLotsKeyboardView lotsView, int keyCode) {
        if (mStrategyType == 'B'){
            refreshProfit(mStopLossPrice);
        }else if (mStrategyType == 'L'
                || mStrategyType == 'P'){
            double price = mStopLossPrice - mExtraOpenPrice;
            price = mExtraDirect == 'S' ? -price : price;
            refreshProfit(price);
        }
    }

    /**
     * On touch-down, shows the popup that belongs to the touched field at the bottom and closes
     * the other two, so at most one keyboard is open. It returns false so the field still handles
     * the touch and takes focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            int vId = v.getId();
            if (vId == mTvStopLossPrice.getId()){
                mStopPriceKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
                if (mLotsKeyboard.isShowing()){
                    mLotsKeyboard.dismiss();
                }
                if (mOrderPriceKeyboard.isShowing()){
                    mOrderPriceKeyboard.dismiss();
                }
            }else if (vId == mTvOrderPrice.getId()){
                mOrderPriceKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
                if (mStopPriceKeyboard.isShowing()){
                    mStopPriceKeyboard.dismiss();
                }
                if (mLotsKeyboard.isShowing()){
                    mLotsKeyboard.dismiss();
                }
            }else if (vId == mTvQty.getId()){
                mLotsKeyboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM,0,0);
                if (mStopPriceKeyboard.isShowing()){
                    mStopPriceKeyboard.dismiss();
                }
                if (mOrderPriceKeyboard.isShowing()){
                    mOrderPriceKeyboard.dismiss();
                }
            }
        }

        return false;
    }

    /**
     * Takes a fresh snapshot of the quote fields. A zero settlement falls back to the previous
     * close for both the range check and the colour. The last price turns up-coloured or
     * down-coloured against settlement, and blue when it is zero or unchanged.
     */
    private void refreshLastPrice(){
        QuoteBetData quoteBetData = new QuoteBetData(mQuoteContract);

        mIsQuoteValid = quoteBetData.isValid();

        mPreClosingPrice = quoteBetData.getPreClosingPrice();
        mLastPrice = quoteBetData.getLastPrice();
        mPreSettlePrice = quoteBetData.getPreSettlePrice();
        mLimitUpPrice = quoteBetData.getLimitUpPrice();
        mLimitDownPrice = quoteBetData.getLimitDownPrice();
        if (mPreSettlePrice == 0){
            mPreSettlePrice = quoteBetData.getPreClosingPrice();
        }

        double changeValue = mLastPrice - mPreSettlePrice;
        mTvLast.setText(EsDataApi.formatPrice(mQuoteContract.getCommodity(),mLastPrice));
        if (mLastPrice == 0 || changeValue == 0) {
            mTvLast.setTextColor(SkinCompatResources.getColor(this, R.color.es_blueTextColor));
        } else if (changeValue > 0) {
            mTvLast.setTextColor(SkinCompatResources.getColor(this, R.color.es_priceUpColor));
        } else {
            mTvLast.setTextColor(SkinCompatResources.getColor(this, R.color.es_priceDownColor));
        }
    }

    /**
     * Registration here is paired with unregistration in onDestroy, so events keep arriving while
     * the screen is paused.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
    }

    /**
     * Subscribes and reads the quote right away so that the price fields are filled before the
     * first quote event arrives.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mQuoteContract != null) {
            EsDataApi.subQuote(mQuoteContract.getContractNo());
        }
        refreshLastPrice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * For action 9000, the screen closes once no current login account remains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  Event(EsEventMessage msg){

        switch (msg.getAction()){
            case 9000:
                if (EsLoginAccountData.getInstance().getCurrentAccount() == null) {
                    finish();
                }

                break;
        }

    }

    /**
     * Action 32 refreshes prices only when the event's contract number matches this screen's
     * contract. Action 33 sends the subscription again for this contract.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quoteEvent(QuoteEvent event) {
        switch (event.getAction()) {
            case 32:
                String revContractNo = event.getContractNo();
                if (mQuoteContract != null
                        && revContractNo.equals(mQuoteContract.getContractNo())) {

                    refreshLastPrice();

                }
                break;
            case 33:
                if (mQuoteContract != null) {
                    EsDataApi.subQuote(mQuoteContract.getContractNo());
                }
                break;
            default:
                break;
        }
    }
}
