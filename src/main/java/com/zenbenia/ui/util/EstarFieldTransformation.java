package com.zenbenia.ui.util;

import android.content.Context;

import com.zenbenia.ui.R;

/**
 * Texts for the app's own field codes: order price types, the default price of stop orders and the
 * column keys of the quote list header.
 */
public final class EstarFieldTransformation {

    private EstarFieldTransformation() {
    }

    /**
     * 1 the typed price, 2 last, 3 queue, 4 counter, 5 market, 6 exceed; the same texts as the keys of
     * the price keyboard.
     */
    public static String priceTypeToStr(Context context, int priceType) {
        switch (priceType) {
            case 2:
                return context.getString(R.string.es_price_type_latest);
            case 3:
                return context.getString(R.string.es_price_type_queue);
            case 4:
                return context.getString(R.string.es_price_type_counter);
            case 5:
                return context.getString(R.string.es_price_type_market);
            case 6:
                return context.getString(R.string.es_price_type_exceed);
            default:
                return context.getString(R.string.es_price_type_custom);
        }
    }

    /**
     * Title of the default order price list of a stop order kind.
     */
    public static String getOrderStringByDefaultOrderPrice(Context context, String orderType) {
        if ("EsStopLoseAndBreakEvenPrice".equals(orderType)) {
            return context.getString(R.string.es_default_order_price_stop_loss);
        } else if ("EsStopProfitPrice".equals(orderType)) {
            return context.getString(R.string.es_default_order_price_stop_profit);
        }
        return context.getString(R.string.es_default_order_price);
    }

    /**
     * The header text of one quote list column key ("rise", "matchQty", ...).
     */
    public static String getSingleQuoteTitle(Context context, String key) {
        int resId = context.getResources().getIdentifier("es_quote_title_" + key, "string",
                context.getPackageName());
        return resId == 0 ? key : context.getString(resId);
    }

    /**
     * The header text of a two-line column, keys joined by '-' ("rise-riseDiff").
     */
    public static String getActivityDoubleQuoteTitle(Context context, String keys) {
        String[] parts = keys.split("-");
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                title.append('/');
            }
            title.append(getSingleQuoteTitle(context, parts[i]));
        }
        return title.toString();
    }
}
