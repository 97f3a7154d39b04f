/*
 * Binds one quote cell of the option list table. Given a column position and a contract's quote,
 * it picks which quote field to show, formats it, and colors the text by the price move. It also
 * shades the background by comparing quoteOptionData's last price with the row's strike price.
 * setCell drives the whole path, calling getBetValue, setTextColorByIndex,
 * getTextBackgroundColorInTask and initUI in turn. State is shared through EsOptionListData: its
 * call-side flag mirrors the column order and flips the background colors, and its current series
 * and contract pair list supply the strike price. Text size and row height come from the saved
 * quote text size setting.
 */
package com.zenbenia.ui.view.tableview.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsOptionListData;
import com.zenbenia.ui.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.zenbenia.ui.view.tableview.model.Cell;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/***
 * 表格单元格ViewHolder
 *
 *
 */

public class CellViewHolder extends AbstractViewHolder {
    @NonNull
    private final TextView cell_textview;
    @NonNull
    private final LinearLayout cell_container;

    /**
     * Column positions run from 0 to 16 when calls are on the left; otherwise setCell maps
     * position p to 16 - p, so the two sides are mirror images.
     */
    private static final int POSITION= 0;
    private static final int PRICE_CHANGE_PERCENTAGE= 1;
    private static final int PRICE_CHANGE= 2;
    private static final int PRE_SETTLE_PRICE= 3;
    private static final int TOTAL_QTY= 4;
    private static final int RHO= 5;
    private static final int VEGA= 6;
    private static final int THETA= 7;
    private static final int GAMMA= 8;
    private static final int DELTA= 9;
    private static final int VOLATILLITY= 10;
    private static final int SELL_QTY= 11;
    private static final int SELL_PRICE= 12;
    private static final int BUY_QTY= 13;
    private static final int BUY_PRICE= 14;
    private static final int LAST_QTY = 15;
    private static final int LAST_PRICE = 16;

    /**
     * Looks up the text view and its container once, so each later bind reuses them.
     */
    public CellViewHolder(@NonNull final View itemView) {
        super(itemView);

        cell_textview = itemView.findViewById(R.id.cell_data);
        cell_container = itemView.findViewById(R.id.cell_container);
    }

    /***
     * 设置行情信息值及样式
     * @param cell 行情信息配置及所属配对行下标
     * @param quoteBetData 行情信息
     * @param quoteOptionData left or right
     * @param index 索引值
     */
    public void setCell(@Nullable Cell cell, QuoteBetData quoteBetData, QuoteBetData quoteOptionData, int index, int position) {
        // The cell's data must be a Contract. With no contract the method returns before touching
        // the view, so the holder keeps whatever it showed last.
        Contract data = (Contract) cell.getData();

        if (data == null) {
            return;
        }

        boolean isLShowCall = EsOptionListData.getInstance().getIsLShowCall();
        //如果是右侧看涨，字段和左侧反过来
        position = (isLShowCall==true ? position : 16-position);

        //从QuoteBetData获取相应字段值
        cell_textview.setText((getBetValue(quoteBetData, position)));

        //根据index列，设置字体颜色，值为颜色的id
        setTextColorByIndex(cell_textview, position, quoteBetData);

        //设置背景颜色
        List<OptionContractPair> listOfOptionContractPairs = EsOptionListData.getInstance()
                .getOptionContractPairsOfSeries();
        // Background shading needs the contract pair at this row index, the current series and its
        // commodity. If any of these is missing, the background is not changed on this bind.
        if (index < listOfOptionContractPairs.size()) {
            if (listOfOptionContractPairs.get(index) != null) {
                OptionContractPair optionContractPair = listOfOptionContractPairs.get(index);

                OptionSeries curOptionSeries = EsOptionListData.getInstance().getCurrentOptionSeries();
                double strikePrice = 0.0;

                if (curOptionSeries != null) {
                    Commodity commodity = curOptionSeries.getCommodity();
                    if (commodity != null) {
                        String strikeStrPrice = optionContractPair.getStrikePrice();
                        int priceDeno = commodity.getPriceDeno();
                        // When the commodity quotes prices as fractions (denominator above 1), the
                        // strike string is first turned into a decimal string so parseDouble can
                        // read it.
                        if (priceDeno > 1) {
                            strikeStrPrice = EsDataApi.getDoubleStrFromFractionStr(strikeStrPrice, priceDeno);
                        }
                        // The strike is compared with quoteOptionData's last price after scaling
                        // by this contract's commodity price multiple, and the result picks the
                        // background color.
                        strikePrice = Double.parseDouble(strikeStrPrice);
                        //根据行情类型，设置对应的字体背景颜色
                        cell_textview.setBackgroundColor(
                                getTextBackgroundColorInTask(quoteOptionData.getLastPrice(),
                                                             strikePrice,
                                                             data.getCommodity().getPriceMultiple()));
                    }
                }
            }
        }

        // Width comes from the header title width dimension and is set again on each bind, since
        // the holder may be reused.
        cell_container.getLayoutParams().width = itemView.getContext().getResources().
                getDimensionPixelSize(R.dimen.es_option_list_header_title_width);

        // initUI sets height and text size after the text and colors are in place. The final
        // requestLayout makes the text view measure again with the new sizes.
        initUI();

        cell_textview.requestLayout();
    }


    /**
     * Maps the saved quote text size setting to a text size and row height: 0 gives x58 and x112,
     * 1 gives x50 and x100, 2 gives x44 and x84, and 3 gives x38 and x70. Any other value keeps
     * the x44 text and y84 height defaults.
     */
    private void initUI() {
        float textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x44);
        int containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y84);
        int textSizeType = EsSPHelperProxy.getQuoteTextSize(itemView.getContext());
        if (textSizeType == 0) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x58);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x112);
        }
        else if (textSizeType == 1) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x50);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x100);
        }
        else if (textSizeType == 2) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x44);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x84);
        }
        else if (textSizeType == 3) {
            textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x38);
            containerHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x70);
        }

        ViewGroup.LayoutParams layoutParams = cell_container.getLayoutParams();
        layoutParams.height = containerHeight;
        cell_container.setLayoutParams(layoutParams);

        // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX stops it
        // being scaled a second time.
        cell_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /***
     * 根据行情信息类型，设置对应字体颜色
     * @param textview
     * @param position
     */
    private void setTextColorByIndex(TextView textview, int position, QuoteBetData quoteBetData) {
        // Every price-like column, Greeks included, takes its color from the contract's last price
        // against its previous settlement price, not from its own value. Quantity columns are
        // always the skin's orange. A position outside 0 to 16 leaves the color unchanged.
        switch (position) {
            case LAST_PRICE:
            case VOLATILLITY:
            case DELTA:
            case GAMMA:
            case THETA:
            case VEGA:
            case RHO:
            case PRICE_CHANGE_PERCENTAGE:
            case PRICE_CHANGE:
            case BUY_PRICE:
            case SELL_PRICE:
            case PRE_SETTLE_PRICE: {
                double prePrice = quoteBetData.getPreSettlePrice();
                double curPrice = quoteBetData.getLastPrice();

                // Example: pre-settle 10.0 and last 12.5 give a change of 2.5, so the text uses
                // the price-up color.
                textview.setTextColor(getTextColor(curPrice - prePrice, curPrice));
            }
                break;
            case BUY_QTY:
            case SELL_QTY:
            case LAST_QTY:
            case POSITION:
            case TOTAL_QTY: {
                textview.setTextColor(SkinCompatResources.getColor(itemView.getContext(), R.color.es_orange));
            }
                break;


        }
    }

    /***
     * 根据行情信息类型，拼接显示值字符串
     * @param quoteBetData
     * @param position
     * @return
     */
    private String getBetValue(QuoteBetData quoteBetData, int position) {
        // A missing or invalid quote shows "--". A position that matches no column also falls
        // through to the "--" default.
        if (quoteBetData == null || !quoteBetData.isValid()) {
            return "--";
        }

        String result = "--";
        switch (position) {
            case POSITION//持仓
                    : result = quoteBetData.getPosition().toString();
                break;
            case PRICE_CHANGE_PERCENTAGE: {
                result = quoteBetData.getPriceChangePercentageString();
            }
                break;
            case PRICE_CHANGE: {
                result = quoteBetData.getPriceChangeString();
            }
                break;
            case PRE_SETTLE_PRICE: {
                result = (quoteBetData.getPreSettlePriceString());
            }
                break;
            case TOTAL_QTY: {
                result = (quoteBetData.getTotalQty().toString());
            }
                break;
            case RHO:
                result = (quoteBetData.getRhoString());
                break;
            case VEGA:
                result = (quoteBetData.getVegaString());
                break;
            case THETA:
                result = (quoteBetData.getThetaString());
                break;
            case GAMMA:
                result = (quoteBetData.getGammaString());
                break;
            case DELTA:
                result = (quoteBetData.getDeltaString());
                break;
            case VOLATILLITY:
                result = (quoteBetData.getVolatilityString());
                break;
            case SELL_QTY:
                result = (quoteBetData.getSellQty().toString());
                break;
            case SELL_PRICE:
                result = (quoteBetData.getSellPriceString());
                break;
            case BUY_QTY:
                result = (quoteBetData.getBuyQty().toString());
                break;
            case BUY_PRICE:
                result = (quoteBetData.getBuyPriceString());
                break;
            case LAST_QTY:
                result = (quoteBetData.getLastQty().toString());
                break;
            case LAST_PRICE:
                result = (quoteBetData.getLastPriceString());
                break;
        }

        return result;
    }

    /**
     ** 根据配对合约的最新价以及行权价进行比较，来设置改行相应的背景颜色
     *
     */
    private int getTextBackgroundColorInTask(double last_price,
                                             double strikePrice,
                                             float priceMultiple) {
        // Starts transparent, and stays so if none of the three comparisons holds, as when either
        // value is NaN.
        int intResult = Color.TRANSPARENT;
        // 标记是否显示认购
        boolean isLShowCall = EsOptionListData.getInstance().getIsLShowCall();

        // Example: strike 3.5 with multiple 10 becomes 35.0. A last price of 36.0 is above it,
        // giving the last-bigger color when calls are on the left and the last-smaller color when
        // they are on the right. The at-strike color needs the scaled values to be exactly equal.
        strikePrice *= priceMultiple;
        if (strikePrice == last_price) {
            intResult = SkinCompatResources.getColor(itemView.getContext(),R.color.es_option_list_adapter);
        }
        else if(strikePrice < last_price) {
            intResult = isLShowCall?
            SkinCompatResources.getColor(itemView.getContext(), R.color.es_option_list_adapter_last_bigger) :
            SkinCompatResources.getColor(itemView.getContext(), R.color.es_option_list_adapter_last_smaller);
        }
        else if (strikePrice > last_price) {
            intResult = isLShowCall ?
            SkinCompatResources.getColor(itemView.getContext(),R.color.es_option_list_adapter_last_smaller):
            SkinCompatResources.getColor(itemView.getContext(),R.color.es_option_list_adapter_last_bigger);
        }

        return intResult;
    }

    /**
     * Uses neutral blue when there is no last price (0) or no change; otherwise it uses the up or
     * down price color. These colors come from ContextCompat, not from the skin resources used
     * elsewhere in this holder.
     */
    private int getTextColor(double change, double lastPrice) {
        int ret;

        if (lastPrice == 0 || change == 0) {
            ret = ContextCompat.getColor(itemView.getContext(), R.color.es_blueTextColor);
        }
        else if (change > 0) {                          // 上涨
            ret = ContextCompat.getColor(itemView.getContext(), R.color.es_priceUpColor);
        }
        else {                                          // 下跌
            ret = ContextCompat.getColor(itemView.getContext(), R.color.es_priceDownColor);
        }

        return ret;
    }
}
