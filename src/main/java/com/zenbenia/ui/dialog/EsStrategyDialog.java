/*
 * Presents a bottom-anchored dialog for editing an order's amount and trigger price, with built-in
 * price and lots keyboards in place of the system keyboard. Callers chain the outer class's
 * setters, which copy values into the inner Dialog, and then call show(). Display values are
 * written into the views when the dialog is created, so they must be set before the first show().
 * setAccount reads the contract, offset, direction, hedge and default amount already stored, so it
 * must come after those setters. Confirm and cancel taps are passed to the onClickBtn listener
 * with the keyboard's price ids and the raw text of both fields.
 */
package com.zenbenia.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.AvailableQty;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.trade.view.EsTradeLotsKeyboardView;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboardView;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsCustomRelativeLayout;

/**
 * Each setter forwards to the inner dialog and returns this, so calls can be chained from build().
 */
public class EsStrategyDialog {

    private final Context context;

    /**
     * Created in the constructor and kept for the wrapper's lifetime; each wrapper owns exactly
     * one dialog.
     */
    private final StrategyDialog mDialog;

    public static EsStrategyDialog build(Context context){
        return new EsStrategyDialog(context);
    }

    public EsStrategyDialog(Context context){
        this.context = context;
        mDialog = new StrategyDialog(context);
    }

    public EsStrategyDialog setBtnClick(onClickBtn listener){
        if(mDialog != null){
            mDialog.setBtnClickListener(listener);
        }

        return this;
    }

    public EsStrategyDialog setContractName(String contractName){
        if(mDialog != null){
            mDialog.setContractName(contractName);
        }

        return this;
    }

    public EsStrategyDialog setContract(Contract contract){
        if(mDialog != null){
            mDialog.setContract(contract);
        }

        return this;
    }

    /**
     * The char is compared against 'B' to mean buy when quoting prices, and the opposite side is
     * used for cover quantities.
     */
    public EsStrategyDialog setDirect(String direct, char cDirect){
        if(mDialog != null){
            mDialog.setDirect(direct, cDirect);
        }

        return this;
    }

    public EsStrategyDialog setAddOne(String strAddOne){
        if(mDialog != null){
            mDialog.setAddOne(strAddOne);
        }

        return this;
    }

    public EsStrategyDialog setOffset(char offset){
        if(mDialog != null){
            mDialog.setOffset(offset);
        }

        return this;
    }

    public EsStrategyDialog setHedge(char hedge){
        if(mDialog != null){
            mDialog.setHedge(hedge);
        }

        return this;
    }

    public EsStrategyDialog setOrderDataType(char orderType){
        if(mDialog != null){
            mDialog.setOrderType(orderType);
        }

        return this;
    }

    /**
     * Has an effect only if a contract and a cover offset ('C', 'T', '1' or '2') were set first;
     * otherwise it returns without computing the cover quantity.
     */
    public EsStrategyDialog setAccount(TradeLogin account){
        if(mDialog != null){
            mDialog.setAccount(account);
        }

        return this;
    }

    public EsStrategyDialog setShowMarketPrice(boolean isShow){
        if(mDialog != null){
            mDialog.setShowMarketPrice(isShow);
        }

        return this;
    }

    /**
     * Shown in the amount field and, when non-empty, parsed as a long and added to the available
     * cover quantity in setAccount.
     */
    public EsStrategyDialog setDefaultAmount(String amount){
        if(mDialog != null){
            mDialog.setDefaultAmout(amount);
        }

        return this;
    }

    public EsStrategyDialog setDefaultPrice(String price){
        if(mDialog != null){
            mDialog.setDefaultPrice(price);
        }

        return this;
    }

    /**
     * The first show() triggers onCreate, which copies the stored values into the views; setters
     * called later do not refresh those views.
     */
    public void show(){
        if(mDialog != null){
            mDialog.show();
        }
    }

    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    public EsStrategyDialog setOnDismissListener(DialogInterface.OnDismissListener listener){
        if(mDialog != null){
            mDialog.setOnDismissListener(listener);
        }

        return this;
    }

    /**
     * Reads the inner dialog directly, without the null check the other methods use.
     */
    public boolean isShowing(){
        return mDialog.isShowing();
    }

    /**
     * Holds the order settings between the setters and onCreate, wires both custom keyboards to
     * the two edit fields, and reacts to touches to show or hide the keyboard panel.
     */
    private class StrategyDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

        private final Context mContext;
        private onClickBtn listener;

        private EsCustomRelativeLayout mCrlStopLossDelegatePrice;
        private EsCustomRelativeLayout mCrlStopLossPrice;   //止损
        private TextView mTvType;  //改单
        private EditText mEtStopLossDelegatePrice;
        private EditText mEtStopLossPrice;  //止损价
        private TextView mTvCancel;
        private TextView mTvConfirm;

        private String mContractName;               //合约名称
        private String mDirectStr;                  //方向
        private String mAddone;                     //追价基点
        private char mDirect;
        private char mOffset;
        private char mHedge;

        /**
         * Read once, when the price keyboard is set up in onCreate.
         */
        private boolean isShowMarketPrice = false;
        private String mDefaultAmout; //默认数量
        private String mDefaultPrice; // 默认触发价
        /**
         * Order type passed to the open-quantity calculation. getCanOpenQty uses '1' instead for
         * a call where special price id 5 is selected.
         */
        private char mOrderType = '2';
        private Contract mContract;

        private LinearLayout mLlTradePriceKeyboard;
        private EsTradePriceKeyboardView mTradePriceKeyboardView;
        private EsTradeLotsKeyboardView mTradeLotsKeyboardView;

        private TextView mTvContractName;
        private TextView mTvDirect;
        private TextView mTvAddOne;
        /**
         * Set in setAccount and shown by the lots keyboard for cover orders; stays 0 if setAccount
         * returned early.
         */
        private long canCoverQty;

        private StrategyDialog(@NonNull Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 隐藏标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // requestWindowFeature above must run before content is set, as Android requires;
            // bindView must then run before the other steps, which all use the found views.
            setContentView((ViewGroup)LayoutInflater.from(mContext)
                                            .inflate(R.layout.es_strategy_dialog, null));
            bindView();
            bindViewVisible();
            bindOnClick();
            bindOnFocus();
            initDialogLayoutParams();
            initTradePriceKeyboard();
            initTradeLotsKeyboard();
        }

        /**
         * Lets each custom layout respond to focus changes of its own edit field.
         */
        private void bindOnFocus() {
            mEtStopLossDelegatePrice.setOnFocusChangeListener(mCrlStopLossDelegatePrice);
            mEtStopLossPrice.setOnFocusChangeListener(mCrlStopLossPrice);
            // With no input type, the system soft keyboard is not used for these fields; the
            // dialog's own keyboards edit their text instead.
            mEtStopLossDelegatePrice.setInputType(InputType.TYPE_NULL);
            mEtStopLossPrice.setInputType(InputType.TYPE_NULL);
        }

        /**
         * Touch is used instead of click so a single ACTION_DOWN both opens the matching keyboard
         * and still lets the field handle the touch.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void bindOnClick() {
            mTvConfirm.setOnClickListener(this);
            mTvCancel.setOnClickListener(this);
            mEtStopLossDelegatePrice.setOnTouchListener(this);
            mEtStopLossPrice.setOnTouchListener(this);
        }

        private void bindView() {
            mCrlStopLossDelegatePrice = findViewById(R.id.es_strategy_crl_loss_delegate_price);
            mCrlStopLossPrice = findViewById(R.id.es_strategy_crl_stop_loss_price);
            mEtStopLossDelegatePrice = findViewById(R.id.es_strategy_et_loss_delegate_price);
            mEtStopLossPrice = findViewById(R.id.es_strategy_et_stop_loss_price);
            mTvCancel = findViewById(R.id.es_strategy_tv_cancel);
            mTvConfirm = findViewById(R.id.es_strategy_tv_confirm);
            mTvType = findViewById(R.id.es_strategy_tv_type);
            mTradePriceKeyboardView = findViewById(R.id.es_strategy_trade_price_keyboard);
            mLlTradePriceKeyboard = findViewById(R.id.es_strategy_ll_trade_price_keyboard);
            mTradeLotsKeyboardView = findViewById(R.id.es_strategy_trade_lots_keyboard);

            mTvContractName = findViewById(R.id.es_strategy_dialog_etv_contract_name);
            mTvDirect = findViewById(R.id.es_strategy_dialog_etv_direct);
            mTvAddOne = findViewById(R.id.es_strategy_dialog_etv_add_one);
        }

        /**
         * Writes the values collected by the setters; null strings leave the fields empty.
         */
        private void bindViewVisible() {
            mEtStopLossDelegatePrice.setText(mDefaultAmout);
            mEtStopLossPrice.setText(mDefaultPrice);
            mTvContractName.setText(mContractName);
            mTvDirect.setText(mDirectStr);
            mTvAddOne.setText(mAddone);
            mCrlStopLossDelegatePrice.setTitle(mContext.getString(R.string.es_strategy_amount));
            mCrlStopLossPrice.setTitle(mContext.getString(R.string.es_strategy_price));
            mTvType.setText(mContext.getString(R.string.es_strategy_change_order));
            mTvType.getPaint().setFakeBoldText(true);
        }

        /**
         * The dim is lighter (0.2) when the theme preference is true and darker (0.6) otherwise.
         * The window spans the full width, wraps its height and sits at the bottom. A transparent
         * window background lets the layout's own background show.
         */
        private void initDialogLayoutParams() {
            // 获取Dialog的Window控件设置相关属性
            Window window = this.getWindow();

            if (window != null) {
                WindowManager windowManager = window.getWindowManager();
                WindowManager.LayoutParams params = window.getAttributes();

                //设置背景色的透明度
                if (EsSPHelper.getTheme(mContext)) {
                    params.dimAmount = 0.2f;
                } else {
                    params.dimAmount = 0.6f;
                }

                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                // 设置Window属性
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Touches outside do not cancel; dispatchTouchEvent uses them only to hide the
                // keyboard panel.
                setCanceledOnTouchOutside(false);
            }
        }

        /**
         * Binds the price keyboard to the stop-loss price field with valid type '4'. It supplies
         * the contract and computes the reference price from the selected special and exceed price
         * ids.
         */
        private void initTradePriceKeyboard() {
            mTradePriceKeyboardView.setEdit(mEtStopLossPrice);
            mTradePriceKeyboardView.setDidSetSpecialPrice(false);
            //设置是否支持市价
            mTradePriceKeyboardView.enableMarketPrice(isShowMarketPrice);

            //订价板状态
            mTradePriceKeyboardView.setValidType('4');
            mTradePriceKeyboardView
                    .setListener(new EsTradePriceKeyboardView.TradePriceKeyboardListener() {
                        @Override
                        public void onChangeValidType(EsTradePriceKeyboardView keyboard, char validType) {

                        }

                        @Override
                        public void customOnPriceKeyDown(EsTradePriceKeyboardView keyboard,
                                                         int viewId, boolean didSetSpecialPrice) {

                        }

                        @Override
                        public Contract onGetContract(EsTradePriceKeyboardView keyboard) {
                            return mContract;
                        }

                        @Override
                        public double onGetLastPrice(EsTradePriceKeyboardView keyboard) {

                            // Buy versus sell picks which side of the quote getPriceBySpecialId
                            // uses.
                            boolean isBuy = mDirect == 'B';

                            QuoteBetData data = new QuoteBetData(mContract);

                            String price = EsCalculateUtil.getPriceBySpecialId(mTradePriceKeyboardView
                                            .getSpecialPriceId(), mTradePriceKeyboardView
                                            .getExceedPriceId(), data,
                                    EsSPHelper.getCommodityPoint(mContext, mContract),
                                    isBuy);

                            // An empty price string becomes 0 instead of being passed to
                            // parseDouble.
                            return price.isEmpty() ? 0 : Double.parseDouble(price);
                        }
                    });

            mTradePriceKeyboardView
                    .setDoneListener(
                            new EsTradePriceKeyboardView.TradePriceKeyboardDismissListener() {
                                @Override
                                public void onDoneClick() {
                                    // The panel is made INVISIBLE, which keeps its space in the
                                    // layout; the keyboard itself is removed with GONE.
                                    mLlTradePriceKeyboard.setVisibility(View.INVISIBLE);
                                    mTradePriceKeyboardView.setVisibility(View.GONE);
                                }
                            });
        }

        private void initTradeLotsKeyboard() {
            mTradeLotsKeyboardView.setEdit(mEtStopLossDelegatePrice);
            // Amounts above 9999 cannot be typed on the lots keyboard.
            mTradeLotsKeyboardView.setMaxInput(9999L);
            mTradeLotsKeyboardView.setListener(
                    new EsTradeLotsKeyboardView.TradeLotsKeyboardListener() {
                        @Override
                        public void customOnLotsKeyDown(EsTradeLotsKeyboardView keyboard,
                                                        int keyCode) {

                        }
                    });
            mTradeLotsKeyboardView
                    .setDoneListener(new EsTradeLotsKeyboardView.TradeLotsKeyboardDismissListener() {
                        @Override
                        public void onDoneClick() {
                            // Both keyboards share the same container, so either done key hides
                            // the whole panel.
                            mLlTradePriceKeyboard.setVisibility(View.INVISIBLE);
                            mTradeLotsKeyboardView.setVisibility(View.GONE);
                        }
                    });
        }

        private void setBtnClickListener(onClickBtn listener){
            this.listener = listener;
        }

        public void setContractName(String contractName){
            mContractName = contractName;
        }

        public void setContract(Contract contract){
            this.mContract = contract;
        }

        private void setDirect(String direct, char cDirect){
            mDirectStr = direct;
            mDirect = cDirect;
        }

        private void setAddOne(String addOne){
            mAddone = addOne;
        }

        public void setOffset(char offset){
            this.mOffset = offset;
        }

        public void setHedge(char hedge){
            this.mHedge = hedge;
        }

        public void setOrderType(char orderType){
            this.mOrderType = orderType;
        }

        /**
         * Computes how many lots can be covered. It asks for the available quantity on the side
         * opposite the position and adds the default amount, which is already part of this order.
         * A null login, a missing contract or an opening offset leaves canCoverQty unchanged.
         */
        public void setAccount(TradeLogin login){
            if(login == null) {
                return;
            }

            if(mContract == null){
                return;
            }

            if(!this.meansCover()){
                return;
            }

            // 平仓方向与持仓方向相反
            int direct = (mDirect == 'B') ? 'S' : 'B';

            long defaultCount = 0;
            if(mDefaultAmout != null && !mDefaultAmout.isEmpty()){
                // A non-numeric default amount makes parseLong throw here.
                defaultCount = Long.parseLong(mDefaultAmout);
            }
            AvailableQty availableQty = EsDataApi.getAvailableQty(mContract, (char)direct, mHedge,
                    login.getCompanyNo(), login.getUserNo(), login.getAddrTypeNo());

            if(availableQty == null){
                canCoverQty = defaultCount;
                return;
            } else {
                // For example, 10 available plus a default of 3 gives 13; with no availability
                // data, only the 3 is used.
                canCoverQty = availableQty.getAvailable().longValue() + defaultCount;
            }
        }

        private void setShowMarketPrice(boolean isShow){
            this.isShowMarketPrice = isShow;
        }

        private void setDefaultAmout(String defaultAmout){
            this.mDefaultAmout = defaultAmout;
        }

        private void setDefaultPrice(String defaultPrice){
            this.mDefaultPrice = defaultPrice;
        }

        /**
         * Runs each time the amount field is touched. For stocks it only shows the tips. For a
         * cover order it shows canCoverQty, with 0 when it is not positive. For an opening order
         * it recalculates the quantity that can be opened.
         */
        private void showOpenCoverQty() {
            if (mContract == null) {
                return;
            }

            if (mContract.isStock()) {
                mTradeLotsKeyboardView.showTips(true);
            } else {
                mTradeLotsKeyboardView.showTips(false);

                if (meansCover()) {
                    // A zero or negative value is shown as 0.
                    if(canCoverQty > 0){
                        mTradeLotsKeyboardView.showCanOpenCoverQty(canCoverQty, 'C');
                    }else{
                        mTradeLotsKeyboardView.showCanOpenCoverQty(0L, 'C');
                    }
                } else {
                    getCanOpenQty();
                }
            }
        }

        /**
         * Offsets 'C', 'T', '1' and '2' count as cover; any other value, including the default
         * char 0, counts as opening.
         */
        private boolean meansCover() {
            switch (mOffset) {
                case 'C':
                case 'T':
                case '1':
                case '2':
                    return true;
                default:
                    break;
            }

            return false;
        }

        private void getCanOpenQty() {

            // Uses the hedge preference, not mHedge: 'B' when it is on, 'T' otherwise.
            final char hedgeFlag = EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';

            EsOpenCount openQty;
            String strBuyPrice = "0";
            String strSellPrice = "0";

            if (mContract != null) {
                int specialId = mTradePriceKeyboardView.getSpecialPriceId();
                // Special id 1 means a custom price: both sides take the typed price converted
                // with the commodity's price denominator. Any other id derives separate buy and
                // sell prices from a quote snapshot. Without a contract both strings stay "0".
                if (specialId != 1) {
                    QuoteBetData data = new QuoteBetData(mContract);

                    int exceedPriceId = mTradePriceKeyboardView.getExceedPriceId();

                    long commodityPoint = EsSPHelper.getCommodityPoint(mContext, mContract);

                    strBuyPrice = EsCalculateUtil.getPriceBySpecialId(specialId, exceedPriceId,
                            data, commodityPoint, true);
                    strSellPrice = EsCalculateUtil.getPriceBySpecialId(specialId, exceedPriceId,
                            data, commodityPoint, false);
                } else {
                    //自定义价
                    strBuyPrice = EsDataApi.getDoubleStrFromFractionStr(mEtStopLossPrice.getText().toString(),
                            mContract.getCommodity().getPriceDeno());
                    strSellPrice = EsDataApi.getDoubleStrFromFractionStr(mEtStopLossPrice.getText().toString(),
                            mContract.getCommodity().getPriceDeno());
                }
            }

            double buyPrice = 0, sellPrice = 0;

            // If the buy string fails to parse, both prices stay 0; if only the sell string fails,
            // the buy price is kept and the sell price stays 0.
            try {
                buyPrice = Double.parseDouble(strBuyPrice);
                sellPrice = Double.parseDouble(strSellPrice);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Special price id 5 uses order type '1' for this calculation only.
            char orderType = mOrderType;
            if (mTradePriceKeyboardView.getSpecialPriceId() == 5) {
                orderType = '1';
            }

            // The computed buy and sell counts replace what the lots keyboard displays.
            openQty = EsCalculateUtil.getOpenQty(mContract, buyPrice, sellPrice, hedgeFlag, orderType);

            mTradeLotsKeyboardView.refreshCanOpenQty(openQty.getBuyCount(), openQty.getSellCount());
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if(id == R.id.es_strategy_tv_confirm){
                // When the keyboard has no special price set, 1 and -1 are sent, meaning the typed
                // custom price applies.
                int specialId = 1;
                int exceedId = -1;
                if (mTradePriceKeyboardView.didSetSpecialPrice()) {
                    specialId = mTradePriceKeyboardView.getSpecialPriceId();
                    exceedId = mTradePriceKeyboardView.getExceedPriceId();
                }
                // The first text is the trigger price and the second is the amount, both exactly
                // as shown in the fields.
                listener.clickConfirm(specialId, exceedId, mEtStopLossPrice.getText().toString(), mEtStopLossDelegatePrice.getText().toString());
            }else if(id == R.id.es_strategy_tv_cancel){
                listener.clickCancel();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is handled; moves and ups pass through unchanged.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int viewId = v.getId();
                    // Opens the shared panel on the lots keyboard, hides the price keyboard and
                    // refreshes the open or cover quantity before the keyboard shows.
                    if (viewId == R.id.es_strategy_et_loss_delegate_price) {
                        mLlTradePriceKeyboard.setVisibility(View.VISIBLE);
                        if (mTradePriceKeyboardView.getVisibility() == View.VISIBLE) {
                            mTradePriceKeyboardView.setVisibility(View.GONE);
                        }
                        showOpenCoverQty();
                        mTradeLotsKeyboardView.setVisibility(View.VISIBLE);
                        mTradeLotsKeyboardView.removeShadow();
                    } else if (viewId == R.id.es_strategy_et_stop_loss_price) {
                        mLlTradePriceKeyboard.setVisibility(View.VISIBLE);
                        if (mTradeLotsKeyboardView.getVisibility() == View.VISIBLE) {
                            mTradeLotsKeyboardView.setVisibility(View.GONE);
                        }
                        if (mContract != null) {
                            // The decimal point is allowed only when the price denominator is 1 or
                            // less.
                            mTradePriceKeyboardView.enableDecimalPoint(
                                    mContract.getCommodity().getPriceDeno() <= 1);
                        }
                        mTradePriceKeyboardView.setVisibility(View.VISIBLE);
                        mTradePriceKeyboardView.removeShadow();
                    }
                    else {
                        // Raw coordinates are screen-based, matching the getLocationOnScreen
                        // check.
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        if (!isTouchPointInView(mLlTradePriceKeyboard, x, y)) {
                            mLlTradePriceKeyboard.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }

            // Returning false lets the edit field go on to handle the touch itself.
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
            // Runs before any child sees the touch, so a press outside the visible panel hides it,
            // and the event is still delivered normally below.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    if (!isTouchPointInView(mLlTradePriceKeyboard, x, y) &&
                            mLlTradePriceKeyboard.getVisibility() == View.VISIBLE) {
                        mLlTradePriceKeyboard.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }

        /**
         * Compares a screen point with the view's on-screen bounds, including the edges. For
         * example, a view at left 0 with width 1080 counts x = 1080 as inside. A null view never
         * contains the point.
         */
        private boolean isTouchPointInView(View view, int x, int y) {
            if (view == null) {
                return false;
            }

            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();

            return y >= top && y <= bottom && x >= left && x <= right;
        }
    }

    /**
     * Receives the dialog's button taps; it must be set before either button is tapped, because
     * onClick calls it without a null check.
     */
    public interface onClickBtn{
        void clickCancel();
        /**
         * specialId and exceedId come from the price keyboard, or 1 and -1 when no special price
         * is set; custPrice and amount are the raw field texts.
         */
        void clickConfirm(int specialId, int exceedId, String custPrice, String amount);
    }

}
