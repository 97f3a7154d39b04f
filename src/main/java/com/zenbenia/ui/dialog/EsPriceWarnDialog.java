/*
 * Wraps a private Dialog subclass in which the user sets price-warning thresholds for one
 * contract: a ceiling price, a floor price, an upward percent change and a downward percent
 * change. The outer builder forwards its setters to that dialog. The dialog must receive a
 * contract before its first show, because onCreate reads the contract name. Touching a field
 * refreshes the quote, seeds the field with the last price or the percent change, and opens the
 * custom price keyboard at the bottom of the window; the keyboard reads that seed back through its
 * listener. Confirm hands the contract, last price, range and the four field texts to the caller's
 * listener.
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
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboardView;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsIconTextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class EsPriceWarnDialog {

    private final Context context;

    public PriceWarnDialog mDialog = null;

    /**
     * Receives the dialog's result. clickConfirm gets the field texts exactly as they stand, which
     * may be empty after a clear icon was touched. clickCancel is followed by dismissal of the
     * dialog.
     */
    public interface EsDialogClickListener {
        void clickConfirm(Contract contract, double lastPrice, String rangeStr,
                          String highest, String lowest, String increaseUp,
                          String increaseDown);

        void clickCancel();
    }

    public static EsPriceWarnDialog build(Context context) {
        return new EsPriceWarnDialog(context);
    }

    /**
     * Builds the inner dialog at once, but its views are not inflated until the first show, when
     * Dialog runs onCreate.
     */
    public EsPriceWarnDialog(Context context) {
        this.context = context;
        mDialog = new PriceWarnDialog(context);
    }


    /**
     * Setters return this so calls can be chained before show(). The listener must be set before
     * confirm or cancel is touched, because onTouch calls it directly.
     */
    public EsPriceWarnDialog setBtnClick(EsDialogClickListener listener) {
        if (mDialog != null) {
            mDialog.setBtnClickListener(listener);
        }
        return this;
    }

    /**
     * The inner dialog ignores a null contract, so an earlier contract stays in place.
     */
    public EsPriceWarnDialog setContract(Contract contract) {
        if (mDialog != null) {
            mDialog.setContract(contract);
        }
        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public EsPriceWarnDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(onDismissListener);
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Holds the form views, the current contract and the quote values that the keyboard and the
     * confirm callback read. The buttons, fields, clear icons and dialog body all report to
     * onTouch, which acts on ACTION_DOWN only.
     */
    private class PriceWarnDialog extends Dialog implements View.OnTouchListener {

        private final Context mContext;

        // PriceWarn UI
        private EsCustomRelativeLayout mCrlContractName;
        private TextView mTvContractName;
        private EsCustomRelativeLayout mCrlPriceHighest;
        private EditText mEtPriceHighest;
        private EsCustomRelativeLayout mCrlPriceLowest;
        private EditText mEtPriceLowest;
        private EsCustomRelativeLayout mCrlIncreaseUp;
        private EditText mEtIncreaseUp;
        private EsCustomRelativeLayout mCrlIncreaseDown;
        private EditText mEtIncreaseDown;
        private TextView mTvCancel;
        private TextView mTvConfirm;
        private TextView mTvTitle;
        private LinearLayout mLinearDialog;
        private RelativeLayout mLinearKeyboard;
        private EsTradePriceKeyboardView mPriceView;

        private EsDialogClickListener listener;
        private Contract mContract;
        private EsIconTextView mClearHighest;
        private EsIconTextView mClearLowest;
        private EsIconTextView mClearUp;
        private EsIconTextView mClearDown;

        /**
         * Numeric last price from the most recent refreshQuote. It stays 0 until a field has been
         * touched with a contract set, so confirming earlier passes 0.
         */
        private double mLastPrice = 0.0f;
        /**
         * String the keyboard parses in onGetLastPrice: the price text for price fields, or
         * mRangeStr for change fields.
         */
        private String mReturnPrice = "";
        /**
         * Percent change against the previous settlement, as plain number text, e.g. "1.5" for
         * 1.50%.
         */
        private String mRangeStr = "0";
        /**
         * Last-price display text from the quote, used to seed the ceiling and floor fields.
         */
        private String mPrice = "0";

        private PriceWarnDialog(@NonNull Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater
                    .inflate(R.layout.es_base_price_warn_dialog, null);
            setContentView(layout);
            // bindView must run first because every later step uses the views it looks up;
            // bindViewVisible also needs mContract to be non-null.
            bindView();
            bindViewVisible();
            bindOnClick();
            bindOnFocus();
            initDialogLayoutParams();
        }

        private void bindOnFocus() {
            // Each edit field's focus changes go to its surrounding custom layout, which therefore
            // acts as an OnFocusChangeListener.
            mEtPriceHighest.setOnFocusChangeListener(mCrlPriceHighest);
            mEtPriceLowest.setOnFocusChangeListener(mCrlPriceLowest);
            mEtIncreaseUp.setOnFocusChangeListener(mCrlIncreaseUp);
            mEtIncreaseDown.setOnFocusChangeListener(mCrlIncreaseDown);
            // TYPE_NULL stops the system soft keyboard from opening, so values are entered only
            // through mPriceView.
            mEtPriceHighest.setInputType(InputType.TYPE_NULL);
            mEtPriceLowest.setInputType(InputType.TYPE_NULL);
            mEtIncreaseUp.setInputType(InputType.TYPE_NULL);
            mEtIncreaseDown.setInputType(InputType.TYPE_NULL);
        }

        @SuppressLint("ClickableViewAccessibility")
        private void bindOnClick() {
            mTvConfirm.setOnTouchListener(this);
            mTvCancel.setOnTouchListener(this);
            mEtPriceHighest.setOnTouchListener(this);
            mEtPriceLowest.setOnTouchListener(this);
            mEtIncreaseUp.setOnTouchListener(this);
            mEtIncreaseDown.setOnTouchListener(this);
            mLinearDialog.setOnTouchListener(this);
            mClearHighest.setOnTouchListener(this);
            mClearLowest.setOnTouchListener(this);
            mClearUp.setOnTouchListener(this);
            mClearDown.setOnTouchListener(this);

            // 隐藏其他元素
            mPriceView.enablePriceWarn(true);
            mPriceView.setShowFAKFOK(false);
            mPriceView.enableGTC(false);
            mPriceView.setSimpleVer();

            // The keyboard's done action hides it and moves the window back to the centre.
            mPriceView.setDoneListener(new EsTradePriceKeyboardView.TradePriceKeyboardDismissListener() {
                @Override
                public void onDoneClick() {
                    refreshLayoutParams(View.GONE);
                    mLinearKeyboard.setVisibility(View.GONE);
                    mPriceView.setVisibility(View.GONE);

                }

            });

            // The keyboard asks this listener for the contract and for the value it should start
            // from.
            mPriceView.setListener(new EsTradePriceKeyboardView.TradePriceKeyboardListener() {

                @Override
                public Contract onGetContract(EsTradePriceKeyboardView esTradePriceKeyboardView) {
                    return mContract;
                }

                @Override
                public double onGetLastPrice(EsTradePriceKeyboardView esTradePriceKeyboardView) {
                    // Without a contract the keyboard starts from 0.
                    if (mContract == null) {
                        return 0;
                    }

                    int pricePrecise = mContract.getCommodity().getPriceDeno();
                    double price = 0.0f;

                    // Fraction notation is used only when the divisor from getPriceDeno exceeds 1
                    // and the text starts with a digit and has no decimal point. Any other text,
                    // including a negative range such as "-1.5", is parsed as a plain double.
                    if (pricePrecise > 1 && mReturnPrice != null
                            && mReturnPrice.length() > 0 && Character.isDigit(mReturnPrice.charAt(0))
                            && !mReturnPrice.contains(".")) {

                        String strRealPrice = mReturnPrice;
                        String strIntegerPrice = "0";

                        // Everything after the first "/" is dropped, so "12+3/8" becomes "12+3".
                        if (mReturnPrice.contains("/")) {
                            strRealPrice = mReturnPrice.split("/")[0];
                        }

                        // "12+3" splits into the whole part 12 and the numerator 3. Without a "+",
                        // the whole part stays "0", so "5/8" yields only the numerator 5.
                        if (strRealPrice != null && strRealPrice.contains("+")) {

                            String[] strArray2 = strRealPrice.split("\\+");
                            strIntegerPrice = strArray2[0];
                            strRealPrice = strArray2[1];
                        }

                        // If either part fails to parse, price stays 0.
                        try {
                            double dIntegerPrice = Double.parseDouble(strIntegerPrice);
                            double dRealPrice = Double.parseDouble(strRealPrice);
                            // With a divisor of 8, "12+3/8" gives 12 + 3/8 = 12.375 and "5/8"
                            // gives 0.625.
                            price = dIntegerPrice + dRealPrice / pricePrecise;
                        } catch (NumberFormatException e) {

                        } catch (NullPointerException e) {

                        }
                    } else {
                        try {
                            // For example, "3512.5" gives 3512.5; empty or non-numeric text leaves
                            // 0.
                            price = Double.parseDouble(mReturnPrice);
                        } catch (NumberFormatException e) {

                        } catch (NullPointerException e) {

                        }
                    }

                    return price;
                }

                @Override
                public void onChangeValidType(EsTradePriceKeyboardView esPriceKeyboardView, final char validType) {

                }

                @Override
                public void customOnPriceKeyDown(EsTradePriceKeyboardView esPriceKeyboardView, int viewId, boolean didSetSpecialPrice) {

                }
            });
        }

        private void bindView() {
            mCrlContractName = findViewById(R.id.es_price_warn_contract_name);
            mTvContractName = findViewById(R.id.es_price_warn_et_contract_name);
            mCrlPriceHighest = findViewById(R.id.es_price_warn_price_ceiling);
            mEtPriceHighest = findViewById(R.id.es_price_warn_et_price_ceiling);
            mCrlPriceLowest = findViewById(R.id.es_price_warn_price_lower);
            mEtPriceLowest = findViewById(R.id.es_price_warn_et_price_lower);
            mCrlIncreaseUp = findViewById(R.id.es_price_warn_price_increase_up);
            mEtIncreaseUp = findViewById(R.id.es_price_warn_et_increase_up);
            mCrlIncreaseDown = findViewById(R.id.es_price_warn_price_increase_down);
            mEtIncreaseDown = findViewById(R.id.es_price_warn_et_increase_down);
            mClearHighest = findViewById(R.id.es_dialog_price_warn_edit_price_highest_cancel_tv);
            mClearLowest = findViewById(R.id.es_dialog_price_warn_edit_price_lower_cancel_tv);
            mClearUp = findViewById(R.id.es_dialog_price_warn_edit_price_up_cancel_tv);
            mClearDown = findViewById(R.id.es_dialog_price_warn_edit_price_down_cancel_tv);
            mTvCancel = findViewById(R.id.es_base_custom_dialog_cancel);
            mTvConfirm = findViewById(R.id.ed_base_custom_dialog_confirm);
            mTvTitle = findViewById(R.id.es_base_custom_dialog_title);
            mLinearDialog = findViewById(R.id.es_custom_price_warn_dialog);
            mLinearKeyboard = findViewById(R.id.es_base_custom_dialog_setting_price_keyboard_Ll);
            mPriceView = findViewById(R.id.es_base_custom_dialog_setting_price_keyboard);
        }

        private void bindViewVisible() {
            mTvTitle.setText(mContext.getString(R.string.es_price_warn_dialog_title));
            mCrlContractName.setTitle(mContext.getString(R.string.es_price_warn_dialog_contract_name));
            mCrlPriceHighest.setTitle(mContext.getString(R.string.es_price_warn_dialog_price_highest));
            mCrlPriceLowest.setTitle(mContext.getString(R.string.es_price_warn_dialog_price_lowesrt));
            mCrlIncreaseUp.setTitle(mContext.getString(R.string.es_price_warn_dialog_increase_up));
            mCrlIncreaseDown.setTitle(mContext.getString(R.string.es_price_warn_dialog_increase_down));
            // A contract must already have been set through setContract when the dialog is first
            // shown.
            mTvContractName.setText(mContract.getContractName());
            // The keyboard area starts hidden and appears only when a field is touched.
            mLinearKeyboard.setVisibility(View.GONE);
        }

        private void initDialogLayoutParams() {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager m = dialogWindow.getWindowManager();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值


                // The boolean theme setting chooses between light dimming (0.2) and heavier
                // dimming (0.6) of what lies behind the dialog.
                if (EsSPHelper.getTheme(mContext)) {
                    p.dimAmount = 0.2f;
                } else {
                    p.dimAmount = 0.6f;
                }


                Display d = m.getDefaultDisplay();
                Point point = new Point();
                d.getSize(point);
                // The window is centred at full width and content height; refreshLayoutParams
                // later switches gravity between centre and bottom.
                p.gravity = Gravity.CENTER;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(p);
                // A transparent window background means only the layout's own background shows.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Touches outside the dialog do not dismiss it, so it closes only through cancel
                // or dismiss().
                setCanceledOnTouchOutside(false);
            }

        }

        public void setBtnClickListener(EsDialogClickListener listener) {
            this.listener = listener;
        }

        public void setContract(Contract contract) {
            if (contract != null) {
                this.mContract = contract;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.ed_base_custom_dialog_confirm) {
                    // Confirm passes the texts unchanged and keeps the dialog open, hiding only
                    // the keyboard; closing is left to the caller.
                    listener.clickConfirm(mContract, mLastPrice, mRangeStr,
                            mEtPriceHighest.getText().toString(),
                            mEtPriceLowest.getText().toString(),
                            mEtIncreaseUp.getText().toString(),
                            mEtIncreaseDown.getText().toString()
                            );
                    mLinearKeyboard.setVisibility(View.GONE);
                    mPriceView.setVisibility(View.GONE);
                } else if (v.getId() == R.id.es_base_custom_dialog_cancel) {
                    listener.clickCancel();
                    // Cancel notifies the listener first and then dismisses.
                    dismiss();
                } else if (v.getId() == mEtPriceHighest.getId()) {

                    // Each field touch re-reads the quote before seeding. Type 1 seeds a price and
                    // type 2 seeds a percent change.
                    refreshQuote();
                    showPriceKeyboard(mEtPriceHighest, 1);

                } else if (v.getId() == mEtPriceLowest.getId()) {

                    refreshQuote();
                    showPriceKeyboard(mEtPriceLowest, 1);

                } else if (v.getId() == mEtIncreaseUp.getId()) {

                    refreshQuote();
                    showPriceKeyboard(mEtIncreaseUp, 2);

                } else if (v.getId() == mEtIncreaseDown.getId()) {

                    refreshQuote();
                    showPriceKeyboard(mEtIncreaseDown, 2);

                } else if (v.getId() == mClearHighest.getId()) {
                    // Clear icons only empty their own field; the keyboard keeps its current
                    // state.
                    mEtPriceHighest.setText("");

                } else if (v.getId() == mClearLowest.getId()) {
                    mEtPriceLowest.setText("");

                } else if (v.getId() == mClearUp.getId()) {
                    mEtIncreaseUp.setText("");

                } else if (v.getId() == mClearDown.getId()) {
                    mEtIncreaseDown.setText("");

                } else {
                    // Any other touched view, such as the dialog body, hides the keyboard and
                    // recentres the window.
                    refreshLayoutParams(View.GONE);
                    mLinearKeyboard.setVisibility(View.GONE);
                    mPriceView.setVisibility(View.GONE);
                }
            }

            // Returning false lets the touched view also handle the event, so an edit field can
            // still take focus and fire its layout's focus listener.
            return false;
        }

        private void showPriceKeyboard(TextView editText, int type) {

            // The keyboard writes into the given field. The field's current text is replaced by
            // the seed, so earlier input is overwritten each time the field is touched.
            mPriceView.setEdit(editText);
            // 类型  1-返回价格  2- 返回涨跌幅
            if (type == 1) {
                mPriceView.setReturnRange(false);
                // mReturnPrice holds the seed that onGetLastPrice later parses for the keyboard.
                mReturnPrice = mPrice;
            } else {
                mPriceView.setReturnRange(true);
                mReturnPrice = mRangeStr;
            }
            editText.setText(mReturnPrice);
            mPriceView.setReInput(true);


            // While the keyboard is visible, the window sits at the bottom.
            refreshLayoutParams(View.VISIBLE);
            mLinearKeyboard.setVisibility(View.VISIBLE);
            mPriceView.setVisibility(View.VISIBLE);
        }

        /**
         * Recomputes the last price, its display text and the percent change against the previous
         * settlement, on which the warning's range is measured; without a settlement the range is
         * "0". Does nothing without a contract, so earlier values stay.
         */
        private void refreshQuote() {
            if (mContract == null) {
                return;
            }
            // Quote values are read afresh on every call, from a new QuoteBetData for the current
            // contract.
            QuoteBetData quoteBetData = new QuoteBetData(mContract);
            mLastPrice = quoteBetData.getLastPrice();
            mPrice = quoteBetData.getLastPriceString();
            mReturnPrice = mPrice;
            double preSettlePrice =
                    quoteBetData.getPreSettlePrice();
            double preClosingPrice =
                    quoteBetData.getPreClosingPrice();
            double increase = 0.0f;
            // The change is computed only when the last price is positive and some previous
            // reference price exists, or when the contract allows prices below zero; otherwise it
            // stays 0. Both branches measure it against the settlement price.
            if (mLastPrice > 0f && (preSettlePrice > 0f || preClosingPrice > 0f)) {
                increase = mLastPrice - preSettlePrice;
            } else if (mContract.isPriceBelowZero()) {
                increase = mLastPrice - preSettlePrice;
            }
            // Returning here avoids dividing by zero below.
            if (preSettlePrice == 0) {
                mRangeStr = "0";
                return;
            }
            try {
                // Dividing by the absolute settlement keeps the sign of the move when settlement
                // prices are negative. Example: last 812 and settlement 800 give 12*100/800 = 1.5,
                // formatted as "1.50%". NumberFormat parses up to the percent sign, so mRangeStr
                // becomes "1.5", and "2.00%" becomes "2". Formatting and parsing both use the
                // default locale, so their decimal separators match.
                mRangeStr = NumberFormat.getInstance().parse(String.format(Locale.getDefault(), "%.2f%%",
                        increase * 100 / Math.abs(preSettlePrice))).toString();
            } catch (ParseException e) {
                mRangeStr = "0";
                e.printStackTrace();
            }
        }

        /**
         * View.GONE recentres the window; any other value, such as View.VISIBLE, pins it to the
         * bottom. Height stays wrap-content in both cases.
         */
        private void refreshLayoutParams(int visible) {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
                if (visible == View.GONE) {
                    p.gravity = Gravity.CENTER;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(p);
                } else {
                    p.gravity = Gravity.BOTTOM;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(p);
                }

            }
        }
    }

}
