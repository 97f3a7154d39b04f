/*
 * Implements an on-screen price keypad for order entry that writes into a bound TextView and keeps
 * its own price state in mPrice and mSpecialPriceId. Key clicks arrive in onClick, which routes
 * digits and the point to onTextChange, the special price keys to onClickSpecialPrice, the exceed
 * key to onClickExceedPrice and the +/- keys to onUpDownClick, then reports the key to the
 * listener and refreshes key states. The listener supplies the contract and last price, which
 * decide fraction display, tick size, negative-price clamping and which FOK/FAK/GTC options
 * appear. initPrice, the text watcher from setEdit and onVisibilityChanged resync the state from
 * the edit text, so the edit text and listener should be set before the keyboard is shown.
 */
package com.zenbenia.ui.trade.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.util.EsFOKFAKHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsIconTextView;

import java.math.BigDecimal;

import skin.support.widget.SkinCompatTextView;

/**
 * Price modes are kept in mSpecialPriceId: 1 for a typed number, 2, 3, 4 and 5 for the latest,
 * queue, counter and market keys, and 6 for an exceed price whose base mode sits in
 * mExceedPriceId.
 */
public class EsTradePriceKeyboardView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "EsTradePriceKeyboardVie";
    private final Context mContext;
    private TradePriceKeyboardDismissListener mDoneListener;
    private TradePriceKeyboardListener mListener;
    /**
     * Offset in price units that the +/- keys have added to a special price in linkage mode. Any
     * key other than a step resets it to 0. Example: tick 0.5 and two presses of + give 1.0.
     */
    private double mExtraPrice = 0;
    /**
     * Signed count of tick presses matching mExtraPrice; in the example above it is 2. Callers
     * read it through getExtraExceedPoint.
     */
    private int mExtraExceedPoint = 0;
    /**
     * Starts true, so until initPrice, setEdit or a key press runs, the content counts as a
     * special price. The watcher from setEdit recomputes it from the first character of the edit
     * text on every change.
     */
    private boolean mDidSetSpecialPrice = true;
    /**
     * Whether the exceed key reacts right now; changeExceed updates it together with the key's
     * look.
     */
    private boolean mExceedAvailable = true;
    /**
     * When false, changeExceed ignores requests to enable the exceed key, so it stays disabled.
     */
    private boolean mExceedClickable = true;
    /**
     * Cleared by enableMarketPrice; while false, a tap on the market key is ignored with no
     * listener callback.
     */
    private boolean mMarketPriceAvailable = true;
    private boolean mContractSupportMarketPrice = false;
    /**
     * While false, the point key is ignored.
     */
    private boolean mDecimalPointAvailable = true;
    /**
     * Only read in onVisibilityChanged, so a change takes effect the next time the keyboard is
     * shown.
     */
    private boolean mGTCAvailable = true;
    /**
     * Recomputed by updateKeyboardUI as false only in market mode (id 5). It also stops the
     * long-press repeat in mHandle.
     */
    private boolean mPlusMinusAvailable = true;
    //Special price the exceed price is based on
    private int mExceedPriceId = 0;
    //true--- the next key input replaces the current price
    private boolean mbReInput = false;
    //true--- price warning is enabled, so negative prices are not clamped
    private boolean mPriceWarn = false;
    /**
     * Read only by init. Constructors run init before this can be set, so a new view starts in
     * portrait until setViewLandscape inflates it again.
     */
    private boolean mIsLand;
    //Valid type of the order
    private char mValidType;
    private SkinCompatTextView mButtonLatest;
    private SkinCompatTextView mButtonQueue;
    private SkinCompatTextView mButtonMarket;
    private SkinCompatTextView mButtonCounter;
    private SkinCompatTextView mButtonExceed;
    private SkinCompatTextView mTvDecimalPlus;
    private SkinCompatTextView mTvDecimalMinus;
    private SkinCompatTextView mButtonPoint;
    private TextView mTextFOK;
    private TextView mTextFAK;
    private TextView mTextGTC;
    private EsIconTextView mCheckFOK;
    private EsIconTextView mCheckFAK;
    private EsIconTextView mCheckGTC;
    /**
     * Current price mode, as listed on the class. It is set to 1 when a digit, the point or a
     * non-linked step produces a typed number.
     */
    private int mSpecialPriceId;
    private TextView mEdit;
    /**
     * When false, onVisibilityChanged hides FOK and FAK whatever the helper would allow.
     */
    private boolean mShowFAKFOK = true;
    //Whether a price range is edited
    private boolean mIsPriceRange = false;
    //Whether an index parameter is edited
    private boolean mIsIndexParme = false;
    /**
     * Set together with mIsIndexParme. It limits input to one decimal digit, steps by 0.1 and
     * keeps a decimal in the display.
     */
    private boolean mIsDecimalIndexParme = false;
    //Whether the +/- keys adjust a special price instead of replacing it
    private boolean mPriceLinkage = false;
    //Integer steps applied by the deno keys
    private int mIntegerCount = 0;
    //Ticks applied by the +/- keys
    private int mDecimalCount = 0;
    /**
     * Step used for price ranges instead of the contract tick.
     */
    private static final String PRICE_MONITOR_STEP_TICK = "0.01";
    //Step for decimal index parameters
    private static final String INDEX_PARAMTER_DECIMAL_STEP_TICK = "0.1";

    //Message id for the repeating long press on the +/- keys
    private static final int LONG_PRESS_KEY_PLUS_MINUS = 0;
    /**
     * Milliseconds between repeated steps while a +/- key is held.
     */
    private static final int LONG_PRESS_DELAY_TIME = 100;
    //Maximum price string length 9
    private static final int MAX_PRICE_STRING_LENGTH = 9;
    /**
     * Either a numeric string or the label of a special price. For fraction contracts the numeric
     * form is stored as a decimal while the edit text shows the fraction notation. Stays null
     * until initPrice runs.
     */
    private String mPrice;
    private LinearLayout mDenoLayout;
    private LinearLayout mTradeOptionsLayout;
    /**
     * Remembered so setViewLandscape can apply the thin separator again after it inflates a new
     * layout.
     */
    private boolean mRemoveShadow;
    /**
     * Drives the repeat while a +/- key is held and +/- is available: every pass applies one step,
     * tells the listener and reposts itself after 100 ms. ACTION_UP or ACTION_CANCEL on the same
     * key, or the keyboard being hidden, stops it by clearing every message of this handler.
     */
    private final Handler mHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.arg1 carries the id of the held key, so each pass takes the same path as a tap
            // on that key.
            if (msg.what == LONG_PRESS_KEY_PLUS_MINUS && mPlusMinusAvailable) {
                onUpDownClick(msg.arg1);

                if (mListener != null) {
                    mListener.customOnPriceKeyDown(EsTradePriceKeyboardView.this, msg.arg1,
                            mDidSetSpecialPrice);
                }

                // The looper recycles the incoming message once this callback returns, so a copy
                // is posted instead of the original.
                mHandle.sendMessageDelayed(Message.obtain(msg), LONG_PRESS_DELAY_TIME);
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Layout constructors: mEdit stays null and mValidType keeps its default, so no option box is
     * pre-checked until setEdit and setValidType are called.
     */
    public EsTradePriceKeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EsTradePriceKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * mValidType and mEdit are set before init so init can pre-check the matching box. This
     * constructor does not attach a text watcher or read the price; initPrice runs later when the
     * view becomes visible.
     */
    public EsTradePriceKeyboardView(Context context, TextView edit, char validType) {
        super(context);
        mValidType = validType;
        mContext = context;
        mEdit = edit;
        init();
    }

    /**
     * Whether a special price has been set
     *
     * @return true - a special price such as the latest price is set
     * false - a numeric price is entered
     */

    public boolean didSetSpecialPrice() {
        return mDidSetSpecialPrice;
    }

    /**
     * Selects a price mode by id and replays the matching key click, so the edit text, counters
     * and listener callbacks follow the same path as a tap. Ids 16, 17 and 18 select exceed prices
     * based on 2, 3 and 4. Any other id is only stored.
     */
    public void setSpecialPriceId(int Id) {
        mSpecialPriceId = Id;

        if (mSpecialPriceId == 5) {

            if (mListener != null) {
                Contract contract = mListener.onGetContract(this);
                if (contract != null) {
                    boolean isForeignContract = EsDataApi
                            .isForeignContract(contract.getCommodity());

                    // Falls back to the counter price when the contract has no market price and is
                    // either foreign or has the per-contract market setting on. Example: a foreign
                    // contract without market price asked for id 5 ends with id 4 and the counter
                    // key clicked.
                    if (!EsDataApi
                            .isMarketPriceAvailable(contract) && (isForeignContract ||
                            EsSPHelper.getMarketPriceSetting(mContext,
                                    contract.getContractNo()))) {

                        mSpecialPriceId = 4;
                        onClick(mButtonCounter);
                        return;
                    }
                }
            }

            onClick(mButtonMarket);
        } else if (mSpecialPriceId == 16) {
            // Both ids are set first because onClickExceedPrice returns early unless
            // mSpecialPriceId is 6.
            mExceedPriceId = 2;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        } else if (mSpecialPriceId == 17) {
            mExceedPriceId = 3;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        } else if (mSpecialPriceId == 18) {
            mExceedPriceId = 4;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        } else if (mSpecialPriceId == 2) {
            onClick(mButtonLatest);
        } else if (mSpecialPriceId == 3) {
            onClick(mButtonQueue);
        } else if (mSpecialPriceId == 4) {
            onClick(mButtonCounter);
        }
    }

    public int getSpecialPriceId() {
        return mSpecialPriceId;
    }

    public int getExceedPriceId() {
        return mExceedPriceId;
    }

    /**
     * Compares the text exactly with the four key labels and the three exceed labels. Text that
     * matches none of them changes nothing.
     */
    public void setSpecialPrice(String specialPrice) {
        if (specialPrice.equals(mButtonLatest.getText().toString())) {
            onClick(mButtonLatest);
        } else if (specialPrice.equals(mButtonQueue.getText().toString())) {
            onClick(mButtonQueue);
        } else if (specialPrice.equals(mButtonMarket.getText().toString())) {
            onClick(mButtonMarket);
        } else if (specialPrice.equals(mButtonCounter.getText().toString())) {
            onClick(mButtonCounter);
        } else if (specialPrice.equals(mContext.getString(R.string.es_price_keyboard_latest_exceed))) {
            mExceedPriceId = 2;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        } else if (specialPrice.equals(mContext.getString(R.string.es_price_keyboard_queue_exceed))) {
            mExceedPriceId = 3;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        } else if (specialPrice.equals(mContext.getString(R.string.es_price_keyboard_counter_exceed))) {
            mExceedPriceId = 4;
            mSpecialPriceId = 6;
            onClickExceedPrice();
        }
    }

    public void setDidSetSpecialPrice(boolean mDidSetSpecialPrice) {
        this.mDidSetSpecialPrice = mDidSetSpecialPrice;
    }

    /**
     * Inflates the layout for the current orientation and binds the keys into an array sized for
     * it: 20 keys in portrait and 17 in landscape, where slot 16 is the single minus key.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        int resource;
        if (mIsLand) {
            LayoutInflater.from(mContext)
                    .inflate(R.layout.es_view_popup_window_trade_price_input_land, this);
            resource = 17;
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.es_view_popup_window_trade_price_input,
                    this);
            resource = 20;
        }

        SkinCompatTextView[] skinCompatTextView = new SkinCompatTextView[resource];
        skinCompatTextView[0] = findViewById(R.id.button_trade_keyboard_key1);
        skinCompatTextView[1] = findViewById(R.id.button_trade_keyboard_key2);
        skinCompatTextView[2] = findViewById(R.id.button_trade_keyboard_key3);
        skinCompatTextView[3] = findViewById(R.id.button_trade_keyboard_key4);
        skinCompatTextView[4] = findViewById(R.id.button_trade_keyboard_key5);
        skinCompatTextView[5] = findViewById(R.id.button_trade_keyboard_key6);
        skinCompatTextView[6] = findViewById(R.id.button_trade_keyboard_key7);
        skinCompatTextView[7] = findViewById(R.id.button_trade_keyboard_key8);
        skinCompatTextView[8] = findViewById(R.id.button_trade_keyboard_key9);
        skinCompatTextView[9] = findViewById(R.id.button_trade_keyboard_key0);
        skinCompatTextView[10] = mButtonPoint = findViewById(R.id.button_trade_keyboard_keyPoint);
        skinCompatTextView[11] = mButtonLatest = findViewById(R.id.button_trade_keyboard_keyLatest);
        skinCompatTextView[12] = mButtonQueue = findViewById(R.id.button_trade_keyboard_keyQueue);
        skinCompatTextView[13] = mButtonMarket = findViewById(R.id.button_trade_keyboard_keyMarket);
        skinCompatTextView[14] = mButtonCounter = findViewById(R.id.button_trade_keyboard_keyCounter);
        skinCompatTextView[15] = mButtonExceed = findViewById(R.id.button_trade_keyboard_keyExceed);
        // Only the portrait layout has the +/- and deno keys that repeat while held, and the
        // FOK/FAK/GTC options. In landscape those fields stay unbound.
        if (!mIsLand) {
            skinCompatTextView[16] = mTvDecimalPlus
                    = findViewById(R.id.button_trade_keyboard_keyPlus);
            skinCompatTextView[17] = mTvDecimalMinus
                    = findViewById(R.id.button_trade_keyboard_keyMinus);
            skinCompatTextView[18] = findViewById(R.id.button_trade_keyboard_keyPlus_deno);
            skinCompatTextView[19] = findViewById(R.id.button_trade_keyboard_keyMinus_deno);

            for (int i = 16; i < resource; i++) {
                final TextView textView = skinCompatTextView[i];
                // Starts the repeat by posting the first message at once. Returning false means
                // the view still delivers its normal click on release, which applies one more step
                // through onClick.
                textView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mHandle != null) {
                            Message msg = mHandle.obtainMessage(LONG_PRESS_KEY_PLUS_MINUS);
                            msg.arg1 = v.getId();
                            mHandle.sendMessage(msg);
                        }
                        return false;
                    }
                });

                // Stops the repeat when the finger lifts or the gesture is cancelled; passing null
                // drops every pending message of the handler. Returning false keeps the view's own
                // click and long-click handling working.
                textView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent
                                .ACTION_UP || (event.getAction() & MotionEvent.ACTION_MASK)
                                == MotionEvent.ACTION_CANCEL) {
                            if (mHandle != null) {
                                mHandle.removeCallbacksAndMessages(null);
                            }
                        }
                        return false;
                    }
                });
            }

            mDenoLayout = findViewById(R.id.es_base_trade_keyboard_deno);
            mTradeOptionsLayout = findViewById(R.id.ll_trade_keyboard_tradeOptions);
            mCheckFOK = findViewById(R.id.check_trade_keyboard_FOK);
            mCheckFAK = findViewById(R.id.check_trade_keyboard_FAK);
            mCheckGTC = findViewById(R.id.check_trade_keyboard_gtc);
            // Pre-checks the box for the valid type given to the constructor. Other values, such
            // as the default char, leave all three unchecked.
            if (mValidType == '1') {
                mCheckFOK.setText(mContext.getString(R.string.es_icon_keyboard_check));
            } else if (mValidType == '2') {
                mCheckFAK.setText(mContext.getString(R.string.es_icon_keyboard_check));
            } else if (mValidType == '5') {
                mCheckGTC.setText(mContext.getString(R.string.es_icon_keyboard_check));
            }
            mTextFOK = findViewById(R.id.textView_trade_keyboard_FOK);
            mTextFAK = findViewById(R.id.textView_trade_keyboard_FAK);
            mTextGTC = findViewById(R.id.textView_trade_keyboard_gtc);
            // The icon and the label of each option call OnCheck with the same code, so tapping
            // either one toggles that option.
            mCheckFOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '1');
                }
            });
            mTextFOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '1');
                }
            });
            mCheckFAK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '2');
                }
            });
            mTextFAK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '2');
                }
            });
            mCheckGTC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '5');
                }
            });
            mTextGTC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnCheck(mContext, '5');
                }
            });
        } else {
            skinCompatTextView[16] = findViewById(R.id.ImageView_trade_keyboard_keyMinus);
        }
        // All keys share onClick, which routes on the view id.
        for (int i = 0; i < resource; i++) {
            skinCompatTextView[i].setOnClickListener(this);
            skinCompatTextView[i].setGravity(Gravity.CENTER);
        }

        EsIconTextView imgBack = findViewById(R.id.ImageView_trade_keyboard_keyBack);
        imgBack.setOnClickListener(this);
        // Clears the whole price to "0". Because false is returned, the click that follows on
        // release also runs onClickBack, and whichever branch it takes the price stays "0".
        imgBack.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongPressBack();
                return false;
            }
        });

        EsIconTextView imgFinish = findViewById(R.id.ImageView_trade_keyboard_keyDone);
        // Done only forwards to the dismiss listener; it does not touch the price.
        imgFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDoneListener != null) {
                    mDoneListener.onDoneClick();
                }
            }
        });
    }

    /**
     * Simple price input edit
     */

    public static EsTradePriceKeyboardView EsTradePriceKeyboardViewSimple(Context context, TextView edit) {
        // Passing '2' pre-checks the FAK box before setSimpleVer hides all three options. The view
        // is built in portrait, so those option views are bound.
        EsTradePriceKeyboardView esTradePriceKeyboardView = new EsTradePriceKeyboardView(context, edit, '2');
        esTradePriceKeyboardView.setSimpleVer();
        return esTradePriceKeyboardView;
    }

    /**
     * Turns the keyboard into a plain number pad: special prices, market and order options are
     * hidden, and the mode is set to a typed number (id 1).
     */
    public void setSimpleVer() {
        LinearLayout ll_price = findViewById(R.id.ll_trade_keyboard_specialPrices);
        ll_price.setVisibility(View.GONE);
        mButtonMarket.setVisibility(View.GONE);

        mCheckFAK.setVisibility(INVISIBLE);
        mCheckFOK.setVisibility(INVISIBLE);
        mCheckGTC.setVisibility(INVISIBLE);
        mTextFAK.setVisibility(INVISIBLE);
        mTextFOK.setVisibility(INVISIBLE);
        mTextGTC.setVisibility(INVISIBLE);

        setDidSetSpecialPrice(false);
        mSpecialPriceId = 1;

        updateKeyboardUI();
    }

    /**
     * initPrice reads the current text before the watcher is attached. Each call adds a new
     * watcher. The watcher also sees text this view writes, so a special price label makes hasNum
     * false and sets mDidSetSpecialPrice to true.
     */
    public void setEdit(TextView edit) {
        mEdit = edit;

        initPrice();

        if (mEdit != null) {
            mEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mDidSetSpecialPrice = !hasNum(s.toString());
                }
            });
        }
    }

    public void setValidType(char validType) {
        OnCheck(mContext, validType);
    }

    /**
     * Each option works as a toggle within a group of three. Checking one unchecks the other two
     * and stores its code. Tapping the one that is already checked unchecks it and stores '4'.
     * Comparison is by icon text, so the boxes must show either the check or the uncheck glyph.
     */
    private void OnCheck(Context context, char validType) {
        if (validType == '1') {
            if (mCheckFOK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_uncheck))) {
                mCheckFOK.setText(context.getString(R.string.es_icon_keyboard_check));
                if (mCheckFAK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckFAK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                if (mCheckGTC.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckGTC.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                mValidType = '1';
            } else {
                mCheckFOK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                mValidType = '4';
            }
        } else if (validType == '2') {
            if (mCheckFAK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_uncheck))) {
                mCheckFAK.setText(context.getString(R.string.es_icon_keyboard_check));
                if (mCheckFOK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckFOK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                if (mCheckGTC.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckGTC.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                mValidType = '2';
            } else {
                mCheckFAK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                mValidType = '4';
            }
        } else if (validType == '5') {
            if (mCheckGTC.getText().toString().equals(context.getString(R.string.es_icon_keyboard_uncheck))) {
                mCheckGTC.setText(context.getString(R.string.es_icon_keyboard_check));
                if (mCheckFOK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckFOK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                if (mCheckFAK.getText().toString().equals(context.getString(R.string.es_icon_keyboard_check))) {
                    mCheckFAK.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                }
                mValidType = '5';
            } else {
                mCheckGTC.setText(context.getString(R.string.es_icon_keyboard_uncheck));
                mValidType = '4';
            }
        }

        // The listener hears every call, including unchecking.
        if (mListener != null) {
            mListener.onChangeValidType(this, mValidType);
        }
    }

    public void setListener(TradePriceKeyboardListener listener) {
        mListener = listener;
    }

    public void setShowFAKFOK(boolean showFAKFOK) {
        mShowFAKFOK = showFAKFOK;
    }

    public void setDoneListener(TradePriceKeyboardDismissListener listener) {
        mDoneListener = listener;
    }

    /**
     * Handles a click on a keyboard key
     *
     * @param view the clicked key
     */
    @Override
    public void onClick(View view) {
        // specialPrice is what the listener is told: true for the special price and exceed keys,
        // false for digits, the point and back, and for +/- it depends on linkage.
        boolean specialPrice = true;
        if (view.getId() == R.id.button_trade_keyboard_keyPlus
         || view.getId() == R.id.button_trade_keyboard_keyMinus
         || view.getId() == R.id.button_trade_keyboard_keyPlus_deno
         || view.getId() == R.id.button_trade_keyboard_keyMinus_deno
         || view.getId() == R.id.ImageView_trade_keyboard_keyMinus) {
            // In market mode the step keys are ignored, with no listener callback and no UI
            // refresh.
            if (!mPlusMinusAvailable) {
                return;
            }
            onUpDownClick(view.getId());
            // Without linkage a step always turns the price into a typed number (id 1). With
            // linkage it keeps whatever mode onUpDownClick left.
            if (!mPriceLinkage) {
                mSpecialPriceId = 1;
                specialPrice = false;
            } else {
                specialPrice = mDidSetSpecialPrice;
            }
        } else if (view.getId() == R.id.ImageView_trade_keyboard_keyBack) {
            onClickBack();
            // Counters are reset after every key other than a step, so the next step starts a
            // fresh offset.
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
            specialPrice = false;
        } else if (view.getId() == R.id.button_trade_keyboard_keyPoint) {
            if (!mDecimalPointAvailable) {
                return;
            }
            onClickPoint();
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
            specialPrice = false;
        } else if (view.getId() == R.id.button_trade_keyboard_keyLatest) {
            mSpecialPriceId = 2;
            onClickSpecialPrice((TextView) view);
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
        } else if (view.getId() == R.id.button_trade_keyboard_keyQueue) {
            mSpecialPriceId = 3;
            onClickSpecialPrice((TextView) view);
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
        } else if (view.getId() == R.id.button_trade_keyboard_keyMarket) {
            // While market is unavailable the tap is ignored completely, including the listener
            // callback.
            if (!mMarketPriceAvailable) {
                return;
            }
            mSpecialPriceId = 5;
            onClickSpecialPrice((TextView) view);
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;

            // Market is still selected here; the toast only warns when a domestic contract has no
            // market price.
            if (mListener != null) {
                Contract contract = mListener.onGetContract(this);
                if (contract != null) {
                    if (!EsDataApi.isForeignContract(contract.getCommodity()) && !EsDataApi
                            .isMarketPriceAvailable(contract)) {
                        ToastHelper.show(mContext, R.string.es_market_price_limit_up_and_down);
                    }
                }
            }
        } else if (view.getId() == R.id.button_trade_keyboard_keyCounter) {
            mSpecialPriceId = 4;
            onClickSpecialPrice((TextView) view);
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
        } else if (view.getId() == R.id.button_trade_keyboard_keyExceed) {
            // Exceed needs a special price other than market. A typed number fails the
            // mDidSetSpecialPrice check. A second tap while already in exceed mode fails because
            // onClickExceedPrice disabled the key.
            if (!mExceedAvailable || !mDidSetSpecialPrice) {
                return;
            }

            if (mSpecialPriceId == 5) {
                return;
            }

            // The current special price becomes the base. Example: latest (2) then exceed gives
            // mExceedPriceId 2 and mSpecialPriceId 6.
            mExceedPriceId = mSpecialPriceId;
            mSpecialPriceId = 6;
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
            onClickExceedPrice();
        } else {
            // Every other key is a digit, and its label text is what gets appended.
            String buttonText = ((TextView) view).getText().toString();
            mSpecialPriceId = 1;
            onTextChange(buttonText);
            mIntegerCount = 0;
            mDecimalCount = 0;
            mExtraPrice = 0;
            mExtraExceedPoint = 0;
            specialPrice = false;
        }

        if (mListener != null) {
            mListener.customOnPriceKeyDown(EsTradePriceKeyboardView.this, view.getId(),
                    specialPrice);
        }
        // Runs after the listener so the deno row and step keys match the mode the key left.
        updateKeyboardUI();
    }


    /**
     * The deno row appears only for fraction contracts with a typed number. The +/- keys show as
     * forbidden in market mode, and the null checks cover the landscape layout, which has no such
     * keys.
     */
    private void updateKeyboardUI() {
        if (isFraction()) {
            if (mSpecialPriceId == 1) {
                mDenoLayout.setVisibility(View.VISIBLE);
            } else {
                mDenoLayout.setVisibility(View.GONE);
            }
        } else {
            mDenoLayout.setVisibility(View.GONE);
        }

        mPlusMinusAvailable = (mSpecialPriceId != 5);

        if (mTvDecimalMinus != null && mTvDecimalPlus != null) {
            if (!mPlusMinusAvailable) {
                mTvDecimalPlus.setBackgroundResource(R.color.es_keyboardForbidBgColorPrices);
                mTvDecimalMinus.setBackgroundResource(R.color.es_keyboardForbidBgColorPrices);
            } else {
                mTvDecimalPlus.setBackgroundResource(R.drawable.es_keyboard_price_bg);
                mTvDecimalMinus.setBackgroundResource(R.drawable.es_keyboard_price_bg);
            }
        }
    }

    /**
     * Click deleting the button price
     */
    private void onClickBack() {
        // When a special price is shown, back clears it to "0" instead of deleting one character.
        if (mDidSetSpecialPrice) {
            mDidSetSpecialPrice = false;
            onLongPressBack();
            return;
        }

        // Nothing is deleted when the price is empty or already "0".
        if (mPrice == null || mPrice.isEmpty() || mPrice.equals("0")) {
            return;
        }

        if (mEdit == null) {
            return;
        }

        // Works on the displayed text, not on mPrice, so fraction notation loses its last
        // character. Example: "12+3" becomes "12+", and an empty result becomes "0".
        String str = mEdit.getText().toString();
        str = str.substring(0, str.length() - 1);
        if (str.isEmpty()) {
            str = "0";
        }

        // For fraction contracts mPrice stays decimal. Example: "12+" has no numerator, so mPrice
        // becomes "12". A text with a numerator is converted through the contract denominator.
        if (isFraction()) {
            if (getNumOfFraction(str) == 0)
            {
                mPrice = String.valueOf(getIntegerOfFraction(str));
            }
            else
            {
                mPrice = EsDataApi.getDoubleStrFromFractionStr(str,
                        mListener.onGetContract(this).getCommodity().getPriceDeno());
            }
        }
        else {
            mPrice = str;
        }

        mEdit.setText(str);
    }

    /**
     * Whether the contract price is shown as a fraction
     */
    private boolean isFraction() {
        // A price counts as a fraction when the denominator is above 1. With no listener or no
        // contract it is not a fraction.
        if (mListener != null) {
            Contract contract = mListener.onGetContract(this);

            return contract != null && contract.getCommodity().getPriceDeno() > 1;
        }

        return false;
    }

    /**
     * Long press the delete button on the price
     */
    private void onLongPressBack() {
        // setPriceText goes through getPrice, so for fraction contracts "0" is formatted before it
        // is shown.
        mPrice = "0";
        setPriceText();
    }

    private boolean isContainPlus(String str) {
        // Examples: "12+" splits into one part and "12+0" has numerator "0", so both give true;
        // "12+3" gives false; "12" has no plus and gives false.
        if (str.contains("+")) {
            String[] strings = str.split("\\+");

            return strings.length == 1 || strings[1].equals("0");
        } else {
            return false;
        }

    }

    /**
     * Appends the pressed key to the current price
     */
    private void onTextChange(String s) {
        // Builds the new text from the key and the current text, then stores the numeric value in
        // mPrice and shows the text.
        if (mEdit == null) {
            return;
        }


        // Typing a digit or point disables the exceed key.
        changeExceed(false);

        String price = mEdit.getText().toString();
        // For decimal index parameters, "1.5" splits into two parts and blocks any further key,
        // while "1." splits into one and still accepts a digit.
        if (!canExpandDecimal(price)) {
            return;
        }

        // After a special price, or when re-input was requested, the key replaces the text instead
        // of being appended; both flags are cleared.
        if (mDidSetSpecialPrice || mbReInput) {
            mDidSetSpecialPrice = false;
            mbReInput = false;
        } else {
            // A lone "0" is replaced rather than extended, so "0" then "5" gives "5".
            if (!price.equals("0")) {

                // A fraction with an empty or zero numerator starts the numerator again: "12+0"
                // with key "3" gives "12+3".
                if (isContainPlus(price)) {
                    price = price.split("\\+")[0] + "+";
                }

                s = price + s;
            }
        }

        // A point typed on its own becomes "0.", so the text never starts with a bare point.
        if (s.equals(".")) {
            s = "0.";
        }

        // Extra keys past 9 characters are dropped: "123456789" followed by "0" stays "123456789".
        if (!didSetSpecialPrice()) {
            if (s.length() > MAX_PRICE_STRING_LENGTH) {
                s = s.substring(0, MAX_PRICE_STRING_LENGTH);
            }
        }

        // The edit text keeps the "+" notation while mPrice receives the decimal value for that
        // fraction.
        if (isFraction()) {
            if (getNumOfFraction(s) == 0)
            {
                mPrice = String.valueOf(getIntegerOfFraction(s));
            }
            else
            {
                mPrice = EsDataApi.getDoubleStrFromFractionStr(s,
                        mListener.onGetContract(this).getCommodity().getPriceDeno());
            }

        }
        else {
            mPrice = s;
        }

        // The display is normalised while mPrice keeps the raw string. Example: "1." is shown as
        // "1.0".
        if(mIsDecimalIndexParme) {
            s = String.valueOf(Double.parseDouble(s));
        }
        mEdit.setText(s);
    }

    /**
     * Set up control rectangular background color
     *
     * @param view Control
     * @param flag true if the key is available
     */
    private void setTextViewBackground(TextView view, boolean flag) {
        if (view == null) {
            return;
        }

        // Disabled keys get the forbidden text style and background; enabled keys get the normal
        // ones.
        if (!flag) {
            view.setTextAppearance(mContext,
                    R.style.es_trade_price_keyboard_view_color_not_available);
            view.setBackgroundResource(R.color.es_keyboardForbidBgColorPrices);
        } else {
            view.setTextAppearance(mContext, R.style.es_trade_price_keyboard_view_color_available);
            view.setBackgroundResource(R.drawable.es_keyboard_price_bg);
        }
    }

    /**
     * Click the decimal point keys
     */
    private void onClickPoint() {
        // mPrice is checked, not the display. A second point is ignored unless the next key will
        // replace the price anyway.
        if (mPrice.contains(".")){
            if (!mbReInput) {
                return;
            }
        }
        onTextChange(".");
    }

    /**
     * Click the special price keys
     */
    private void onClickSpecialPrice(TextView textView) {
        // Exceed becomes available after any special price except market, because an exceed price
        // cannot be based on market.
        changeExceed(textView.getId() != mButtonMarket.getId());

        mDidSetSpecialPrice = true;
        // The key label is stored as the price, and getPrice returns it unchanged.
        mPrice = textView.getText().toString();
        setPriceText();
    }

    /**
     * Enables or disables the exceed key, unless it is not clickable at all
     */
    private void changeExceed(boolean flag) {
        // Disabling always applies. Enabling is skipped while the key is marked not clickable.
        if (!mExceedClickable && flag) {
            return;
        }

        mExceedAvailable = flag;
        setTextViewBackground(mButtonExceed, flag);
    }

    /**
     * Sets whether the exceed key can be clicked
     */
    public void setExceedClickable(boolean exceedClickable) {
        // false disables the key at once. true lifts the block and enables it again.
        mExceedClickable = exceedClickable;
        changeExceed(exceedClickable);
    }

    /**
     * Click on overrun keys Make sure that the display is correct
     */
    private void onClickExceedPrice() {
        // Starts the exceed count at 1, or at the contract's commodity point from EsSPHelper when
        // a listener is set (1 if there is no contract). Example: commodity point 3 with base
        // latest shows the latest short name, the exceed short word and 3.
        if (mSpecialPriceId != 6) {
            return;
        }

        mDecimalCount = 1;

        if (mListener != null) {
            long commodityPoint = 1;
            Contract contract = mListener.onGetContract(this);
            if (contract != null) {
                commodityPoint = EsSPHelper.getCommodityPoint(mContext,
                        contract);
            }
            // The long is converted to int through its decimal string.
            mDecimalCount = Integer.parseInt(String.valueOf(commodityPoint));
        }

        if (mExceedPriceId == 2) {
            mPrice = mContext.getString(R.string.es_trade_tab_lastPrice_simply);
        } else if (mExceedPriceId == 3) {
            mPrice = mContext.getString(R.string.es_trade_tab_queuePrice_simply);
        } else if (mExceedPriceId == 4) {
            mPrice = mContext.getString(R.string.es_trade_tab_matchPrice_simply);
        }


        mPrice = mPrice + mContext.getString(R.string.es_price_keyboard_exceed_short) + mDecimalCount;

        // Disabled so an exceed price cannot be stacked on another exceed price.
        changeExceed(false);
        if (mEdit != null) {
            mEdit.setText(mPrice);
        }
    }

    /**
     * Triggered when you click the plus or minus keys, prices change
     * @param key_id keyboard id
     */
    private void onUpDownClick(int key_id) {
        // Clearing mbReInput makes the next digit append to the stepped price instead of replacing
        // it.
        mbReInput = false;
        // No listener or no price yet means no step; mPrice is null until initPrice runs.
        if (mListener == null || mPrice == null) {
            return;
        }

        if (mPriceLinkage) {
            if (mSpecialPriceId == 6) {
                // In linkage mode the exceed count never goes below 1: at 1 or less the minus key
                // is refused, while plus still counts up.
                if (mDecimalCount <= 1) {
                    if (key_id == R.id.button_trade_keyboard_keyMinus) {
                        return;
                    }
                }
            }
        }

        //Index parameters at or below 0 cannot be decreased further
        if (mIsIndexParme) {
            // Index parameters at 0 or below refuse the minus key; plus still works.
            if (Double.parseDouble(mPrice) <= 0.0 ) {
                if (key_id == R.id.button_trade_keyboard_keyMinus) {
                    return;
                }
            }
        }

        Contract contract = mListener.onGetContract(this);
        // Without a contract the tick defaults to 1.
        double priceTick = 1;
        if (contract != null) {
            priceTick = contract.getCommodity().getPriceTick();
        }
        double v = 0;
        int decimalCount = 0;
        double lastPrice;

        // There are three starting points: a linked special price continues its stored offset, an
        // unlinked special price starts from the listener's last price and switches to a number,
        // and a typed number is parsed, falling back to the last price if parsing fails.
        if (mDidSetSpecialPrice) {
            if (mPriceLinkage) {
                v = mExtraPrice;
                decimalCount = mExtraExceedPoint;
                lastPrice = 0;
            } else {
                lastPrice = mListener.onGetLastPrice(this);
                mDidSetSpecialPrice = false;
            }
        } else {
            try {
                lastPrice = Double.parseDouble(mPrice);
            } catch (NumberFormatException e) {
                lastPrice = mListener.onGetLastPrice(this);
            }
        }

        // BigDecimal built from the string form avoids binary drift. Example: 1.2 plus 0.1 gives
        // exactly 1.3, not 1.3000000000000003. Only the portrait +/- keys are handled here; the
        // deno keys change nothing in this mode.
        if (mIsPriceRange || mIsDecimalIndexParme) {
            //Step by 0.1, or 0.01 for price ranges
            BigDecimal lastPriceDecimal = new BigDecimal(String.valueOf(lastPrice));
            BigDecimal decimalStep = new BigDecimal(INDEX_PARAMTER_DECIMAL_STEP_TICK);

            if (mIsPriceRange) {
                decimalStep = new BigDecimal(PRICE_MONITOR_STEP_TICK);
            }

            if (key_id == R.id.button_trade_keyboard_keyPlus) {
                 lastPrice = lastPriceDecimal.add(decimalStep).doubleValue();
            } else if (key_id == R.id.button_trade_keyboard_keyMinus) {
                lastPrice = lastPriceDecimal.subtract(decimalStep).doubleValue();
            }
        } else {
            // Deno keys move by whole units, for example 12.375 to 13.375, and keep their own
            // count in mIntegerCount.
            if (key_id == R.id.button_trade_keyboard_keyPlus_deno) {
                v += 1;
                lastPrice += 1;
                ++mIntegerCount;
            } else if (key_id == R.id.button_trade_keyboard_keyMinus_deno) {
                v -= 1;
                lastPrice -= 1;
                --mIntegerCount;
            } else if (key_id == R.id.button_trade_keyboard_keyPlus) {
                // Plus and minus move by one tick and count it both in the stored offset and in
                // mDecimalCount, which the special price text shows.
                v += priceTick;
                lastPrice += priceTick;
                ++decimalCount;
                ++mDecimalCount;
            } else if (key_id == R.id.button_trade_keyboard_keyMinus) {
                v -= priceTick;
                lastPrice -= priceTick;
                --decimalCount;
                --mDecimalCount;
            } else if (key_id == R.id.ImageView_trade_keyboard_keyMinus) {
                // The landscape minus key moves the price only and leaves every counter as it is.
                lastPrice -= priceTick;
            }
        }

        // Saved for the next linked step and for getExtraPrice and getExtraExceedPoint.
        mExtraPrice = v;
        mExtraExceedPoint = decimalCount;

        // Arbitrage contracts, foreign contracts on a non-stock account, and steps with no
        // contract keep negative results.
        if (contract == null || contract.isArbitrageContract() || (contract.isForeignContract() && !EsLoginAccountData
                .getInstance().isStockAccount())) {
            //Prices of these contracts may be negative

        } else {
            // Clamp negative prices unless the contract allows them or price warning is on

            if (!contract.isPriceBelowZero() && lastPrice < 0 && !mPriceWarn) {
                lastPrice = 0;
            }

            // Index parameters are clamped at 0 even when price warning is on.
            if (lastPrice < 0 && mIsIndexParme) {
                lastPrice = 0;
            }
        }

        // Plain decimal contracts outside price ranges are formatted by EsDataApi. Fractions and
        // ranges use the raw double string, and integer index parameters drop the decimal: 3.0
        // shows as "3".
        if (!didSetSpecialPrice()) {
            if(contract != null && !isFraction() && !mIsPriceRange) {
                mPrice = EsDataApi.formatPrice(contract.getCommodity(), lastPrice, true);
            }
            else {
                mPrice = String.valueOf(lastPrice);
                if(mIsIndexParme && !mIsDecimalIndexParme) {
                    mPrice = String.valueOf((int)lastPrice);
                }
            }

            setPriceText();
        } else {
             // Linked special prices show the offset in ticks instead of a number.
             setSpecialPriceText(mExtraPrice);
        }
    }


    /**
     * Shows the special price or exceed price with its tick offset
     *
     * @param price Plus or minus the number
     */
    private void setSpecialPriceText(double price) {
        // The sign comes from the price offset and the count from mDecimalCount, so the two must
        // move together. Example: tick 0.5 and two minus presses give offset -1.0 and count -2,
        // shown as the short name, "-", "2" and the tick word.
        if (mEdit == null) {
            return;
        }

        String priceText = "";

        //Sign of the offset
        String strInterval;
        if (price > 0) {
            strInterval = "+";
        } else if (price == 0) {
            strInterval = "";
        } else {
            strInterval = "-";
            price *= -1;
        }

        if (mSpecialPriceId != 6) {
            // A zero offset shows the full key label and stores it as the price.
            if (price == 0) {
                priceText = getSpecialPriceStr(mSpecialPriceId);
                mPrice = priceText;
            } else {
                mPrice = getPriceSimplyStr(mSpecialPriceId);
                priceText = String.format("%s%s%s%s", mPrice, strInterval, Math.abs(mDecimalCount),
                        mContext.getString(R.string.es_strategy_condition_list_tick));
            }

        } else {
            // Exceed prices show only the count, without a sign, after the base short name and the
            // exceed short word.
            mPrice = getPriceSimplyStr(mExceedPriceId);
            priceText = String.format("%s%s%s", mPrice,
                    mContext.getString(R.string.es_price_keyboard_exceed_short),
                    Math.abs(mDecimalCount));
        }

        mEdit.setText(priceText);
    }

    /**
     * Short name of a special price
     *
     * @param id Offer ID
     */
    private String getPriceSimplyStr(int id) {
        // Ids other than 2, 3 and 4 give an empty string.
        String str = "";
        if (id == 2) {
            str = mContext.getString(R.string.es_trade_tab_lastPrice_simply);
        } else if (id == 3) {
            str = mContext.getString(R.string.es_trade_tab_queuePrice_simply);
        } else if (id == 4) {
            str = mContext.getString(R.string.es_trade_tab_matchPrice_simply);
        }

        return str;
    }

    /**
     * By setting the appropriate price of the text box
     */
    private void setPriceText() {
        if (mEdit == null) {
            return;
        }

        // getPrice may return fraction notation with a denominator. Everything from the first "/"
        // on is dropped: "12+3/8" is shown as "12+3".
        String str = getPrice();
        if (str.contains("/")) {
            str = str.split("/")[0];
        }

        mEdit.setText(str);
    }


    /**
     * Is a market-based price
     *
     * @param marketEnable true
     *                     Is a market-based price
     */
    @SuppressLint("ResourceAsColor")
    public void enableMarketPrice(boolean marketEnable) {

        // For domestic contracts without market price the key ends up disabled only when the
        // caller passes false and the per-contract market setting is on; in every other case it
        // ends up enabled. Foreign contracts, and calls with no listener or contract, use the flag
        // as given.
        mContractSupportMarketPrice = marketEnable;

        if (mListener != null) {
            Contract contract = mListener.onGetContract(this);
            if (contract != null) {
                boolean isForeignContract = EsDataApi
                        .isForeignContract(contract.getCommodity());

                if (!isForeignContract && !EsDataApi.isMarketPriceAvailable(contract)) {
                    if (!marketEnable && EsSPHelper.getMarketPriceSetting(mContext,
                            contract.getContractNo())) {
                        marketEnable = false;
                    } else {
                        marketEnable = true;
                    }
                }
            }
        }

        mMarketPriceAvailable = marketEnable;

        setTextViewBackground(mButtonMarket, marketEnable);
    }

    /**
     * Whether the decimal point key can be used
     *
     * @param enable true Can be used
     */
    public void enableDecimalPoint(boolean enable) {
        // The flag is checked on each point key tap; the key's look changes at once.
        mDecimalPointAvailable = enable;

        setTextViewBackground(mButtonPoint, enable);
    }

    public void enableGTC(boolean enable) {
        mGTCAvailable = enable;
    }

    /**
     * Whether the price warning is enabled
     *
     * @param mPriceWarn true price warning is enabled
     */
    public void enablePriceWarn(boolean mPriceWarn) {
        // Only affects clamping in onUpDownClick.
        this.mPriceWarn = mPriceWarn;
    }

    public void setReInput(boolean reInput) {
        // When true, the next digit or point replaces the current price, and the point is accepted
        // even if the price already has one.
        this.mbReInput = reInput;
    }

    /**
     * Whether price linkage
     *
     * @param isPriceLinkage true the + or - keys adjust the special price
     */
    public void setPriceLinkage(boolean isPriceLinkage) {
        // With linkage, +/- on a special price build a tick offset instead of replacing it with a
        // number.
        mPriceLinkage = isPriceLinkage;
    }

    /**
     * Whether a price range is edited, stepping by 0.01 with the + or - keys
     *
     * @param isPriceRange true a price range is edited
     */
    public void setReturnRange(boolean isPriceRange) {
        // Ranges step by 0.01 and show the raw double string, without fraction formatting.
        mIsPriceRange = isPriceRange;
    }

    /**
     * Whether an index parameter is edited
     *
     * @param isIndexParme true an index parameter is edited
     */
    public void setIsParam(boolean isIndexParme, boolean isDecimalPointIndexParme) {
        mIsIndexParme = isIndexParme;
        mIsDecimalIndexParme = isDecimalPointIndexParme;
    }

    /**
     * Replaces the shadow with a thin separator line
     */
    public void removeShadow() {
        // Assumes the shadow view sits in a RelativeLayout and shrinks it to a 1 pixel separator.
        View shadow = findViewById(R.id.trade_price_keyboard_shadow);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                shadow.getLayoutParams();
        layoutParams.height = 1;
        shadow.setLayoutParams(layoutParams);
        shadow.setBackgroundColor(ContextCompat
                .getColor(mContext, R.color.es_keyboardSeparator));
        mRemoveShadow = true;
    }

    /**
     * Switches between landscape and portrait layout
     *
     * @param isLand View landscape boolean
     */
    public void setViewLandscape(boolean isLand) {
        // Inflates the layout for the new orientation and binds the keys again. Fields such as
        // mPrice, mSpecialPriceId and the listeners are kept.
        mIsLand = isLand;
        removeAllViews();
        init();
        if (mRemoveShadow) {
            removeShadow();
        }
    }

    /**
     * For decimal index parameters only one decimal point may be entered
     *
     * @param price string Current price string
     * @return boolean can expand decimal
     */
    private boolean canExpandDecimal(String price) {
        // Only decimal index parameters are limited; everything else can always be extended.
        if (mIsDecimalIndexParme) {
            String[] priceStrings = price.split("\\.");

            return priceStrings.length != 2;
        }

        return true;
    }


    /**
     * Denominator of the contract's fraction price
     * @param price string Current price string
     */
    private int getDenOfFraction(String price){
        // The price argument is not used; the denominator comes from the contract, or is 1 without
        // one.
        if(mListener != null) {
            Contract contract = mListener.onGetContract(this);
            if(contract != null) {
                return contract.getCommodity().getPriceDeno();
            }
        }

        return 1;
    }

    /**
     * Numerator of a fraction price string
     * @param price string Current price string
     */
    private int getNumOfFraction(String price) {
        // Example: "12+3/8" drops "/8", splits at "+" and gives 3. "12", "12+" and a non-numeric
        // numerator all give 0.
        if(isFraction()) {
            if(price.contains("/")) {
                price = price.split("/")[0];
            }
            if(price.contains("+")) {
                String[] priceStrings = price.split("\\+");
                if(priceStrings.length == 2) {
                    String numString = priceStrings[1];
                    try {
                        return Integer.parseInt(numString);
                    }catch (NumberFormatException exception) {
                        return 0;
                    }
                }
            }
        }

        return 0;
    }


    /**
     * Integer part of a fraction price string
     * @param price string Current price string
     */
    private int getIntegerOfFraction(String price) {
        // Example: "12+3" gives 12. Text that is not a number, such as a key label, gives 0, and
        // so does any input for a non-fraction contract.
        if(isFraction()) {
            if(price.contains("+")) {
                price = price.split("\\+")[0];
            }

            try {
                return Integer.parseInt(price);
            }catch (NumberFormatException exception) {
                return 0;
            }
        }

        return 0;
    }


    /**
     * Converts a fraction price string to a decimal string
     */
    private String switchDeno(String price) {
        // Example: denominator 8 and "12+3/8" give 12 + 3/8 = 12.375, returned as "12.375". A
        // plain "12" gives "12.0".
        int den = getDenOfFraction(price);
        int num = getNumOfFraction(price);
        int integer = getIntegerOfFraction(price);

        double result = integer + ((double)num / den);
        return String.valueOf(result);
    }


    /**
     * Reads the current price from the edit text
     */
    public void initPrice() {
        // Without an edit text the price becomes "0".
        if (mEdit == null) {
            mPrice = "0";
            return;
        }

        String price = mEdit.getText().toString();
        // Text starting with a digit or minus counts as a typed number and forces mode 1. A
        // special price label keeps the current mode.
        mDidSetSpecialPrice = !hasNum(price);

        if(!mDidSetSpecialPrice) {
            mSpecialPriceId = 1;
        }

        // Fraction text is stored as a decimal so stepping and parsing work on it.
        if(isFraction() && !mDidSetSpecialPrice) {
            price = switchDeno(price);
        }
        mPrice = price;
    }

    /**
     * Check if the string starts with a digit or a minus sign
     * @param string string
     */
    private boolean hasNum(String string) {
        // Examples: "5" and "-5" give true; a label, an empty string or null gives false. Only the
        // first character is checked.
        if(string == null) {
            return false;
        }else if (string.isEmpty()) {
            return false;
        } else {
            char c = string.charAt(0);
            return Character.isDigit(c) || c == '-';
        }
    }


    /**
     * Returns the price:
     * 1 ) a numeric price is cut to 9 characters and formatted for fraction contracts
     * 2 ) a special price is returned unchanged
     */
    public String getPrice(){
        // Typed numbers are cut to 9 characters. For fraction contracts outside ranges they are
        // converted to fraction notation. A parse failure is logged and the cut string is
        // returned.
        String price = mPrice;
        if(!didSetSpecialPrice()) {

            if(price.length() > MAX_PRICE_STRING_LENGTH) {
                price = price.substring(0,MAX_PRICE_STRING_LENGTH);
            }

            if(isFraction() && !mIsPriceRange) {
                // isFraction returns true only with a listener and a contract, so both exist here.
                Contract contract = mListener.onGetContract(this);
                try {
                    price = EsDataApi.formatPrice(contract.getCommodity(), Double.parseDouble(price), true);
                } catch (NumberFormatException e) {
                    EsLog.e(TAG,"getPrice",e);
                }
            }
        }


        return price;
    }

    public double getExtraPrice() {
        return mExtraPrice;
    }

    public int getExtraExceedPoint() {
        return mExtraExceedPoint;
    }

    /**
     * Returns the price as a number; the last price if no price is set, 0 if it cannot be parsed
     */
    public double getDPriceNum()
    {
        // Double.parseDouble throws NullPointerException on null, so before initPrice the
        // listener's last price is returned. Label text cannot be parsed and gives 0 after
        // logging.
        try {
            return Double.parseDouble(mPrice);

        } catch (NullPointerException exception)
        {
            if (mListener != null) {
                return mListener.onGetLastPrice(this);
            }
        } catch (NumberFormatException e) {
            EsLog.e(TAG,"getPrice",e);
        }

        return 0;
    }


    @Override
    protected void onVisibilityChanged(@NonNull View v, int visibility) {
        // Showing the keyboard reads the price again from the edit text; hiding it stops any
        // long-press repeat.
        if (visibility == VISIBLE) {
            initPrice();
        } else if (mHandle != null) {
            mHandle.removeCallbacksAndMessages(null);
        }

        if(mDenoLayout != null) {
            if (isFraction() && mSpecialPriceId == 1) {
                mDenoLayout.setVisibility(View.VISIBLE);
            } else {
                mDenoLayout.setVisibility(View.GONE);
            }
        }

        if (mListener != null) {
            Contract contract = mListener.onGetContract(this);

            if (contract != null) {

                // GTC is offered only for foreign contracts and while enabled.
                boolean showGTC = contract.isForeignContract() && mGTCAvailable;

                boolean showFOK = false;
                boolean showFAK = false;

                // FOK and FAK are looked up only for domestic non-stock contracts. The price type
                // and product type sent to the helper depend on market mode and on the contract
                // kind.
                if (mShowFAKFOK && !contract.isForeignContract() && !contract.isStock()) {
                    String priceType = "limit";
                    if (mSpecialPriceId == 5) {
                        priceType = "market";
                    }

                    String productType = "F";
                    if (contract.isArbitrageContract()) {
                        productType = "FF";
                        // Arbitrage contracts are looked up as their trade contract; if none is
                        // found, both options stay hidden.
                        contract = EsDataApi
                                .getTradeContract(contract.getContractNo());
                    } else {
                        // The contract number is split at "|"; a second segment of "O" selects
                        // product type "O", as in "A|O|B".
                        if ("O".equals(contract.getContractNo().split("\\|")[1])) {
                            productType = "O";
                        }
                    }

                    if (contract != null) {
                        // The first segment of the contract number is the key passed to the
                        // helper.
                        String contractNo = contract.getContractNo().split("\\|")[0];
                        showFAK = EsFOKFAKHelper.getInstance().isShowFAK(contractNo, priceType,
                                productType);
                        showFOK = EsFOKFAKHelper.getInstance().isShowFOK(contractNo, priceType,
                                productType);
                    }
                }

                if (showFAK) {
                    mCheckFAK.setVisibility(VISIBLE);
                    mTextFAK.setVisibility(VISIBLE);
                } else {
                    mCheckFAK.setVisibility(INVISIBLE);
                    mTextFAK.setVisibility(INVISIBLE);
                }
                if (showFOK) {
                    mCheckFOK.setVisibility(VISIBLE);
                    mTextFOK.setVisibility(VISIBLE);
                } else {
                    mCheckFOK.setVisibility(INVISIBLE);
                    mTextFOK.setVisibility(INVISIBLE);
                }

                if (showGTC) {
                    mCheckGTC.setVisibility(VISIBLE);
                    mTextGTC.setVisibility(VISIBLE);
                    // GONE instead of INVISIBLE frees the space when GTC is the only option shown.
                    if (!showFAK && !showFOK) {
                        mCheckFAK.setVisibility(View.GONE);
                        mTextFAK.setVisibility(View.GONE);
                        mCheckFOK.setVisibility(View.GONE);
                        mTextFOK.setVisibility(View.GONE);
                    }
                } else {
                    mCheckGTC.setVisibility(View.GONE);
                    mTextGTC.setVisibility(View.GONE);
                }
            }
        }
        super.onVisibilityChanged(v, visibility);
    }

    /**
     * Text of the special price key for the given price ID
     *
     * @param id Price button bar button ID
     * @return String text of the special price
     */
    private String getSpecialPriceStr(int id) {
        // Used for the zero-offset label in setSpecialPriceText. Ids outside 2 to 6 give an empty
        // string.
        String str = "";
        switch (id) {
            case 2:
                str = mContext.getString(R.string.es_price_keyboard_latest);
                break;
            case 3:
                str = mContext.getString(R.string.es_price_keyboard_queue);
                break;
            case 4:
                str = mContext.getString(R.string.es_price_keyboard_counter);
                break;
            case 5:
                str = mContext.getString(R.string.es_price_keyboard_market);
                break;
            case 6:
                str = mContext.getString(R.string.es_price_keyboard_exceed);
                break;
            default:
                break;
        }

        return str;
    }

    /**
     * onGetContract may return null, and most callers check for it. onGetLastPrice is where a step
     * starts when no typed number exists. customOnPriceKeyDown fires after every handled key and
     * after each repeat step, with the key id.
     */
    public interface TradePriceKeyboardListener {
        double onGetLastPrice(EsTradePriceKeyboardView view);

        Contract onGetContract(EsTradePriceKeyboardView view);

        void onChangeValidType(EsTradePriceKeyboardView view, char validType);

        void customOnPriceKeyDown(EsTradePriceKeyboardView view, int viewId,
                                  boolean didSetSpecialPrice);
    }

    /**
     * Called only by the done key, which leaves the price unchanged.
     */
    public interface TradePriceKeyboardDismissListener {
        void onDoneClick();
    }
}
