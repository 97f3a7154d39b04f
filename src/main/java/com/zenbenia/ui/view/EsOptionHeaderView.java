/*
 * Shows the header of an option quote. For an option series it takes the target contract, wraps it
 * in a QuoteBetData and writes the name, last price, change, percent change, volumes, high, low
 * and expiry into child views that initWidget inflates once. upDateInfo is the single entry that
 * refreshes every field. It first picks a colour scheme through setTextColor, which with
 * getTextColor maps the sign of a price difference to red, green or blue and paints the last price
 * on a limit background when it sits at the limit-up or limit-down price. The expiry text comes
 * from a second series lookup through EsDataApi and is cut to a dotted year.month.day form by
 * dealOptionExpireDate.
 */
package com.zenbenia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.util.EsQuoteUtil;

import java.util.Locale;

/**
 * 期权竞价部分数据头部
 * 定制组件
 */

public class EsOptionHeaderView extends RelativeLayout {
    /**
     * Codes passed as setTextColor's limitPrice to pick the last-price background: 0 none, 1 limit
     * up, -1 limit down.
     */
    private static final int NOT_LIMIT_PRICE = 0;//非涨跌停
    private static final int LIMIT_UP = 1;//涨停
    private static final int LIMIT_DOWN = -1;//跌停

    private TextView mTvLastPrice;
    private TextView mTvPriceChange;
    private TextView mTvChangePercent;
    private TextView mTvMatchQty;
    private TextView mTvPositionQty;
    private TextView mTvMax;
    private TextView mTvMin;
    private TextView mTvContractName;
    /**
     * Never given text in this class, only recoloured together with the change values.
     */
    private TextView mTvDivideLine;
    private TextView mTvPercentSymbol;
    private TextView mTvSeriesDate;
    private TextView mTvSeriesDateStill;
    /**
     * Used only to carry the listener passed to setJumpListener.
     */
    private EsIconTextView mItvJump;

    public EsOptionHeaderView(Context context) {
        super(context);
        initWidget(context);
    }

    public EsOptionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    /**
     * Does nothing when the series or its target contract is null, leaving the previous values on
     * screen. DefaultLocale is suppressed for the String.format of the days-left text, which runs
     * in the default locale.
     */
    @SuppressLint("DefaultLocale")
    public void upDateInfo(OptionSeries series) {
        if (series == null) {
            return;
        }

        Contract targetContract = series.getTargetContract();
        if (targetContract == null) {
            return;
        }

        // Every quote value and price string below is read through this wrapper around the target
        // contract.
        QuoteBetData betData = new QuoteBetData(targetContract);
        double preSettlePrice = betData.getPreSettlePrice();
        double currentPrice = betData.getLastPrice();
        double priceChangeValue = betData.calculateDiffPrice();
        double limitUpPrice = betData.getLimitUpPrice();            // 涨停价
        double limitDownPrice = betData.getLimitDownPrice();        // 跌停价

        // Distances from the limits; a zero here (within 1e-10) means the last price sits at that
        // limit, e.g. limit up 105.0 and last 105.0 give 0 and select LIMIT_UP.
        double upDifferenceValue = limitUpPrice - currentPrice;     // 涨停差值
        double downDifferenceValue = currentPrice - limitDownPrice; // 跌停差值

        //设置文本颜色
        if (isPriceEquals0(currentPrice) && (targetContract == null || !targetContract.isPriceBelowZero())) {
            // Zero last price on a contract that does not allow prices below zero: colour as
            // unchanged (blue) with the normal background.
            setTextColor(0f, false, NOT_LIMIT_PRICE);
        } else if (isPriceEquals0(limitUpPrice) || isPriceEquals0(limitDownPrice)) {
            // If either limit price is zero the limit checks are skipped and only the sign of the
            // change decides the colours.
            setTextColor(priceChangeValue, false, NOT_LIMIT_PRICE);
        } else {
            // Limit up is tested first, so if both limits equal the last price the limit-up
            // background wins.
            if (isPriceEquals0(upDifferenceValue)) {
                setTextColor(priceChangeValue, true, LIMIT_UP);
            } else if (isPriceEquals0(downDifferenceValue)) {
                setTextColor(priceChangeValue, true, LIMIT_DOWN);
            } else {
                setTextColor(priceChangeValue, false, NOT_LIMIT_PRICE);
            }
        }

        Commodity commodity = series.getCommodity();
        String seriesNo = series.getSeriesNo();
        String seriesStrings[];
        String contractName = "";

        // The shown name stays empty when the series number, commodity, contract name or commodity
        // name is missing.
        if (seriesNo != null && commodity != null) {
            // The bar is escaped because split takes a regex; e.g. a series number X|Y|Z gives
            // last segment Z.
            seriesStrings = seriesNo.split("\\|");
            // A series number made only of separators, such as two bars, splits to an empty array,
            // so this guard keeps the index below valid.
            if (seriesStrings.length > 0) {
                String name = targetContract.getContractName();
                String commodityName = commodity.getCommodityName();
                if (name != null && commodityName != null) {
                    String lastString = seriesStrings[seriesStrings.length - 1];
                    // Uses the contract's own name when it already contains the last segment;
                    // otherwise joins commodity name and segment, e.g. commodity C and segment Z
                    // give CZ.
                    contractName = name.contains(lastString) ? name : commodityName + lastString;
                }
            }
        }
        //合约名称
        mTvContractName.setText(contractName);
        //最新价
        String lastPriceString = betData.getLastPriceString();
        mTvLastPrice.setText(lastPriceString);

        // Exact comparison, unlike isPriceEquals0: with no last or pre-settle price the change
        // fields show 0 and 0.00 instead of the wrapper's strings.
        if (currentPrice == 0 || preSettlePrice == 0) {
            //涨跌
            mTvPriceChange.setText("0");
            //涨跌幅
            mTvChangePercent.setText("0.00");
        } else {
            //涨跌
            String priceChangeString = betData.getPriceChangeString();
            mTvPriceChange.setText(priceChangeString);
            //涨跌幅
            String priceChangePercentageString = betData.getPriceChangePercentageString();
            // The percent sign is stripped so this view shows only the number.
            mTvChangePercent.setText(priceChangePercentageString.replace("%", ""));
        }

        //成交量、持仓量
        mTvMatchQty.setText(EsQuoteUtil.dealLargeQty(getContext(), betData.getTotalQty()));
        mTvPositionQty.setText(EsQuoteUtil.dealLargeQty(getContext(), betData.getPosition()));
        //最高
        mTvMax.setText(betData.getHighPriceString());
        //最低
        mTvMin.setText(betData.getLowPriceString());
        //最高价的颜色
        mTvMax.setTextColor(getTextColor(betData.calculateDiffPrice(betData.getHighPrice())));
        //最低价的颜色
        mTvMin.setTextColor(getTextColor(betData.calculateDiffPrice(betData.getLowPrice())));

        //显示到期日偏移日期
        OptionSeries optionSeriesBySeriesNo = EsDataApi.getOptionSeriesBySeriesNo(series.getSeriesNo());
        // Fetched again by series number through EsDataApi; this lookup, not the series passed in,
        // supplies the expiry date and days left.
        String expireDateText = "";
        String seriesDate = "";
        // No series found or an expiry of 0 shows three dashes and clears the days-left text.
        if (optionSeriesBySeriesNo != null && optionSeriesBySeriesNo.getExpiryDate() != 0) {
            // Nine zeros are appended to reach the 17-digit form dealOptionExpireDate cuts, e.g.
            // 12345678 becomes 12345678000000000 and then 1234.56.78.
            expireDateText = dealOptionExpireDate(optionSeriesBySeriesNo.getExpiryDate() + "000000000");
            seriesDate = getResources().getString(R.string.es_view_option_target_leaves_date_end) + " " + expireDateText;
            mTvSeriesDate.setText(seriesDate);
            mTvSeriesDateStill.setText(String.format(getResources().getString(R.string
                    .es_view_option_target_leaves_date), optionSeriesBySeriesNo.getExpiryDays()));
        } else {
            seriesDate = getResources().getString(R.string.es_view_option_target_leaves_date_end) + " " + "---";
            mTvSeriesDate.setText(seriesDate);
            mTvSeriesDateStill.setText("");
        }
    }

    /**
     * Takes the first eight characters of a 17-character digit string as year, month and day
     * joined with dots. Shorter input is parsed as a long and left-padded with zeros to 17 digits,
     * e.g. 1234567 plus nine zeros gives 01234567000000000 and then 0123.45.67; non-numeric short
     * input returns empty. Input of 17 or more characters is cut as it is, without parsing.
     */
    private String dealOptionExpireDate(String optionExpireDate) {
        if (TextUtils.isEmpty(optionExpireDate)) {
            return "";
        }
        if (optionExpireDate.length() < 17) {
            try {
                optionExpireDate = String.format(Locale.getDefault(), "%017d", Long.parseLong
                        (optionExpireDate));
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return optionExpireDate.substring(0, 4) + "." + optionExpireDate.substring(4, 6)
                + "." + optionExpireDate.substring(6, 8);
    }


    /**
     * Treats any value within 1e-10 of zero as zero, so tiny floating-point remainders such as
     * limit minus last still count as equal.
     */
    public boolean isPriceEquals0(double price) {
        return Math.abs(price) < Math.pow(10, -10);
    }

    /**
     * Inflates the layout into this view and caches its children; each constructor calls it, so
     * the fields are set before upDateInfo or setJumpListener can run.
     */
    private void initWidget(Context context) {
        LayoutInflater.from(context).inflate(R.layout.es_quote_es_view_option_bet, this);
        mTvContractName = (TextView) findViewById(R.id.es_tv_option_bet_contractName);
        mTvLastPrice = (TextView) findViewById(R.id.es_tv_option_bet_lastPrice);
        mTvPriceChange = (TextView) findViewById(R.id.es_tv_option_bet_priceChange);
        mTvChangePercent = (TextView) findViewById(R.id.es_tv_option_bet_changePercent);
        mTvMatchQty = (TextView) findViewById(R.id.es_tv_option_bet_matchQty);
        mTvPositionQty = (TextView) findViewById(R.id.es_tv_option_bet_positionQty);
        mTvMax = (TextView) findViewById(R.id.es_quote_option_header_tv_value_max);
        mTvMin = (TextView) findViewById(R.id.es_quote_option_header_tv_value_min);
        mTvDivideLine = (TextView) findViewById(R.id.es_tv_option_bet_divide);
        mTvPercentSymbol = (TextView) findViewById(R.id.es_tv_option_bet_percent_symbol);
        mTvSeriesDate = (TextView) findViewById(R.id.es_tv_option_bet_sreies_date);
        mTvSeriesDateStill = (TextView) findViewById(R.id.es_tv_option_bet_sreies_date_still);
        mItvJump = (EsIconTextView) findViewById(R.id.es_itv_jump);
    }

    /**
     * With isLimit set, the last price gets white text on a coloured background. Otherwise the
     * last price takes the change colour on the normal background. The change and percent texts,
     * the divider and the percent sign always take the change colour.
     */
    public void setTextColor(double priceChangeValue, boolean isLimit, int limitPrice) {
        int textColor = getTextColor(priceChangeValue);
        if (isLimit) {
            mTvLastPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.es_white));
            mTvDivideLine.setTextColor(textColor);
            mTvPercentSymbol.setTextColor(textColor);

            // Reached only with isLimit; a NOT_LIMIT_PRICE code here falls back to the normal
            // background.
            if (limitPrice == LIMIT_UP) {
                mTvLastPrice.setBackgroundResource(R.color.es_option_limit_up_bg);
            } else if (limitPrice == LIMIT_DOWN) {
                mTvLastPrice.setBackgroundResource(R.color.es_option_limit_down_bg);
            } else {
                mTvLastPrice.setBackgroundResource(R.color.es_viewBkColor);
            }

        } else {
            mTvLastPrice.setTextColor(textColor);
            // The background is reset on every non-limit call, so a limit colour from an earlier
            // update does not remain.
            mTvLastPrice.setBackgroundResource(R.color.es_viewBkColor);
            mTvDivideLine.setTextColor(textColor);
            mTvPercentSymbol.setTextColor(textColor);
        }
        mTvPriceChange.setTextColor(textColor);
        mTvChangePercent.setTextColor(textColor);
    }

    /**
     * Maps the sign of a difference to a colour: 0 blue, positive red, negative green. NaN matches
     * no branch and returns 0, a fully transparent colour.
     */
    private int getTextColor(double priceChangeValue) {
        int textColor = 0;

        if (priceChangeValue == 0) {
            textColor = ContextCompat.getColor(getContext(), R.color.es_option_blue_text_color);
        } else if (priceChangeValue > 0) {
            textColor = ContextCompat.getColor(getContext(), R.color.es_option_red_text_color);
        } else if (priceChangeValue < 0) {
            textColor = ContextCompat.getColor(getContext(), R.color.es_option_green_text_color);
        }
        return textColor;
    }

    /**
     * Attaches the listener to the jump icon; passing null clears it.
     */
    public void setJumpListener(View.OnClickListener listener){
        mItvJump.setOnClickListener(listener);
    }
}
