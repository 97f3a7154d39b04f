/*
 * Shows bid and ask prices with their quantities, the last price and a further quantity, in one of
 * two layouts chosen by a stored horizontal preference. Data enters in two steps. First,
 * setDataIntoPanel (from the TradeInstance singleton) or the two FromStopLoss setters fill the
 * cached numbers and display strings. Then setDataOnView writes those strings to the views, adds a
 * prefix where TradeInstance's isImp flags are set, and styles each price by comparing it with the
 * previous settlement price. changePosition inflates the layout again; the cached strings survive,
 * so setDataOnView must run again to refill the new views.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.TradeInstance;
import com.zenbenia.ui.util.EsQuoteUtil;
import com.zenbenia.ui.view.EsFixTextView;

import java.math.BigInteger;

/**
 * 简单版交易面板
 */
public class EsTradeSimplePanel extends LinearLayout {

    /**
     * Kept for inflating the layout again in changePosition and for string and style lookups.
     */
    private Context mContext;

    /**
     * initWidget binds these to the horizontal or the vertical layout's ids and binds them again
     * each time the layout is inflated.
     */
    private EsFixTextView mTextViewBuyPrice;
    private EsFixTextView mTextViewBuyQty;
    private EsFixTextView mTextViewSellPrice;
    private EsFixTextView mTextViewSellQty;
    private EsFixTextView mTextViewLastPrice;
    private EsFixTextView mTextViewTotalQty;

    /**
     * The raw prices are kept alongside the strings because the colour methods compare them as
     * numbers with preSettlePrice.
     */
    private double buyPrice;
    private double sellPrice;
    private double lastPrice;
    /**
     * Reference value for all three colour methods. Like the prices it starts at 0.0, so before
     * any data arrives every comparison is equal and gets the equal style.
     */
    private double preSettlePrice;

    /**
     * Display strings start as "--" so the views show a placeholder until data is cached.
     */
    private String buyPriceStr = "--";
    private String sellPriceStr = "--";
    private String lastPriceStr = "--";

    private String buyQtyStr = "--";
    private String sellQtyStr = "--";
    /**
     * Despite its name, this value fills the total-quantity view.
     */
    private String lastQtyStr = "--";

    public EsTradeSimplePanel(Context context) {
        super(context);

        initWidget(context);
    }

    public EsTradeSimplePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWidget(context);
    }

    /**
     * Only this constructor also calls setDataOnView, which writes the "--" placeholders and the
     * equal style at once; the other two constructors leave the views with their layout text until
     * a caller does so.
     */
    public EsTradeSimplePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initWidget(context);
        setDataOnView();
    }

    /**
     * Removing all children first means a repeated call from changePosition replaces the layout
     * instead of adding a second copy. Each call reads the preference again and uses either the
     * horizontal layout with its ids or the vertical layout with the "_vertical" ids. The titles
     * are locals because they only receive a typeface.
     */
    private void initWidget(Context context) {
        mContext = context;

        removeAllViews();
        TextView buyPriceTitle;
        TextView buyQuantityTitle;
        TextView sellPriceTitle;
        TextView sellQuantityTitle;
        TextView lastPriceTitle;
        TextView totalQuantityTitle;
        if (EsSPHelperProxy.getIsHorizon(mContext)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.es_trade_view_trade_info_panel, this);

            mTextViewBuyPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_buyPrice);
            mTextViewBuyQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_buyQty);
            mTextViewSellPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_sellPrice);
            mTextViewSellQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_sellQty);
            mTextViewLastPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_lastPrice);
            mTextViewTotalQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_totalQty);

            buyPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_buyPriceTitle);
            buyQuantityTitle = (TextView)this.
                    findViewById(R.id.textView_trade_panel_buyQtyTitle);
            sellPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_sellPriceTitle);
            sellQuantityTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_sellQtyTitle);
            lastPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_lastPriceTitle);
            totalQuantityTitle = (TextView)this.
                    findViewById(R.id.textView_trade_panel_totalQtyTitle);
        }else{
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.es_trade_view_trade_info_panel_vertical, this);

            mTextViewBuyPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_buyPrice_vertical);
            mTextViewBuyQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_buyQty_vertical);
            mTextViewSellPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_sellPrice_vertical);
            mTextViewSellQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_sellQty_vertical);
            mTextViewLastPrice = (EsFixTextView) this.
                    findViewById(R.id.textView_trade_panel_lastPrice_vertical);
            mTextViewTotalQty = (EsFixTextView)this.
                    findViewById(R.id.textView_trade_panel_totalQty_vertical);

            buyPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_buyPriceTitle_vertical);
            buyQuantityTitle = (TextView)this.
                    findViewById(R.id.textView_trade_panel_buyQtyTitle_vertical);
            sellPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_sellPriceTitle_vertical);
            sellQuantityTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_sellQtyTitle_vertical);
            lastPriceTitle = (TextView) this.
                    findViewById(R.id.textView_trade_panel_lastPriceTitle_vertical);
            totalQuantityTitle = (TextView)this.
                    findViewById(R.id.textView_trade_panel_totalQtyTitle_vertical);
        }
        // Bold is applied after binding so it holds for whichever layout was inflated, and it is
        // applied again after each new inflation.
        mTextViewBuyPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewBuyQty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewSellPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewSellQty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewLastPrice.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextViewTotalQty.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        buyPriceTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        buyQuantityTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sellPriceTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sellQuantityTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        lastPriceTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        totalQuantityTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }


    /**
     * Formats prices with EsDataApi for the current contract's commodity and quantities with
     * EsQuoteUtil.dealLargeQty. It only fills the cache, so nothing on screen changes until
     * setDataOnView runs.
     */
    public void setDataIntoPanel() {
        Commodity commodity = TradeInstance.getInstance().getCurrentContract().getCommodity();
        lastPrice = TradeInstance.getInstance().getLastPrice();
        buyPrice = TradeInstance.getInstance().getBuyPrice();
        sellPrice = TradeInstance.getInstance().getSellPrice();
        preSettlePrice = TradeInstance.getInstance().getPreSettlePrice();
        buyPriceStr = EsDataApi.formatPrice(commodity, buyPrice);
        sellPriceStr = EsDataApi.formatPrice(commodity, sellPrice);
        lastPriceStr = EsDataApi.formatPrice(commodity, lastPrice);
        buyQtyStr = EsQuoteUtil.dealLargeQty(mContext,
                TradeInstance.getInstance().getBuyQty());
        sellQtyStr = EsQuoteUtil.dealLargeQty(mContext,
                TradeInstance.getInstance().getSellQty());
        lastQtyStr = EsQuoteUtil.dealLargeQty(mContext,
                TradeInstance.getInstance().getLastQty());
    }

    /**
     * Caches prices in the same way as setDataIntoPanel, but uses the commodity and prices the
     * caller passes; quantities stay as they were until setQtyDataFromStopLoss runs.
     */
    public void setPriceDataFromStopLoss(Commodity commodity, double lastPrice,
                                         double buyPrice, double sellPrice, double preSettlePrice) {
        this.lastPrice = lastPrice;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.preSettlePrice = preSettlePrice;
        buyPriceStr = EsDataApi.formatPrice(commodity, this.buyPrice);
        sellPriceStr = EsDataApi.formatPrice(commodity, this.sellPrice);
        lastPriceStr = EsDataApi.formatPrice(commodity, this.lastPrice);
    }

    /**
     * Quantities come in as BigInteger and are formatted with dealLargeQty; lastQty ends up in the
     * total-quantity view.
     */
    public void setQtyDataFromStopLoss(BigInteger buyQty,
                                         BigInteger sellQty, BigInteger lastQty) {
        buyQtyStr = EsQuoteUtil.dealLargeQty(mContext, buyQty);
        sellQtyStr = EsQuoteUtil.dealLargeQty(mContext, sellQty);
        lastQtyStr = EsQuoteUtil.dealLargeQty(mContext, lastQty);
    }

    /**
     * setPriceAndQty must come first, because setImpPriceQty prepends its prefix to whatever text
     * the views hold; run the other way round, the prefix would be overwritten. The colour methods
     * only change appearance, so their order does not matter.
     */
    public void setDataOnView() {
        setPriceAndQty();
        setImpPriceQty();
        setLastPriceColors();
        setBuyPriceColors();
        setSellPriceColors();
    }

    private void setPriceAndQty() {
        mTextViewBuyPrice.setText(buyPriceStr);
        mTextViewBuyQty.setText(buyQtyStr);
        mTextViewSellPrice.setText(sellPriceStr);
        mTextViewSellQty.setText(sellQtyStr);
        mTextViewLastPrice.setText(lastPriceStr);
        mTextViewTotalQty.setText(lastQtyStr);
    }

    /**
     * Uses a three-way comparison and styles both the last-price and total-quantity views. For
     * example, last 101.5 against a settlement of 100 gets the bigger style, 99 gets the smaller
     * style, and exactly 100 gets the equal style.
     */
    public void setLastPriceColors() {
        if (lastPrice > preSettlePrice) {
            mTextViewLastPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
            mTextViewTotalQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
        } else if (lastPrice < preSettlePrice) {
            mTextViewLastPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
            mTextViewTotalQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
        } else {
            mTextViewLastPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
            mTextViewTotalQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
        }
    }

    /**
     * Uses the same rule for the bid price and its quantity, again compared with the settlement
     * price and not with the last price.
     */
    public void setBuyPriceColors() {
        if (buyPrice > preSettlePrice) {
            mTextViewBuyPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
            mTextViewBuyQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
        } else if (buyPrice < preSettlePrice) {
            mTextViewBuyPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
            mTextViewBuyQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
        } else {
            mTextViewBuyPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
            mTextViewBuyQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
        }
    }

    /**
     * Uses the same rule for the ask side; an ask of 99 against a settlement of 100 gets the
     * smaller style on both the price and the quantity view.
     */
    public void setSellPriceColors() {
        if (sellPrice > preSettlePrice) {
            mTextViewSellPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
            mTextViewSellQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_bigger_preSettle);
        } else if (sellPrice < preSettlePrice) {
            mTextViewSellPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
            mTextViewSellQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_smaller_preSettle);
        } else {
            mTextViewSellPrice.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
            mTextViewSellQty.setTextAppearance(mContext,
                    R.style.es_trade_simple_panel_last_equal_preSettle);
        }
    }

    /**
     * Reads the four flags from TradeInstance, not from this panel's cache, so prefixes follow
     * TradeInstance even when the stop-loss setters supplied the data. Each flag is independent:
     * if only isImpSellQty is true, a sell quantity "12" becomes the prefix followed by "12" and
     * the other views stay plain.
     */
    public void setImpPriceQty() {
        if (TradeInstance.getInstance().isImpBuyPrice()) {
            String strText = mContext.getString(R.string.es_trade_simple_panel_implement_prefix)
                    + mTextViewBuyPrice.getText();
            mTextViewBuyPrice.setText(strText);
        }
        if (TradeInstance.getInstance().isImpSellPrice()) {
            String strText = mContext.getString(R.string.es_trade_simple_panel_implement_prefix)
                    + mTextViewSellPrice.getText();
            mTextViewSellPrice.setText(strText);
        }
        if (TradeInstance.getInstance().isImpBuyQty()) {
            String strText = mContext.getString(R.string.es_trade_simple_panel_implement_prefix)
                    + mTextViewBuyQty.getText();
            mTextViewBuyQty.setText(strText);
        }
        if (TradeInstance.getInstance().isImpSellQty()) {
            String strText = mContext.getString(R.string.es_trade_simple_panel_implement_prefix)
                    + mTextViewSellQty.getText();
            mTextViewSellQty.setText(strText);
        }
    }

    /**
     * Inflates again for the current preference; the new views show layout text until
     * setDataOnView refills them from the cached strings.
     */
    public void changePosition() {
        initWidget(mContext);
    }
}
