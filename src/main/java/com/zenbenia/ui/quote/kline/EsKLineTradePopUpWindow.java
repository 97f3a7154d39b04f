/*
 * A bottom-anchored popup over a K-line chart that places quick buy, sell and cover orders and
 * cancels resting orders for the chart's current contract. showAlone sizes the keyboards for the
 * orientation, reads the quote and contract from the EsKLineData singleton, fills the quantity and
 * price fields and shows the window. updateBetData then re-derives the price strings and button
 * labels on each refresh, and rebuilds the UI when the contract changes. The mBid/mAsk strings,
 * mCoverType, mDirect, mPutOrderDirect and the two resting-order lists are written by these
 * refresh methods and read by onClick when orders are sent or deleted. setLoginAccount must run
 * before ordering, because cover and cancel setup return early without an account and order
 * placement reads it directly.
 */
package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.data.util.EsLog;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.EsOpenCount;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.dialog.EsCustomDialog;
import com.zenbenia.ui.trade.view.EsTradeLotsKeyboardView;
import com.zenbenia.ui.trade.view.EsTradePriceKeyboardView;
import com.zenbenia.ui.util.EsCalculateUtil;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.ToastHelper;
import com.zenbenia.ui.view.EsIconTextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatTextView;

/**
 * The popup is its own click listener, so every tappable child routes through onClick, which
 * dispatches by view id.
 */
class EsKLineTradePopUpWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "EsKLineTradePopUpWindow";

    /**
     * Operation ids passed to buyOrSellOperation. The cover id takes its side from mDirect, which
     * onClick sets before the call.
     */
    private static final int BUY_OPERATION_ID = 0;
    private static final int SELL_OPERATION_ID = 1;
    private static final int COVER_OPERATION_ID = 2;

    /**
     * Values of mPutOrderDirect, derived by getPutOrderDirect from the buy and sell resting-order
     * counts. They decide whether the cancel area shows and what the single cancel button does.
     */
    private static final int NO_PUT_ORDER = 10;
    private static final int SINGLE_LONG_DIRECT_PUT_ORDER = 11;
    private static final int SINGLE_SHORT_DIRECT_PUT_ORDER = 12;
    private static final int DOUBLE_DIRECT_PUT_ORDER = 13;

    /**
     * Values of mCoverType, set by setCoverOperation from position counts. SELL means only buy
     * positions exist, so covering sells; BUY is the reverse; BOTH opens a chooser; NULL makes a
     * cover tap only log.
     */
    private static final int COVER_TYPE_NULL = 0;
    private static final int COVER_TYPE_SELL = 1;
    private static final int COVER_TYPE_BUY = 2;
    private static final int COVER_TYPE_BOTH = 3;
    private final Context mContext;
    private final int mTitleHigh;
    /**
     * Keyboard heights, recomputed by setViewLandscape on every showAlone. The constructor values
     * are the portrait sizes.
     */
    private int mLotsHigh;
    private int mPriceHigh;

    private final FrameLayout mCoverView;
    private final FrameLayout mCancelView;
    private final LinearLayout mCancelButton;
    private final TextView mTvLongCancel;
    private final TextView mTvShortCancel;
    private final TextView mSingleCancelButton;
    private final EsIconTextView mPlueOneIcon;
    private final LinearLayout mPlueOneLinearLayout;
    private final SkinCompatTextView mQtyText;
    private final SkinCompatTextView mPriceText;
    private final Button mBuyButton;
    private final Button mSellButton;
    private final Button mCoverButton;
    private final EsTradePriceKeyboardView mPriceView;
    private final EsTradeLotsKeyboardView mLotsView;

    /**
     * Anchor passed to showAlone. showWithKeyboard does nothing until it is set.
     */
    private View mView;
    /**
     * Set once either keyboard has been opened. dismissKeyboard hides the keyboards only while
     * this is true.
     */
    private boolean isUp;
    private int mPutOrderDirect;
    private int mCoverType;
    /**
     * Side of the next cover order: 'S' closes buy positions at mAsk, 'B' closes sell positions at
     * mBid.
     */
    private char mDirect;
    /**
     * Cleared on every showAlone; buyOrSellOperation applies it only to Hong Kong contracts.
     */
    private boolean isPlueOne;
    /**
     * Formatted prices: buy orders send mBid and sell orders send mAsk. setPriceText and
     * setSpecialPriceText write them, and setCoverOperation and showOpenLots read them.
     */
    private String mBid;
    private String mAsk;
    /**
     * True when the current special price resolves to a market order. Every recompute resets it to
     * false before setSpecialPriceText may set it.
     */
    private boolean mShowMarket;
    private QuoteBetData mBetData;
    private EsLoginAccountData.LoginAccount mAccount;

    /**
     * Contract that initUI last ran for. updateBetData compares against it to detect a contract
     * switch.
     */
    private Contract mContract;
    /**
     * Copied onto every order by initInsertOrder. The price keyboard replaces it through
     * onChangeValidType.
     */
    private char mValidType = '4';

    /**
     * Inflates the layout, binds each keyboard to the text field it edits and registers this popup
     * for all clicks. No data is loaded here; that waits for showAlone.
     */
    EsKLineTradePopUpWindow(Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mTitleHigh = (int) context.getResources().getDimension(R.dimen.x138);
        mLotsHigh = (int) context.getResources().getDimension(R.dimen.x754);
        mPriceHigh = (int) context.getResources().getDimension(R.dimen.x754);

        View view = LayoutInflater.from(context).inflate(R.layout.es_kline_quick_trade_popup_window, null);
        view.setFocusableInTouchMode(true);

        mContext = context;

        mCoverView = view.findViewById(R.id.es_kline_cover_long_short_view);

        mCancelButton = view.findViewById(R.id.es_kline_cancel_button);
        mCancelView = view.findViewById(R.id.es_kline_cancel_view);

        mQtyText = view.findViewById(R.id.es_kline_qty_text);
        mPriceText = view.findViewById(R.id.es_kline_price_text);
        mBuyButton = view.findViewById(R.id.es_kline_buy_button);
        mSellButton = view.findViewById(R.id.es_kline_sell_button);
        mCoverButton = view.findViewById(R.id.es_kline_cover_button);

        mTvLongCancel = view.findViewById(R.id.es_kline_cancel_all_long_button);
        mTvShortCancel = view.findViewById(R.id.es_kline_cancel_all_short_button);
        mSingleCancelButton = view.findViewById(R.id.es_kline_cancel_single_button);
        mPlueOneLinearLayout = view.findViewById(R.id.es_kline_plusOne);
        mPlueOneIcon = view.findViewById(R.id.es_kline_plusOne_icon);

        mLotsView = view.findViewById(R.id.es_kline_quick_lots_keyboard);
        mPriceView = view.findViewById(R.id.es_kline_quick_price_keyboard);

        view.findViewById(R.id.es_kline_quick_bg_view).setOnClickListener(this);

        TextView coverLongButton = view.findViewById(R.id.es_kline_cover_long_button);
        TextView coverShortButton = view.findViewById(R.id.es_kline_cover_short_button);

        coverLongButton.setOnClickListener(this);
        coverShortButton.setOnClickListener(this);
        mQtyText.setOnClickListener(this);
        mPriceText.setOnClickListener(this);
        mBuyButton.setOnClickListener(this);
        mSellButton.setOnClickListener(this);
        mCoverButton.setOnClickListener(this);
        mSingleCancelButton.setOnClickListener(this);
        mTvLongCancel.setOnClickListener(this);
        mTvShortCancel.setOnClickListener(this);
        mPlueOneLinearLayout.setOnClickListener(this);

        // TYPE_NULL keeps the system soft keyboard from editing these fields, so input comes only
        // from the custom keyboards bound below.
        mQtyText.setInputType(InputType.TYPE_NULL);
        mPriceText.setInputType(InputType.TYPE_NULL);

        mLotsView.setEdit(mQtyText);
        mPriceView.setEdit(mPriceText);

        mLotsView.removeShadow();
        mPriceView.removeShadow();

        // Pressing done on either keyboard hides both keyboards and clears isUp.
        mLotsView.setDoneListener(new EsTradeLotsKeyboardView.TradeLotsKeyboardDismissListener() {
            @Override
            public void onDoneClick() {
                dismissKeyboard();
            }
        });
        mPriceView.setDoneListener(new EsTradePriceKeyboardView.TradePriceKeyboardDismissListener() {
            @Override
            public void onDoneClick() {
                dismissKeyboard();
            }
        });
        // Each price key recomputes mBid/mAsk and the buy, sell and cover labels. The last price
        // falls back to 0 when no quote is loaded yet.
        mPriceView.setListener(new EsTradePriceKeyboardView.TradePriceKeyboardListener() {
            @Override
            public void customOnPriceKeyDown(EsTradePriceKeyboardView view, int viewId, boolean didSetSpecialPrice) {
                setPriceText();
            }

            @Override
            public Contract onGetContract(EsTradePriceKeyboardView view) {
                return EsKLineData.getInstance().getContract();
            }

            @Override
            public double onGetLastPrice(EsTradePriceKeyboardView view) {
                return mBetData != null ? mBetData.getLastPrice() : 0;
            }

            @Override
            public void onChangeValidType(EsTradePriceKeyboardView view, char validType) {
                mValidType = validType;
            }
        });

        setContentView(view);
        // The window takes no focus and ignores outside touches; input comes from the custom
        // keyboards inside it.
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(true);

        // setAttachedInDecor exists only from API level 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= 23) {
            setAttachedInDecor(true);
        }

        // 设置数量和价格输入框的文字颜色
        setTextColor();

    }

    /**
     * Stores the flag and swaps the icon glyph between the checked and unchecked strings.
     */
    private void setPlusOneChecked(boolean checked){
        isPlueOne = checked;
        if(isPlueOne){
            mPlueOneIcon.setText(R.string.es_icon_keyboard_check);
        }
        else{
            mPlueOneIcon.setText(R.string.es_icon_keyboard_uncheck);
        }
    }

    /**
     * For NO_PUT_ORDER the whole cancel area is hidden. Otherwise only the single cancel button
     * shows and the long/short pair starts collapsed, so that the DOUBLE case can expand it from
     * onClick. Stock contracts relabel the pair as cancel-buy and cancel-sell.
     */
    private void setCancelVisible(int putOrderDirect) {
        if (putOrderDirect == NO_PUT_ORDER) {
            mCancelView.setVisibility(View.GONE);
        } else {
            mCancelView.setVisibility(View.VISIBLE);
            mSingleCancelButton.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(View.GONE);
            if (EsKLineData.getInstance().getContract() != null && EsKLineData.getInstance().getContract().isStock()) {
                mTvLongCancel.setText(R.string.es_kline_view_cancel_buy);
                mTvShortCancel.setText(R.string.es_kline_view_cancel_sell);
            }
        }
    }

    /**
     * Counts open positions on each side for the account and contract, using the hedge flag from
     * preferences, and picks the cover mode and label. For example, 2 buy positions and 0 sell
     * positions give COVER_TYPE_SELL with mAsk (or the market text) in the label. Both sides held
     * give the lock text and COVER_TYPE_BOTH. The button is hidden for foreign and stock
     * contracts. Without an account or contract nothing changes.
     */
    private void setCoverOperation() {
        if (mAccount == null) return;
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) return;
        if(contract.isForeignContract() || contract.isStock()){
            mCoverButton.setVisibility(View.GONE);
            return;
        }
        mCoverButton.setVisibility(View.VISIBLE);
        // Holds the character 'B' or 'T' depending on the hedge preference; it is cast back to
        // char for the API calls.
        int hedgeFlag = EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';
        int buyCount = EsDataApi.getOrderNum(mAccount.getCompanyNo(), mAccount.getUserNo(),
                mAccount.getAddrTypeNo(), contract, 'B', (char) hedgeFlag);
        int sellCount = EsDataApi.getOrderNum(mAccount.getCompanyNo(), mAccount.getUserNo(),
                mAccount.getAddrTypeNo(), contract, 'S', (char) hedgeFlag);
        String price;
        if (buyCount > 0 && sellCount > 0) {
            price = mContext.getResources().getString(R.string.es_trade_view_trade_threekey_lock);
            mCoverType = COVER_TYPE_BOTH;
        } else if (buyCount > 0) {
            price = mShowMarket ? mContext.getString(R.string.es_price_keyboard_market) : mAsk;
            mCoverType = COVER_TYPE_SELL;
        } else if (sellCount > 0) {
            price = mShowMarket ? mContext.getString(R.string.es_price_keyboard_market) : mBid;
            mCoverType = COVER_TYPE_BUY;
        } else {
            price = getCoverPrice();
            mCoverType = COVER_TYPE_NULL;
        }
        mCoverButton.setText(mContext.getResources().getString(R.string.es_kline_quite_cover_title, price));
    }

    /**
     * Label for the no-position case. The COVERT string is used only when the close-T preference
     * is on and the commodity qualifies; otherwise the FOFC string is used.
     */
    private String getCoverPrice(){
        Contract contract = EsKLineData.getInstance().getContract();
        boolean sp = EsSPHelperProxy.getIsCloseT(mContext);
        boolean isCoverTContract = contract != null && EsDataApi.isCoverTContract(contract.getCommodity());
        return (sp && isCoverTContract) ?
               mContext.getString(R.string.es_trade_view_trade_threekey_COVERT) :
               mContext.getString(R.string.es_trade_view_trade_threekey_FOFC);
    }

    /**
     * The plus-one row shows only for Hong Kong contracts that are not stocks. A null contract
     * leaves its visibility as it was.
     */
    private void setPlusOneOperation() {
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) return;
        if (contract.isHongKongContract() && !contract.isStock()) {
            mPlueOneLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mPlueOneLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keyboard heights are set first, and mBetData is loaded before initUI because setPriceText
     * and setSpecialPriceText return early without a quote.
     */
    void showAlone(View view) {
        setViewLandscape();

        mView = view;

        mBetData = EsKLineData.getInstance().getBetData();

        initUI(EsKLineData.getInstance().getContract());

        mCoverView.setVisibility(View.GONE);
        // Puts both keyboards into re-input mode each time the popup opens.
        mLotsView.setReInput(true);
        mPriceView.setReInput(true);

        // showAtLocation needs the anchor to be attached to a window. Without a token the popup
        // stays hidden, but the state below is still reset.
        if (mView.getWindowToken() != null) {
            showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        }

        isUp = false;

        // setCancelOperation相关
        mDirectBuyList = new ArrayList<>();
        mDirectSellList = new ArrayList<>();
        mPutOrderDirect = getPutOrderDirect();
        setCancelVisible(mPutOrderDirect);

        // set plus one
        setPlusOneChecked(false);
    }

    /**
     * Fills quantity and price for a contract and refreshes the plus-one, cover and cancel
     * controls. A null contract leaves everything as it was, including mContract.
     */
    private void initUI(Contract contract) {
        if (contract == null) return;

        // 数量设置
        Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
        // The saved default quantity is looked up under the trade contract's commodity number,
        // with a "|Z|" or "|O|" marker rewritten to "|F|". "|Z|" is checked first, and replace()
        // rewrites every occurrence of the matched marker. Without a trade contract, the chart
        // contract's commodity number is used unchanged.
        if(tradeContract != null) {
            String commodityNo = tradeContract.getCommodity().getCommodityNo();
            if(commodityNo.contains("|Z|")) {
                commodityNo = commodityNo.replace("|Z|", "|F|");
            } else if(commodityNo.contains("|O|")) {
                commodityNo = commodityNo.replace("|O|", "|F|");
            }
            mQtyText.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(mContext, commodityNo)));
        } else {
            mQtyText.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(mContext, contract.getCommodity().getCommodityNo())));
        }

        // Starts the price field in special-price mode, so prices come from the quote rather than
        // from typed text.
        mPriceView.setDidSetSpecialPrice(true);
        mPriceView.setPriceLinkage(EsSPHelperProxy.getIsLinkage(mContext));
        mPriceView.enableMarketPrice(EsDataApi.isMarketPriceAvailable(contract));
        // A price denominator above 1 disables the decimal point key.
        mPriceView.enableDecimalPoint(contract.getCommodity().getPriceDeno() <= 1);
        int defaultPrice = EsSPHelperProxy.getDefaultPriceType(mContext);
        // A saved default of 5 falls back to 4, with a toast, when the contract has no native
        // market price but its per-contract market-price setting is on.
        if (defaultPrice == 5) {
            if (!EsDataApi.isMarketPriceAvailable(contract) && EsSPHelper.getMarketPriceSetting(mContext, contract.getContractNo())) {
                defaultPrice = 4;
                ToastHelper.showLong(mContext, R.string.es_trade_notify_message_trade_contractset_market_price_available);
            }
        }
        mPriceView.setSpecialPriceId(defaultPrice);
        mCoverView.setVisibility(View.GONE);
        // setPriceText has to run before the cover setup because the cover label uses mBid/mAsk.
        // It also calls setCoverOperation itself, so setCoverOperation runs twice here.
        setPriceText();

        setPlusOneOperation();
        setCoverOperation();
        setCancelOperation();

        // Stored last, so updateBetData calls initUI again only when the chart moves to a
        // different contract.
        mContract = contract;
    }

    /**
     * Swaps which keyboard is visible; true selects the price keyboard. Setup runs only when a
     * keyboard goes from GONE to visible. The price keyboard re-reads the market and decimal
     * options, and the lots keyboard shows tips for stocks or otherwise refreshes the openable
     * lots.
     */
    private void showWithKeyboard(boolean needShowPrice) {
        if (mView == null) return;

        if (needShowPrice) {
            if (mLotsView.getVisibility() == View.VISIBLE) {
                mLotsView.setVisibility(View.GONE);
            }
            if (mPriceView.getVisibility() == View.GONE) {
                Contract contract = EsKLineData.getInstance().getContract();
                if (contract != null) {
                    mPriceView.enableMarketPrice(EsDataApi.isMarketPriceAvailable(contract));
                    mPriceView.enableDecimalPoint(contract.getCommodity().getPriceDeno() <= 1);
                }
                mPriceView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPriceView.getVisibility() == View.VISIBLE) {
                mPriceView.setVisibility(View.GONE);
            }
            if (mLotsView.getVisibility() == View.GONE) {
                if (EsKLineData.getInstance().getContract() != null
                    && EsKLineData.getInstance().getContract().isStock()) {
                    mLotsView.showTips(true);
                } else {
                    mLotsView.showTips(false);
                    showOpenLots();
                }
                mLotsView.setVisibility(View.VISIBLE);
            }
        }

        if (!isUp) isUp = true;
    }

    /**
     * Converts mBid/mAsk from fraction strings to doubles using the commodity's price denominator,
     * then asks EsCalculateUtil how many lots can open on each side. With a null contract, or text
     * that does not parse, the affected price stays 0.
     */
    private void showOpenLots() {
        Contract contract = EsKLineData.getInstance().getContract();
        int hedgeFlag = EsSPHelperProxy.getIsHedge(mContext) ? 'B' : 'T';

        String bid = "0", ask = "0";
        if (contract != null) {
            bid = EsDataApi.getDoubleStrFromFractionStr(mBid,
                    contract.getCommodity().getPriceDeno());
            ask = EsDataApi.getDoubleStrFromFractionStr(mAsk,
                    contract.getCommodity().getPriceDeno());
        }

        double bidD = 0.00;
        double askD = 0.00;
        try {
            if (bid != null) {
                bidD = Double.parseDouble(bid);
            }
            if (ask != null) {
                askD = Double.parseDouble(ask);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 市价按 '1'，其余按 '2' 计算可开数量
        EsOpenCount counts = EsCalculateUtil.getOpenQty(contract, bidD, askD, (char) hedgeFlag,
                mPriceView.getSpecialPriceId() == 5 ? '1' : '2');

        // Shows the buy and sell openable counts on the lots keyboard.
        mLotsView.refreshCanOpenQty(counts.getBuyCount(), counts.getSellCount());
    }

    private void dismissKeyboard() {
        if (this.isShowing() && isUp) {
            hideKeyboard();
            isUp = false;
        }
    }

    /**
     * Only hides the views; isUp is left to the caller.
     */
    private void hideKeyboard() {
        if (mPriceView.getVisibility() == View.VISIBLE) {
            mPriceView.setVisibility(View.GONE);
        }
        if (mLotsView.getVisibility() == View.VISIBLE) {
            mLotsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // A background tap hides both keyboards but leaves isUp unchanged.
        if (viewId == R.id.es_kline_quick_bg_view) {
            if (mPriceView.getVisibility() == View.VISIBLE ||
                mLotsView.getVisibility() == View.VISIBLE) {
                mPriceView.setVisibility(View.GONE);
                mLotsView.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.es_kline_qty_text) {
            showWithKeyboard(false);
        } else if (viewId == R.id.es_kline_price_text) {
            showWithKeyboard(true);
        } else if (viewId == R.id.es_kline_buy_button) {
            buyOrSellOperation(BUY_OPERATION_ID);
        } else if (viewId == R.id.es_kline_sell_button) {
            buyOrSellOperation(SELL_OPERATION_ID);
        } else if (viewId == R.id.es_kline_cover_button) {
            // A single-sided position sends the cover order at once. With both sides held, the
            // first tap opens the long/short chooser and hides the cancel area, and a second tap
            // closes the chooser and recomputes the cancel state.
            switch (mCoverType) {
                case COVER_TYPE_SELL:
                    mDirect = 'S';
                    buyOrSellOperation(COVER_OPERATION_ID);
                    break;
                case COVER_TYPE_BUY:
                    mDirect = 'B';
                    buyOrSellOperation(COVER_OPERATION_ID);
                    break;
                case COVER_TYPE_BOTH:
                    if (mCoverView.getVisibility() == View.GONE) {
                        mCancelView.setVisibility(View.GONE);
                        mCoverView.setVisibility(View.VISIBLE);
                    } else {
                        mPutOrderDirect = getPutOrderDirect();
                        setCancelVisible(mPutOrderDirect);
                        mCoverView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    Log.d(TAG, "can not cover, mCoverType = " + mCoverType);
                    break;
            }
        } else if (viewId == R.id.es_kline_cover_long_button) {
            mDirect = 'S';
            buyOrSellOperation(COVER_OPERATION_ID);
            mCoverView.setVisibility(View.GONE);
            setCancelOperation();
        } else if (viewId == R.id.es_kline_cover_short_button) {
            mDirect = 'B';
            buyOrSellOperation(COVER_OPERATION_ID);
            mCoverView.setVisibility(View.GONE);
            setCancelOperation();
        } else {
            if(mCoverView.getVisibility() == View.VISIBLE) {
                mCoverView.setVisibility(View.GONE);
                return;
            }
            // With resting orders on one side, the single button cancels that side after the
            // confirmation step. With both sides, it toggles the animated long/short pair.
            if (viewId == R.id.es_kline_cancel_single_button) {
                if (mPutOrderDirect == SINGLE_LONG_DIRECT_PUT_ORDER) {
                    deletePutOrder(true, false);
                } else if (mPutOrderDirect == SINGLE_SHORT_DIRECT_PUT_ORDER) {
                    deletePutOrder(false, true);
                } else if (mPutOrderDirect == DOUBLE_DIRECT_PUT_ORDER) {
                    if (mCancelButton.getVisibility() == View.VISIBLE) {
                        hideLongAndShortCancel();
                        mCancelButton.setVisibility(View.GONE);
                    } else {
                        mCancelButton.setVisibility(View.VISIBLE);
                        showLongAndShortCancel();
                    }
                }
            } else if (viewId == R.id.es_kline_cancel_all_long_button) {
                deletePutOrder(true, false);
            } else if (viewId == R.id.es_kline_cancel_all_short_button) {
                deletePutOrder(false, true);
            } else if (viewId == R.id.es_kline_plusOne) {
                setPlusOneChecked(!isPlueOne);
            } else {
                mCancelView.setVisibility(View.GONE);
            }
        }
    }

    // setCancelOperation

    private List<OrderData> mDirectBuyList;
    private List<OrderData> mDirectSellList;

    /**
     * Fetches every resting order for the account and keeps those whose contract number equals the
     * trade contract's, not the chart contract's. Orders with other direction values are ignored.
     * For example, 2 buy orders and 0 sell orders give SINGLE_LONG_DIRECT_PUT_ORDER. With no
     * account or no resolvable contract it returns NO_PUT_ORDER without touching the lists.
     */
    private int getPutOrderDirect() {
        if (mAccount == null) {
            return NO_PUT_ORDER;
        }
        List<OrderData> orderDataList = EsDataApi.getPutOrderData(mAccount.getCompanyNo(),
                mAccount.getUserNo(), mAccount.getAddrTypeNo(), '\0', "",
                -1, true);
        Contract kLineContract = EsKLineData.getInstance().getContract();
        if (kLineContract == null) return NO_PUT_ORDER;
        Contract superContract = EsDataApi.getTradeContract(kLineContract.getContractNo());
        if (superContract == null) return NO_PUT_ORDER;
        String superContractNo = superContract.getContractNo();
        for (OrderData orderData : orderDataList) {
            if (orderData.getContractNo().equals(superContractNo)) {
                if(orderData.getDirect() == 'B') {
                    mDirectBuyList.add(orderData);
                } else if (orderData.getDirect() == 'S'){
                    mDirectSellList.add(orderData);
                }
            }
        }
        int retDirect;
        if (mDirectBuyList.size() == 0 && mDirectSellList.size() == 0) {
            retDirect = NO_PUT_ORDER;
        } else if (mDirectBuyList.size() == 0) {
            retDirect = SINGLE_SHORT_DIRECT_PUT_ORDER;
        } else if (mDirectSellList.size() == 0) {
            retDirect = SINGLE_LONG_DIRECT_PUT_ORDER;
        } else {
            retDirect = DOUBLE_DIRECT_PUT_ORDER;
        }
        return retDirect;
    }

    /**
     * Both fields share one text style and hint color.
     */
    private void setTextColor() {
        mQtyText.setTextAppearance(mContext, R.style.es_kline_trade_popup_window_qty_and_price_color);
        mPriceText.setTextAppearance(mContext, R.style.es_kline_trade_popup_window_qty_and_price_color);

        mQtyText.setHintTextColor(ContextCompat.getColor(mContext, R.color.es_kline_quick_cover_pressed_color));
        mPriceText.setHintTextColor(ContextCompat.getColor(mContext, R.color.es_kline_quick_cover_pressed_color));
    }

    /**
     * Picks the keyboard heights for the current orientation and writes them into the layout
     * params. The cast assumes both keyboards sit directly in a LinearLayout.
     */
    void setViewLandscape() {
        boolean isLandscape = EsKLineData.getInstance().isLand();
        mLotsView.setViewLandscape(isLandscape);
        mPriceView.setViewLandscape(isLandscape);

        if (isLandscape) {
            mLotsHigh = (int) mContext.getResources().getDimension(R.dimen.x138);
            mPriceHigh = (int) mContext.getResources().getDimension(R.dimen.x276);
        } else {
            mLotsHigh = (int) mContext.getResources().getDimension(R.dimen.x754);
            mPriceHigh = (int) mContext.getResources().getDimension(R.dimen.x754);
        }

        LinearLayout.LayoutParams lotsLayoutParams = (LinearLayout.LayoutParams) mLotsView.getLayoutParams();
        lotsLayoutParams.height = mLotsHigh;
        mLotsView.setLayoutParams(lotsLayoutParams);

        LinearLayout.LayoutParams priceLayoutParams = (LinearLayout.LayoutParams) mPriceView.getLayoutParams();
        priceLayoutParams.height = mPriceHigh;
        mPriceView.setLayoutParams(priceLayoutParams);

    }

    /**
     * Must be set before orders are placed; buyOrSellOperation dereferences the account without a
     * check.
     */
    public void setLoginAccount(EsLoginAccountData.LoginAccount mAccount) {
        this.mAccount = mAccount;
    }

    /**
     * Runs only while the popup is showing. A contract switch re-runs initUI and then updateLots.
     * Only in special-price mode are mBid/mAsk re-derived from the new quote and the buy and sell
     * labels rewritten; a typed price stays fixed. The cover label is refreshed in both modes.
     */
    void updateBetData() {
        if (!this.isShowing()) return;

        mBetData = EsKLineData.getInstance().getBetData();

        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) return;
        if (!contract.equals(mContract)) {
            initUI(contract);
            updateLots();
        }

        mShowMarket = false;

        if (mPriceView.didSetSpecialPrice()) {
            setSpecialPriceText(mPriceView.getSpecialPriceId(), mPriceView.getExtraPrice());
            String buyText;
            String sellText;
            if (mShowMarket) {
                buyText = mContext.getString(R.string.es_price_keyboard_market);
                sellText = mContext.getString(R.string.es_price_keyboard_market);
                mBuyButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_buy_title), buyText));
                mSellButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_sell_title), sellText));
            } else {
                buyText = mBid;
                sellText = mAsk;
                mBuyButton.setText(mContext.getResources().getString(R.string.es_kline_quite_buy_title, buyText));
                mSellButton.setText(mContext.getResources().getString(R.string.es_kline_quite_sell_title, sellText));
            }
        }
        setCoverOperation();
    }

    /**
     * Repeats the quantity lookup from initUI, including the "|F|" rewrite, for the current chart
     * contract.
     */
    private void updateLots() {
        // 数量设置
        Contract contract = EsKLineData.getInstance().getContract();
        if (contract == null) return;
        Contract tradeContract = EsDataApi.getTradeContract(contract.getContractNo());
        if(tradeContract != null) {
            String commodityNo = tradeContract.getCommodity().getCommodityNo();
            if(commodityNo.contains("|Z|")) {
                commodityNo = commodityNo.replace("|Z|", "|F|");
            } else if(commodityNo.contains("|O|")) {
                commodityNo = commodityNo.replace("|O|", "|F|");
            }
            mQtyText.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(mContext, commodityNo)));
        } else {
            mQtyText.setText(String.valueOf(EsSPHelper.getCommodityNumByNo(mContext, contract.getCommodity().getCommodityNo())));
        }
    }

    /**
     * Needs a quote, an account and a contract, and otherwise leaves the cancel state as it was.
     * New lists are created so that getPutOrderDirect starts from empty, and the cancel area is
     * then updated to match.
     */
    void setCancelOperation() {
        if (mBetData == null) {
            return;
        }
        if (mAccount == null) return;
        Contract kLineContract = EsKLineData.getInstance().getContract();
        if (kLineContract == null) {
            return;
        }
        if (mDirectBuyList != null) {
            mDirectBuyList.clear();
        }
        if (mDirectSellList != null) {
            mDirectSellList.clear();
        }
        mDirectBuyList = new ArrayList<>();
        mDirectSellList = new ArrayList<>();
        mPutOrderDirect = getPutOrderDirect();
        setCancelVisible(mPutOrderDirect);
    }

    /**
     * In special-price mode both prices are derived from the quote. Otherwise the typed text, cut
     * at its first "/", becomes both mBid and mAsk. The buy and sell labels are then rewritten,
     * with the market text when mShowMarket is set, and the cover label follows.
     */
    private void setPriceText() {
        mShowMarket = false;
        if (mPriceView.didSetSpecialPrice()) {
            setSpecialPriceText(mPriceView.getSpecialPriceId(), mPriceView.getExtraPrice());
        } else{
            String  sp = mPriceView.getPrice();
            if(sp.contains("/")){
                sp = sp.split("/")[0];
            }
            mAsk = sp;
            mBid = sp;
        }
        String buyText;
        String sellText;
        if (mShowMarket) {
            buyText = mContext.getString(R.string.es_price_keyboard_market);
            sellText = mContext.getString(R.string.es_price_keyboard_market);
            mBuyButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_buy_title), buyText));
            mSellButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_sell_title), sellText));
        } else {
            buyText = mBid;
            sellText = mAsk;
            mBuyButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_buy_title), buyText));
            mSellButton.setText(String.format(mContext.getResources().getString(R.string.es_kline_quite_sell_title), sellText));
        }
        setCoverOperation();
    }

    /**
     * Maps the special price id onto quote fields. Id 2 puts both sides at the last price, 3 gives
     * buy=bid quote and sell=ask quote, and 4 swaps those. Id 5 uses the limit prices, or a market
     * order when available, and 6 offsets from a base by a spread. Unknown ids and a missing quote
     * return with mBid/mAsk unchanged.
     */
    private void setSpecialPriceText(int specialPriceId, double extraPrice) {
        if(mBetData == null) return;
        double lastPrice = mBetData.getLastPrice();
        double buyPrice = mBetData.getBuyPrice();
        double sellPrice = mBetData.getSellPrice();
        double bidPrice;
        double askPrice;
        Contract contract = EsKLineData.getInstance().getContract();
        switch (specialPriceId) {
            case 2:
                bidPrice = lastPrice;
                askPrice = lastPrice;
                break;
            case 3:
                bidPrice = buyPrice;
                askPrice = sellPrice;
                break;
            case 4:
                bidPrice = sellPrice;
                askPrice = buyPrice;
                break;
            // Without a native or per-contract market price, the buy side takes the limit-up price
            // and the sell side the limit-down price. Otherwise mShowMarket is set and both prices
            // become 0.
            case 5:
                if(!EsDataApi.isMarketPriceAvailable(contract) &&
                   !EsSPHelper.getMarketPriceSetting(mContext, contract.getContractNo())){
                    bidPrice = mBetData.getLimitUpPrice();
                    askPrice = mBetData.getLimitDownPrice();
                }else{
                    mShowMarket = true;
                    bidPrice = 0.0;
                    askPrice = 0.0;
                }
                break;
            case 6: {
                double tickPrice = 1.0;
                long tickPoint = 1;
                if(mBetData != null) {
                    tickPrice = EsKLineData.getInstance().getTickPrice();
                    tickPoint = EsSPHelper.getCommodityPoint(mContext, contract);
                }
                // The spread is the configured point count times the tick size. For example, 3
                // points at a tick of 0.2 give 0.6, so with a last price of 100 the buy side is
                // 100.6 and the sell side is 99.4. A side whose base price the quote lacks stays 0.
                double spreadUpDown = tickPoint * tickPrice;
                // The exceed id picks the base in the same way as ids 2 to 4, and any other exceed
                // id returns with no change.
                switch (mPriceView.getExceedPriceId()) {
                    case 2:
                        bidPrice = lastPrice == 0 ? 0 : lastPrice + spreadUpDown;
                        askPrice = lastPrice == 0 ? 0 : lastPrice - spreadUpDown;
                        break;
                    case 3:
                        bidPrice = buyPrice == 0 ? 0 : buyPrice + spreadUpDown;
                        askPrice = sellPrice == 0 ? 0 : sellPrice - spreadUpDown;
                        break;
                    case 4:
                        bidPrice = sellPrice == 0 ? 0 : sellPrice + spreadUpDown;
                        askPrice = buyPrice == 0 ? 0 : buyPrice - spreadUpDown;
                        break;
                    default:
                        return;
                }
                // A negative sell-side price is clamped to 0 unless the contract allows prices
                // below zero.
                if(askPrice < 0.0 && !contract.isPriceBelowZero()){
                    askPrice = 0.0;
                }
                break;
            }
            default:
                return;
        }
        // With id 6 the extra price widens the spread by moving the sell side down; other ids
        // shift both sides up. For example, id 3 with quotes 10.0/10.5 and extra 0.5 gives 10.5
        // and 11.0. Id 6 with the 100.6/99.4 example above and extra 0.2 gives 100.8 and 99.2.
        if (specialPriceId == 6) {
            mBid = mBetData.price2String(bidPrice + extraPrice);
            mAsk = mBetData.price2String(askPrice - extraPrice);
        } else {
            mBid = mBetData.price2String(bidPrice + extraPrice);
            mAsk = mBetData.price2String(askPrice + extraPrice);
        }
    }

    /**
     * Starts from the helper's default order for the account and contract, then sets price,
     * quantity and the validity type chosen on the keyboard.
     */
    private InsertOrder initInsertOrder(String price, BigInteger qty, String companyNo, String userNo, String addrTypeNo, Contract contract){
        InsertOrder order = EsInsertOrderHelper.defaultOrder(mContext, companyNo, userNo, addrTypeNo, contract.getContractNo());
        order.setOrderPrice(price);
        order.setOrderQty(qty);
        order.setValidType(mValidType);
        return order;
    }

    /**
     * The quantity text must hold an integer, since the BigInteger constructor throws
     * NumberFormatException otherwise. Order type '1' is used only for special price 5 on a
     * contract with native market price; all other cases use '2'. Each branch checks the input,
     * then sets price and direction and sends through insertOrderOpen or insertOrderCover. A
     * failed check only logs.
     */
    private void buyOrSellOperation(int buyOrSell) {
        Contract contract = EsKLineData.getInstance().getContract();
        BigInteger bigInteger = new BigInteger(mQtyText.getText().toString());
        InsertOrder order = initInsertOrder(mBid, bigInteger, mAccount.getCompanyNo(), mAccount.getUserNo(), mAccount.getAddrTypeNo(), contract);
        // The plus-one flag reaches the order only for Hong Kong contracts.
        order.setAddOne(contract.isHongKongContract() && isPlueOne);
        if (mPriceView.getSpecialPriceId() == 5
            && EsDataApi.isMarketPriceAvailable(contract)) {
            order.setOrderType('1');
        } else {
            order.setOrderType('2');
        }

        switch (buyOrSell) {
            case BUY_OPERATION_ID:
                if (!EsInsertOrderHelper.inputCheck(mContext, mBid, bigInteger, mAccount, contract,
                        mPriceView.getSpecialPriceId())){
                    EsLog.d(TAG, "buy operation is check fail, price = " + mBid
                    + ", qty = " + bigInteger + ", contract = " + contract.getContractNo());
                    return;
                }
                order.setOrderPrice(mBid);
                order.setDirect('B');
                EsInsertOrderHelper.insertOrderOpen(mContext, order);
                break;
            case SELL_OPERATION_ID:
                if (!EsInsertOrderHelper.inputCheck(mContext, mAsk, bigInteger, mAccount, contract,
                        mPriceView.getSpecialPriceId())){
                    EsLog.d(TAG, "sell operation is check fail, price = " + mAsk
                            + ", qty = " + bigInteger + ", contract = " + contract.getContractNo());
                    return;
                }
                order.setOrderPrice(mAsk);
                order.setDirect('S');
                EsInsertOrderHelper.insertOrderOpen(mContext, order);
                break;
            case COVER_OPERATION_ID:
                String price;
                // Covering uses the same price side as a plain order in that direction; any other
                // mDirect value logs and sends nothing.
                switch (mDirect){
                    case 'B':
                        price = mBid;
                        break;
                    case 'S':
                        price = mAsk;
                        break;
                    default:
                        Log.d(TAG, "can not cover, mDirect = " + mDirect);
                        return;
                }
                if (!EsInsertOrderHelper.inputCheck(mContext, price, bigInteger, mAccount, contract,
                        mPriceView.getSpecialPriceId())){
                    EsLog.d(TAG, "sell operation is check fail, price = " + price
                            + ", qty = " + bigInteger + ", contract = " + contract.getContractNo());
                    return;
                }
                order.setOrderPrice(price);
                order.setDirect(mDirect);
                EsInsertOrderHelper.insertOrderCover(mContext, order);
                break;
        }
    }

    /**
     * Picks the buy or sell resting-order list by reference and asks for confirmation before
     * deleting. Whether the dialog is actually shown follows the reverse-prompt preference. With
     * neither flag set, an empty list is used, so confirming deletes nothing.
     */
    private void deletePutOrder(final boolean isAllBuy, final boolean isAllSell) {
        final List<OrderData> deletePutOrderList;
        String content = "";
        final EsCustomDialog dialog = EsCustomDialog.create(mContext);
        if (isAllBuy) {
            content = mContext.getString(R.string.es_trade_click_order_cancel_all_buy_order);
            deletePutOrderList = mDirectBuyList;
        } else if (isAllSell) {
            content = mContext.getString(R.string.es_trade_click_order_cancel_all_sell_order);
            deletePutOrderList = mDirectSellList;
        } else {
            deletePutOrderList = new ArrayList<>();
        }
        dialog.setTitle(mContext.getString(R.string.es_trade_option_dialog_reverse))
                .setContent(content)
                .setCheckbox(mContext.getString(R.string.es_base_view_do_not_prompt))
                .setShowDialog(EsSPHelperProxy.isShowReversePrompt(mContext))
                .setClickListener(new EsCustomDialog.EsDialogClickListener() {
                    @Override
                    public void onConfirm() {
                        // Each deletion gets a fresh OrderData carrying only the identifying
                        // fields, with strategy type '\0'.
                        for (OrderData data : deletePutOrderList) {
                            OrderData orderData = new OrderData();
                            orderData.setCompanyNo(data.getCompanyNo());
                            orderData.setContractNo(data.getContractNo());
                            orderData.setOrderNo(data.getOrderNo());
                            orderData.setStrategyType('\0');
                            orderData.setUserNo(data.getUserNo());
                            orderData.setAddressNo(data.getAddressNo());
                            EsDataApi.deleteTradeOrder(orderData);
                        }
                        // The prompt preference stays on only if it was already on and the
                        // do-not-prompt box is unchecked, so once it is turned off it stays off.
                        EsSPHelperProxy.setIsShowReversePrompt(mContext, EsSPHelperProxy.isShowReversePrompt(mContext)
                                && !dialog.isSelectCheckBox());
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();

    }

    /**
     * Slides the long/short pair in from 1.5 of its own width to the right over 200 ms. fillAfter
     * is false, so the view ends at its layout position, and visibility decides what remains on
     * screen.
     */
    private void showLongAndShortCancel() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setFillAfter(false);
        set.addAnimation(animation);
        mCancelButton.startAnimation(set);
    }

    /**
     * The mirror slide, out to 1.5 widths to the right. onClick sets the pair to GONE right after
     * starting it.
     */
    private void hideLongAndShortCancel() {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setFillAfter(false);
        set.addAnimation(animation);
        mCancelButton.startAnimation(set);
    }
}
