/*
 * Static helpers that turn the trade module's records into display text: the market, code and name
 * through the quote name table, prices and amounts through BigDecimal, the direction word and its
 * colour, a day count and a masked account, plus list checks and keyboard hiding. They keep no
 * state. Each number formatter checks isNumeric first, so text that is not a number comes back
 * unchanged and null comes back as "".
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;

import net.minidev.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the trade pages over the trade module's records: "54" market, "63" code, "64" name,
 * "112" direction (0 buy, 1 sell), "117" open/close (0 open), "129" order price.
 */
public class PbTradeDetailUtils {

    /**
     * Colour that getTradeDirection returns for buy records; COLOR_SELL below is the one for sell
     * records and for a null record.
     */
    public static final int COLOR_BUY = Color.parseColor("#E94B35");
    public static final int COLOR_SELL = Color.parseColor("#1AAF5D");

    /**
     * Null counts as empty, so callers need no separate null check; the array overload below keeps
     * the same rule.
     */
    public static boolean isListEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Puts the contract code into code and its name into name; returns the quote market id.
     */
    public static int getMarketInfoFromTradeInfo(JSONObject info, StringBuffer code, StringBuffer name) {
        // With no record nothing is appended and -1 is returned.
        if (info == null) {
            return -1;
        }
        int market = PbSTD.StringToInt(info.getAsString("54"));
        String contract = info.getAsString("63");
        // Appends rather than replaces, so the buffers should come in empty; a missing code leaves
        // code untouched, but the name lookup still runs with a null code.
        if (contract != null) {
            code.append(contract);
        }
        // The market is narrowed to short for the lookup. The name table's contract name wins, the
        // record's own "64" name is the fallback, and with neither the name buffer stays as it
        // was.
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) market, contract);
        if (item != null && !TextUtils.isEmpty(item.ContractName)) {
            name.append(item.ContractName);
        } else if (info.getAsString("64") != null) {
            name.append(info.getAsString("64"));
        }
        return market;
    }

    /**
     * The price decimals of the contract (2 when it is not in the name table).
     */
    public static int getMarketReservedDecimal(int market, String code) {
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem((short) market, code);
        // Contracts the quote side does not know get 2 decimals.
        return item == null ? 2 : item.PriceDecimal;
    }

    public static String getPrice(JSONObject info, int decimals) {
        // A null record or a missing "129" gives "", and a price that is not a number is returned
        // as it is.
        return formatWithDigits(info == null ? null : info.getAsString("129"), decimals);
    }

    /**
     * "买开", "卖平" and so on, from the direction and open/close fields.
     */
    public static String getTradeDirection(JSONObject info) {
        StringBuilder sb = new StringBuilder();
        getTradeDirection(info, sb);
        return sb.toString();
    }

    /**
     * Appends the direction text and returns its colour (red buy, green sell).
     */
    public static int getTradeDirection(JSONObject info, StringBuilder text) {
        // Only "0" means buy; a null record, a missing field or any other value reads as sell, so
        // a null record gives "卖" with the sell colour.
        boolean buy = info != null && "0".equals(info.getAsString("112"));
        text.append(buy ? "买" : "卖");
        String kp = info == null ? null : info.getAsString("117");
        // With no open/close field the text is the direction alone, e.g. "买"; "0" appends 开 and
        // any other value 平, so "112"="1" with "117"="1" gives "卖平".
        if (kp != null) {
            text.append("0".equals(kp) ? "开" : "平");
        }
        return buy ? COLOR_BUY : COLOR_SELL;
    }

    public static String formatWithDigits(String value, int digits) {
        if (!isNumeric(value)) {
            return value == null ? "" : value;
        }
        // Rounds half-up and prints without an exponent: "3.145" with 2 digits gives "3.15", and
        // "1E+3" gives "1000.00". The trim is needed because BigDecimal rejects surrounding
        // spaces.
        return new BigDecimal(value.trim()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Thousands separators and two decimals: "1234567.5" gives "1,234,567.50".
     */
    public static String formatCurrency(String value) {
        if (!isNumeric(value)) {
            return value == null ? "" : value;
        }
        // DecimalFormat rounds half-even, unlike formatWithDigits: "1.005" gives "1.00" here but
        // "1.01" there. The separators come from the default locale.
        return new DecimalFormat("#,##0.00").format(new BigDecimal(value.trim()));
    }

    public static String roundDecimal(String value) {
        return formatWithDigits(value, 2);
    }

    /**
     * Anything BigDecimal parses counts, including a sign and an exponent such as "-1e3"; null,
     * empty and blank strings do not.
     */
    public static boolean isNumeric(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Days from today to a yyyyMMdd date (negative once it has passed).
     */
    public static String getDaysFromDates(String date) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date due = fmt.parse(date);
            // Today is formatted and parsed back so that it lands on midnight like the due date;
            // otherwise the time of day would shift the difference.
            Date today = fmt.parse(fmt.format(new Date()));
            // Rounding instead of truncating keeps whole days across a 23- or 25-hour day: a due
            // date five days ahead gives 5 even if the span comes to 4.96 days. Today gives 0 and
            // past dates give negative counts.
            long days = Math.round((due.getTime() - today.getTime()) / (24.0 * 3600 * 1000));
            return String.valueOf(days);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Masks an account number but its first and last three characters: "12345678" gives "123**678".
     */
    public static String secrityAccount(String account) {
        // At six characters or fewer nothing would be left to hide after keeping three at each
        // end, so the account is returned whole; null gives "". Seven characters give one star, as
        // "1234567" gives "123*567".
        if (account == null || account.length() <= 6) {
            return account == null ? "" : account;
        }
        StringBuilder sb = new StringBuilder(account.substring(0, 3));
        for (int i = 3; i < account.length() - 3; i++) {
            sb.append('*');
        }
        return sb.append(account.substring(account.length() - 3)).toString();
    }

    public static void hideSoftInputMethod(View view, Activity activity) {
        // The activity must not be null; a null view or a missing input service makes the call do
        // nothing.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
