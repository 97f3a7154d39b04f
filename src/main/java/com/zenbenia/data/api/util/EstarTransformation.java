/*
 * Turns the one-character codes found in orders, positions, transfers, contracts and warnings into
 * text the screens can show. Most methods are a static switch that looks up a string resource
 * through the given Context, so the words follow that Context's resources, and a code not listed
 * returns the shared unknown text rather than null. Matching is on the exact character, so case
 * matters and 'm' and 'M' are different codes. No state is kept between calls; only
 * convertPriceMonitorReachToStr does more than one lookup, first reformatting a price through
 * EsDataApi and then filling it into a resource template.
 */
package com.zenbenia.data.api.util;

import android.content.Context;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;

/**
 * The engine's one-letter codes (direction, offset, order state and type, strategy, price types
 * and so on) as the text the screens show.
 */
public class EstarTransformation {

    /**
     * 'B' gives the buy text and 'S' the sell text; any other character, including a lowercase 'b'
     * or '\0', gives the unknown text.
     */
    public static String Direct2BuySellString(Context context, char value) {
        switch (value) {
            case 'B':
                return context.getString(R.string.es_data_buy);
            case 'S':
                return context.getString(R.string.es_data_sell);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * Reads the same 'B'/'S' codes as Direct2BuySellString but shows them as long and short.
     */
    public static String Direct2LongShortString(Context context, char value) {
        switch (value) {
            case 'B':
                return context.getString(R.string.es_data_long);
            case 'S':
                return context.getString(R.string.es_data_short);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'O' open, 'C' cover and 'T' cover today each get their own label; anything else is unknown.
     */
    public static String Offset2String(Context context, char value) {
        switch (value) {
            case 'O':
                return context.getString(R.string.es_data_open);
            case 'C':
                return context.getString(R.string.es_data_cover);
            case 'T':
                return context.getString(R.string.es_data_cover_today);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * Digits '1' and '2' are market and limit, while letters mark the conditional kinds; 'U' here
     * shows break even, although StrategyType2String shows 'U' as trailing.
     */
    public static String OrderType2String(Context context, char value) {
        switch (value) {
            case '1':
                return context.getString(R.string.es_data_market);
            case '2':
                return context.getString(R.string.es_data_limit);
            case 'C':
                return context.getString(R.string.es_data_condition);
            case 'O':
                return context.getString(R.string.es_data_stop_loss);
            case 'S':
                return context.getString(R.string.es_data_stop_profit);
            case 'U':
                return context.getString(R.string.es_data_break_even);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * Several codes share one label: 'O' and 'L' both show stop loss, 'S' and 'P' stop profit,
     * 'U', 'T' and 'F' trailing, and 'C', 'D' and 'E' condition, so the text alone cannot tell
     * these codes apart.
     */
    public static String StrategyType2String(Context context, char value) {
        switch (value) {
            case 'O':
                return context.getString(R.string.es_data_stop_loss);
            case 'L':
                return context.getString(R.string.es_data_stop_loss);
            case 'S':
                return context.getString(R.string.es_data_stop_profit);
            case 'P':
                return context.getString(R.string.es_data_stop_profit);
            case 'U':
                return context.getString(R.string.es_data_trailing);
            case 'B':
                return context.getString(R.string.es_data_break_even);
            case 'T':
                return context.getString(R.string.es_data_trailing);
            case 'F':
                return context.getString(R.string.es_data_trailing);
            case 'C':
                return context.getString(R.string.es_data_condition);
            case 'D':
                return context.getString(R.string.es_data_condition);
            case 'E':
                return context.getString(R.string.es_data_condition);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'P' shows a stop given as a price, 'D' a stop given as a distance.
     */
    public static String stopPriceType2Str(Context context, char value) {
        switch (value) {
            case 'P':
                return context.getString(R.string.es_data_stop_price);
            case 'D':
                return context.getString(R.string.es_data_stop_distance);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'N' and 'L' both show the last price; 'B' and 'A' show the bid and the ask.
     */
    public static String triggerModeType2Str(Context context, char value) {
        switch (value) {
            case 'N':
                return context.getString(R.string.es_data_last_price);
            case 'L':
                return context.getString(R.string.es_data_last_price);
            case 'B':
                return context.getString(R.string.es_data_bid_price);
            case 'A':
                return context.getString(R.string.es_data_ask_price);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /** An order's price type: 'A' a price of its own, 'M' the counter price, 'L' last, 'Q' queue, 'm' market. */
    public static String apiPriceTypeToStr(Context context, char value) {
        // The lowercase 'm' is a separate case from 'M', so 'M' shows the counter price and 'm'
        // the market text.
        switch (value) {
            case 'A':
                return context.getString(R.string.es_data_price_limit);
            case 'M':
                return context.getString(R.string.es_data_price_opponent);
            case 'L':
                return context.getString(R.string.es_data_price_last);
            case 'Q':
                return context.getString(R.string.es_data_price_queue);
            case 'm':
                return context.getString(R.string.es_data_market);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'S' and 'M' both show the spread text and 'Z' the index text; a lowercase 's' is not listed
     * here and falls to unknown.
     */
    public static String contractTypeToStr(Context context, char value) {
        switch (value) {
            case 'F':
                return context.getString(R.string.es_data_type_future);
            case 'O':
                return context.getString(R.string.es_data_type_option);
            case 'S':
                return context.getString(R.string.es_data_type_spread);
            case 'M':
                return context.getString(R.string.es_data_type_spread);
            case 'Z':
                return context.getString(R.string.es_data_type_index);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * '\0', the value of a char that was never set, is shown as the app way, the same as 'A' and
     * 'E'.
     */
    public static String delegateWayToStr(Context context, char value) {
        switch (value) {
            case 'C':
                return context.getString(R.string.es_data_way_client);
            case 'S':
                return context.getString(R.string.es_data_way_system);
            case 'A':
            case 'E':
                return context.getString(R.string.es_data_way_app);
            case '\0':
                return context.getString(R.string.es_data_way_app);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'I' is money in and 'O' money out; any other code is unknown.
     */
    public static String bankTransferDirectToStr(Context context, char value) {
        switch (value) {
            case 'I':
                return context.getString(R.string.es_data_transfer_in);
            case 'O':
                return context.getString(R.string.es_data_transfer_out);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'Y' done, 'N' failed and 'W' still waiting; any other status is unknown.
     */
    public static String bankTransferStautsToStr(Context context, char value) {
        switch (value) {
            case 'Y':
                return context.getString(R.string.es_data_transfer_done);
            case 'N':
                return context.getString(R.string.es_data_transfer_failed);
            case 'W':
                return context.getString(R.string.es_data_transfer_waiting);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /**
     * 'S', 'M' and 'W' each name one confirmation channel; any other code is unknown.
     */
    public static String secondaryConfirmTypeToStr(Context context, char value) {
        switch (value) {
            case 'S':
                return context.getString(R.string.es_data_confirm_sms);
            case 'M':
                return context.getString(R.string.es_data_confirm_email);
            case 'W':
                return context.getString(R.string.es_data_confirm_wechat);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /** The state of an order; orderType is not needed to tell the states apart. */
    public static String OrderState2String(Context context, char state, char orderType) {
        // Only the twelve listed state codes get a label; any other, such as '2', returns the
        // unknown text.
        switch (state) {
            case '0':
                return context.getString(R.string.es_data_state_sent);
            case '1':
                return context.getString(R.string.es_data_state_accepted);
            case '3':
                return context.getString(R.string.es_data_state_waiting);
            case '4':
                return context.getString(R.string.es_data_state_queued);
            case '5':
                return context.getString(R.string.es_data_state_part_filled);
            case '6':
                return context.getString(R.string.es_data_state_filled);
            case '9':
                return context.getString(R.string.es_data_state_cancelled);
            case 'B':
                return context.getString(R.string.es_data_state_part_cancelled);
            case 'F':
                return context.getString(R.string.es_data_state_failed);
            case 'H':
                return context.getString(R.string.es_data_state_triggered);
            case 'N':
                return context.getString(R.string.es_data_state_waiting_parent);
            case 'D':
                return context.getString(R.string.es_data_state_suspended);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /** The hedge flag; a contract number is given for exchanges that name it differently. */
    public static String Hedge2String(Context context, char hedge, String contractNo) {
        // 'T' and an unset '\0' both show speculation, so a hedge flag that was never filled in
        // reads the same as an explicit one.
        switch (hedge) {
            case 'T':
            case '\0':
                return context.getString(R.string.es_data_hedge_speculate);
            case 'B':
                return context.getString(R.string.es_data_hedge_hedge);
            case 'S':
                return context.getString(R.string.es_data_hedge_arbitrage);
            default:
                return context.getString(R.string.es_data_unknown);
        }
    }

    /** '>' or 'g' at or above, '<' or 'l' at or below. */
    public static String conditionCompareType2Str(char compare) {
        // Needs no Context; only '<' and 'l' give the at-or-below sign, and every other character,
        // unknown ones included, gives the at-or-above sign.
        return compare == '<' || compare == 'l' ? "\u2264" : "\u2265";
    }

    /**
     * One reached limit of a price warning, as the engine reports it: reason "1" price at or
     * above the upper limit, "2" at or below the lower, "3"/"4" the change in percent; value is
     * the price or change that reached it.
     */
    public static String convertPriceMonitorReachToStr(Context context, Contract contract, String reason, String value) {
        // The value is reformatted only for the two price reasons and only when a contract is
        // given; e.g. reason "1" with value "3500" is passed as 3500.0 to EsDataApi.formatPrice
        // for the contract's commodity, while reason "3" with "2.5" is used unchanged.
        String shown = value;
        if (contract != null && ("1".equals(reason) || "2".equals(reason))) {
            try {
                shown = EsDataApi.formatPrice(contract.getCommodity(), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                // A value that does not parse as a number is shown as it came instead of failing
                // the whole message.
                shown = value;
            }
        }
        switch (reason) {
            case "1":
                return context.getString(R.string.es_data_reach_price_max, shown);
            case "2":
                return context.getString(R.string.es_data_reach_price_min, shown);
            case "3":
                return context.getString(R.string.es_data_reach_growth_max, shown);
            case "4":
                return context.getString(R.string.es_data_reach_growth_min, shown);
            // An unknown reason returns the bare value with no label around it.
            default:
                return shown;
        }
    }
}
