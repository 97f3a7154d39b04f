package com.zenbenia.ui.trade.point;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.trade.EsTradePointData;

import java.math.BigInteger;

/**
 * The price cell of a ladder row: the price, the long (before it) and short (after it) position held at
 * that price, and a highlight on the row of the last price.
 */
public class EsTradeClickPriceView extends AppCompatTextView {

    public EsTradeClickPriceView(Context context) {
        super(context);
    }

    public EsTradeClickPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EsTradeClickPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param buyPosition  long lots held at this price, or null
     * @param sellPosition short lots held at this price, or null
     * @param isLastPrice  the row of the last price
     */
    public void setPrice(double price, BigInteger buyPosition, BigInteger sellPosition, boolean isLastPrice) {
        Contract contract = EsTradePointData.getInstance().getContract();
        String priceText = contract == null ? String.valueOf(price)
                : EsDataApi.formatPrice(contract.getCommodity(), price);
        StringBuilder text = new StringBuilder();
        if (buyPosition != null && buyPosition.signum() > 0) {
            text.append(getContext().getString(R.string.es_click_price_long, buyPosition.toString())).append(' ');
        }
        text.append(priceText);
        if (sellPosition != null && sellPosition.signum() > 0) {
            text.append(' ').append(getContext().getString(R.string.es_click_price_short, sellPosition.toString()));
        }
        setText(text);
        setBackgroundResource(isLastPrice ? R.color.es_trade_list_selected : android.R.color.transparent);
    }
}
