package com.galrero.uimanager.data.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Display helpers of the quote screens: a contract's field by field id as text and colour, price,
 * volume and amount formatting (prices are integers scaled by PriceRate, shown with PriceDecimal
 * digits), view-type tests, sizes and the theme walk.
 * <p>
 * Field ids: 1 previous close, 2 open, 3 high, 4 low, 5 last price, 6 volume, 7 amount,
 * 8 current volume, 9 open interest, 10 code, 11 previous settlement, 12 settlement, 13 upper
 * limit, 14 lower limit, 17 amplitude, 18 average price, 22 name, 23 exchange code, 24 change
 * percent, 25 change percent (options against the previous settlement), 31 open-interest change,
 * 32 change, 300 strike price, 301 and 308 expiry date, 302 underlying code.
 */
public class PbViewTools {
    public static final String VIEW_DEFAULT_EMPTY_PRICE = "----";
    public static final SparseIntArray viewTypeConvertArray = new SparseIntArray();

    static {
        for (int i = 0; i <= 15; i++) {
            viewTypeConvertArray.put(i, i);
        }
        for (int i = 1000; i <= 1003; i++) {
            viewTypeConvertArray.put(i, i);
        }
    }

    // ---------------------------------------------------------------- sizes

    private static DisplayMetrics metrics(Context ctx) {
        Context c = ctx != null ? ctx : PbGlobalData.getInstance().getContext();
        return c.getResources().getDisplayMetrics();
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * metrics(ctx).density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static float dip2pxF(Context ctx, float dp) {
        return dp * metrics(ctx).density;
    }

    public static float dip2pxF(float dp) {
        return dip2pxF(null, dp);
    }

    public static int px2dip(Context ctx, float px) {
        return (int) (px / metrics(ctx).density + 0.5f);
    }

    public static DisplayMetrics getScreenSize(Context ctx) {
        return metrics(ctx);
    }

    public static int getFontHeight(float fontSize) {
        Paint p = new Paint();
        p.setTextSize(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Draws text in the box (left, right, top, bottom) as the paint aligns it: from left, about the
     * middle or up to right. A bottom above top puts the text's top at top; else it is centred
     * between the two.
     */
    public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        Paint.Align align = paint.getTextAlign();
        float x = align == Paint.Align.CENTER ? (left + right) / 2f : align == Paint.Align.RIGHT ? right : left;
        float y = bottom > top ? top + (bottom - top - (fm.descent - fm.ascent)) / 2f - fm.ascent : top - fm.ascent;
        canvas.drawText(text, x, y, paint);
    }

    public static float getDistanceOf2p(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static float cross(float ax, float ay, float bx, float by) {
        return ax * by - ay * bx;
    }

    /** Whether segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4). */
    public static boolean isIntersect(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d1 = cross(x4 - x3, y4 - y3, x1 - x3, y1 - y3);
        float d2 = cross(x4 - x3, y4 - y3, x2 - x3, y2 - y3);
        float d3 = cross(x2 - x1, y2 - y1, x3 - x1, y3 - y1);
        float d4 = cross(x2 - x1, y2 - y1, x4 - x1, y4 - y1);
        return d1 * d2 <= 0 && d3 * d4 <= 0;
    }

    /** Where the lines through the two segments meet (null when parallel). */
    public static PointF getIntersectPoint(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d == 0) {
            return null;
        }
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d);
    }

    /** Applies the theme to every view below the group that follows theme changes. */
    public static void traversalViewTheme(ViewGroup group) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof PbOnThemeChangedListener) {
                ((PbOnThemeChangedListener) v).onThemeChanged();
            }
            if (v instanceof ViewGroup) {
                traversalViewTheme((ViewGroup) v);
            }
        }
    }

    // ---------------------------------------------------------------- view types

    public static boolean isTrendViewType(int viewType) {
        return viewType == 1000 || viewType == 1001 || viewType == 1002;
    }

    public static boolean isKLineViewType(int viewType) {
        return (viewType >= 0 && viewType < 1000) || viewType == 1003;
    }

    public static boolean isBiaodiViewType(int viewType) {
        return viewType == 1002 || viewType == 1003;
    }

    public static boolean isNotBiaodiKLineViewType(int viewType) {
        return viewType >= 0 && viewType < 1000;
    }

    /** Minute and hour K-lines: 1m (1), 5m (2), 1h (3), 3m, 10m, 15m, 30m (7-10) and 2h to 4h (11-13); 5, 6, 14 and 15 are week to year. */
    public static boolean isMinKLineType(int viewType) {
        return viewType >= 1 && viewType <= 3 || viewType >= 7 && viewType <= 13;
    }

    public static boolean isViewTypeSameKine(int a, int b) {
        return (isKLineViewType(a) && isKLineViewType(b)) || (isTrendViewType(a) && isTrendViewType(b));
    }

    // ---------------------------------------------------------------- formatting

    private static String format(double v, int decimal) {
        return BigDecimal.valueOf(v).setScale(Math.max(0, decimal), RoundingMode.HALF_UP).toPlainString();
    }

    /** price/rate with decimal digits; 0 (no price) shows as "----". */
    public static String getStringByPrice(int price, int lastPrice, short decimal, int rate) {
        if (price == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        return format((double) price / (rate == 0 ? 1 : rate), decimal);
    }

    public static String getStringByPrice(int price, int lastPrice, int decimal, int rate) {
        return getStringByPrice(price, lastPrice, (short) decimal, rate);
    }

    /** A signed value (a change) in price units; withSign adds "+" to a rise. */
    public static String getStringByInt(int value, short decimal, int rate, boolean withSign) {
        String s = format((double) value / (rate == 0 ? 1 : rate), decimal);
        return withSign && value > 0 ? "+" + s : s;
    }

    public static float getFloatPriceByInt(int price, short decimal, int rate) {
        return (float) price / (rate == 0 ? 1 : rate);
    }

    public static String getStringByFloatPrice(float price, int decimal) {
        return format(price, decimal);
    }

    public static String getStringByFloatPrice(float price, int ignored, short decimal) {
        return format(price, decimal);
    }

    public static String getStringByFloatPrice(float price, short decimal) {
        return format(price, decimal);
    }

    /** The number with decimal digits ("" stays ""). */
    public static String getFromatDotlenPrice(String price, int decimal) {
        if (price == null || price.isEmpty() || VIEW_DEFAULT_EMPTY_PRICE.equals(price)) {
            return price;
        }
        return format(PbSTD.StringToDouble(price), decimal);
    }

    /** Change percent of diff against base (with "%", and "+" on a rise with withSign); base 0 shows "----". */
    public static String getZDF(int diff, int base, int decimal, boolean withSign, boolean withPercent) {
        if (base == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        double pct = diff * 100.0 / base;
        String s = format(pct, decimal);
        if (withSign && pct > 0) {
            s = "+" + s;
        }
        return withPercent ? s + "%" : s;
    }

    private static String bigNumber(double v, int maxLen) {
        double a = Math.abs(v);
        String s;
        if (a >= 100000000d) {
            s = format(v / 100000000d, 2) + "亿";
        } else if (a >= 10000d) {
            s = format(v / 10000d, 2) + "万";
        } else {
            s = format(v, 0);
        }
        return s;
    }

    public static String getStringByVolume(long volume, short market, int volUnit, int maxLen, boolean withUnit, boolean ignored) {
        return bigNumber((double) volume / Math.max(1, volUnit), maxLen) + (withUnit ? "手" : "");
    }

    public static String getStringByVolume(int volume, short market, int volUnit, int maxLen, boolean withUnit, boolean ignored) {
        return getStringByVolume((long) volume, market, volUnit, maxLen, withUnit, ignored);
    }

    public static String getStringByAmount(long amount, short market, int unit, int maxLen, boolean withUnit, boolean money) {
        return bigNumber((double) amount / Math.max(1, unit), maxLen) + (withUnit && money ? "元" : "");
    }

    /** Steps a price up or down by one minimum price step. */
    public static String getPriceByStep(String price, float step, boolean up, int decimal) {
        double p = PbSTD.StringToDouble(price);
        if (price == null || price.isEmpty() || VIEW_DEFAULT_EMPTY_PRICE.equals(price)) {
            return price;
        }
        p = up ? p + step : Math.max(0, p - step);
        return format(p, decimal);
    }

    public static String getPriceByStep(String price, float step, boolean up, short decimal) {
        return getPriceByStep(price, step, up, (int) decimal);
    }

    /** hhmm of a time given as hhmm or hhmmss. */
    public static int getHourTime(int time) {
        return time >= 10000 ? time / 100 : time;
    }

    /** A ratio as percent text with two decimals ("12.34%"). */
    public static String getPercent(float ratio) {
        return format(ratio * 100, 2) + "%";
    }

    public static String getDayTime(int yyyymmdd) {
        return String.format(Locale.US, "%02d-%02d", yyyymmdd / 100 % 100, yyyymmdd % 100);
    }

    public static String getDayTime(Integer yyyymmdd) {
        return getDayTime(yyyymmdd == null ? 0 : yyyymmdd.intValue());
    }

    /** Days from today (or from the given trade date, its first argument) to the date (yyyyMMdd). */
    public static int getDaysDruationFromToday(int today, int date) {
        Calendar a = Calendar.getInstance();
        if (today > 0) {
            a.set(today / 10000, today / 100 % 100 - 1, today % 100, 0, 0, 0);
        } else {
            a.set(a.get(Calendar.YEAR), a.get(Calendar.MONTH), a.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        }
        Calendar b = Calendar.getInstance();
        b.set(date / 10000, date / 100 % 100 - 1, date % 100, 0, 0, 0);
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000d);
    }

    /** Field ids of a subscription as the JSON array its callers put in ("[5,6,24]"). */
    public static String getHQSubscribeFieldNoArray(ArrayList<String> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        return "[" + sb + "]";
    }

    /**
     * Sort condition: the change is measured against the previous settlement for the outer markets, and
     * for futures and options while 以昨结算计算涨跌 is on, as their lists show it (getCustomZDPrice).
     */
    public static void setZDSortBaseType(PbJSONObject json, int sortType, String kind) {
        boolean bySettlement = ("QH".equals(kind) || "QQ".equals(kind)) && isZDBySettlementChosen() || "WP".equals(kind);
        json.put("7", bySettlement ? "1" : "0", false);
    }

    // ---------------------------------------------------------------- change base

    /**
     * The price changes are measured against: previous settlement for futures and options while
     * 以昨结算计算涨跌 (the detail drawer's 涨跌 page, PREF_KEY_ZHANGDIE_BY_SETTLE) is on, else previous close.
     */
    public static int getCustomZDPrice(PbStockRecord record) {
        if (record == null || record.HQRecord == null) {
            return 0;
        }
        PbHQRecord q = record.HQRecord;
        int base = isZDBySettlement(record) ? q.nLastClear : q.nLastClose;
        return base != 0 ? base : q.nLastClose;
    }

    private static boolean isZDBySettlement(PbStockRecord record) {
        return record != null && (PbDataTools.isStockQH(record.MarketID, record.GroupFlag) || PbDataTools.isStockQiQuan(record.MarketID)
                || PbDataTools.isStockQHQiQuan(record.MarketID, record.GroupFlag) || PbDataTools.isStockGZQiQuan(record.MarketID, record.GroupFlag))
                && isZDBySettlementChosen();
    }

    private static boolean isZDBySettlementChosen() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_ZHANGDIE_BY_SETTLE", true);
    }

    public static String getCustomZDComparePriceTypeString(PbStockRecord record) {
        return isZDBySettlement(record) ? "昨结" : "昨收";
    }

    public static int getCustomZDComparePriceForTrend(PbStockRecord record, PbTrendRecord trend) {
        return getCustomZDPrice(record);
    }

    // ---------------------------------------------------------------- fields

    private static int priceField(PbStockRecord r, int fieldId) {
        PbHQRecord q = r.HQRecord;
        if (q == null) {
            return 0;
        }
        switch (fieldId) {
            case 1:
                return q.nLastClose;
            case 2:
                return q.nOpenPrice;
            case 3:
                return q.nHighPrice;
            case 4:
                return q.nLowPrice;
            case 5:
                return q.nLastPrice;
            case 11:
            case 163:
                return q.nLastClear;
            case 72:
                return q.buyPrice[0];
            case 73:
                return q.sellPrice[0];
            case 12:
                return q.nClearPrice;
            case 70:
                return q.nUpLimit;
            case 71:
                return q.nDownLimit;
            case 18:
            case 31:
                return q.nClearPrice;
            default:
                return Integer.MIN_VALUE;
        }
    }

    public static String getStringByFieldID(PbStockRecord r, int fieldId) {
        return getStringByFieldID(r, fieldId, (PbStockRecord) null);
    }

    public static String getStringByFieldID(PbStockRecord r, int fieldId, PbStockRecord backup, boolean withUnit) {
        return getStringByFieldID(r, fieldId, backup);
    }

    public static String getStringByFieldID(PbStockRecord r, PbStockBaseInfoRecord base, int fieldId) {
        String s = base == null ? "" : base.getField(String.valueOf(fieldId));
        return s.isEmpty() ? getStringByFieldID(r, fieldId) : s;
    }

    public static String getStringByFieldIDAllMarket(PbStockRecord r, int fieldId, PbStockRecord backup, PbStockBaseInfoRecord base) {
        String s = base == null ? "" : base.getField(String.valueOf(fieldId));
        return s.isEmpty() ? getStringByFieldID(r, fieldId, backup) : s;
    }

    /**
     * The field's text; a record without a quote shows "----" for quote fields. backup (the
     * underlying, for options) is used by the option fields.
     */
    public static String getStringByFieldID(PbStockRecord r, int fieldId, PbStockRecord backup) {
        if (r == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        switch (fieldId) {
            case 10:
                return r.ContractID;
            case 22:
                return r.ContractName;
            case 23:
                return r.ExchContractID;
            case 307:
                return r.OptionRecord == null ? VIEW_DEFAULT_EMPTY_PRICE : getStringByFloatPrice(r.OptionRecord.StrikePrice,
                        backup == null ? r.PriceDecimal : backup.PriceDecimal);
            case 308:
                return r.OptionRecord == null ? VIEW_DEFAULT_EMPTY_PRICE : String.valueOf(r.OptionRecord.StrikeDate);
            case 300:
            case 302:
            case 303:
            case 304:
                return getOptionValue(r, fieldId, backup);
            default:
                break;
        }
        PbHQRecord q = r.HQRecord;
        if (q == null) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        int price = priceField(r, fieldId);
        if (price != Integer.MIN_VALUE) {
            return getStringByPrice(price, q.nLastPrice, r.PriceDecimal, r.PriceRate);
        }
        int base = getCustomZDPrice(r);
        switch (fieldId) {
            case 6:
                return getStringByVolume((long) q.volume, r.MarketID, r.VolUnit, 6, false, false);
            case 7:
                return getStringByAmount((long) q.amount, r.MarketID, 1, 6, false, true);
            case 8:
                return getStringByVolume((long) q.nCurVolume, r.MarketID, r.VolUnit, 6, false, false);
            case 60:
                return getStringByVolume((long) q.buyVolume[0], r.MarketID, r.VolUnit, 6, false, false);
            case 61:
                return getStringByVolume((long) q.sellVolume[0], r.MarketID, r.VolUnit, 6, false, false);
            case 9:
            case 305:
                return getStringByVolume((long) q.nOpenInterest, r.MarketID, 1, 6, false, false);
            case 17:
                return q.nLastPrice == 0 ? VIEW_DEFAULT_EMPTY_PRICE : getZDF(q.nHighPrice - q.nLowPrice, base, 2, false, true);
            case 24:
            case 25:
                return q.nLastPrice == 0 ? VIEW_DEFAULT_EMPTY_PRICE : getZDF(q.nLastPrice - base, base, 2, true, true);
            case 306:
                return format(q.nOpenInterest - q.nLastOpenInterest, 0);
            case 32:
                return q.nLastPrice == 0 ? VIEW_DEFAULT_EMPTY_PRICE : getStringByInt(q.nLastPrice - base, r.PriceDecimal, r.PriceRate, true);
            default:
                return VIEW_DEFAULT_EMPTY_PRICE;
        }
    }

    /**
     * An option's figures from its last price and its underlying's: 300 leverage (the underlying's
     * price over the option's), 302 intrinsic value, 303 time value (the price beyond it) and 304
     * premium rate (how far the underlying is to move for the option to cost nothing beyond it).
     */
    private static String getOptionValue(PbStockRecord r, int fieldId, PbStockRecord underlying) {
        float price = getPriceByFieldNo(5, r);
        float stock = getPriceByFieldNo(5, underlying);
        if (r.OptionRecord == null || price == 0 || stock == 0) {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        float strike = r.OptionRecord.StrikePrice;
        float beyond = r.OptionRecord.OptionCP == 0 ? stock - strike : strike - stock;
        switch (fieldId) {
            case 300:
                return format(stock / price, 2);
            case 302:
                return format(Math.max(0, beyond), r.PriceDecimal);
            case 303:
                return format(price - Math.max(0, beyond), r.PriceDecimal);
            default:
                return format((price - beyond) * 100 / stock, 2) + "%";
        }
    }

    /** The field's price as a real value (0 without a quote). */
    public static float getPriceByFieldNo(int fieldId, PbStockRecord r) {
        if (r == null || r.HQRecord == null) {
            return 0;
        }
        int p = priceField(r, fieldId);
        return p == Integer.MIN_VALUE ? 0 : (float) p / (r.PriceRate == 0 ? 1 : r.PriceRate);
    }

    // ---------------------------------------------------------------- colours

    /** Up, down or equal colour by the sign of a change. */
    public static int getColor(float change) {
        PbThemeManager t = PbThemeManager.getInstance();
        return change > 0 ? t.getUpColor() : change < 0 ? t.getDownColor() : t.getEqualColor();
    }

    public static int getColor(int change) {
        return getColor((float) change);
    }

    /** Price fields and changes are coloured against the change base; other fields are plain. */
    public static int getColorByFieldID(PbStockRecord r, int fieldId) {
        if (r == null || r.HQRecord == null) {
            return PbThemeManager.getInstance().getEqualColor();
        }
        int base = getCustomZDPrice(r);
        int price = priceField(r, fieldId);
        if (price != Integer.MIN_VALUE && fieldId != 1 && fieldId != 11) {
            return price == 0 ? PbThemeManager.getInstance().getEqualColor() : getColor(price - base);
        }
        if (fieldId == 24 || fieldId == 25 || fieldId == 32) {
            return r.HQRecord.nLastPrice == 0 ? PbThemeManager.getInstance().getEqualColor() : getColor(r.HQRecord.nLastPrice - base);
        }
        return PbThemeManager.getInstance().getColorById("c_21_1");
    }

    public static int getHeadPankouColorByFieldID(PbStockRecord r, int fieldId) {
        return getColorByFieldID(r, fieldId);
    }

    public static int getHeadPankouColorByFiledId2(PbStockRecord r, int fieldId) {
        return getColorByFieldID(r, fieldId);
    }

    public static int getPankouColor(PbStockRecord r, int fieldId) {
        return getColorByFieldID(r, fieldId);
    }

    /**
     * The head background: the theme's page colour (c_4_1) lightly tinted with the up or down
     * colour by the last price against the change base, under the head's texts, which take the
     * up and down colours themselves.
     */
    public static int getColorByFieldBcgMiddle(PbStockRecord r, int fieldId) {
        return ColorUtils.compositeColors((getColorByFieldID(r, 5) & 0x00FFFFFF) | 0x22000000,
                PbThemeManager.getInstance().getColorById("c_4_1"));
    }

    /** Colour of a K-line pop value against a reference. */
    public static int getPopColor(int value, int reference) {
        return getColor(value - reference);
    }

    // ---------------------------------------------------------------- options

    /**
     * Profit of an option position at expiry for underlying prices around the current one
     * (current ± volatility): one record per 10% step, from the option's strike and price.
     */
    public static ArrayList<PbProfitRecord> getProfitRecordList(float volatility, PbStockRecord option, PbStockRecord underlying, PbProfitRecord summary) {
        ArrayList<PbProfitRecord> out = new ArrayList<>();
        if (option == null || option.OptionRecord == null || underlying == null) {
            return out;
        }
        float premium = getPriceByFieldNo(5, option);
        float strike = option.OptionRecord.StrikePrice;
        float now = getPriceByFieldNo(5, underlying);
        boolean call = option.OptionRecord.OptionCP == 0;
        for (int i = -5; i <= 5; i++) {
            float s = now * (1 + volatility * i / 5f);
            float intrinsic = call ? Math.max(0, s - strike) : Math.max(0, strike - s);
            PbProfitRecord r = new PbProfitRecord();
            r.sy = intrinsic - premium;
            r.syl = premium == 0 ? 0 : r.sy / premium;
            r.rate = now == 0 ? 0 : (s - now) / now;
            out.add(r);
        }
        if (summary != null && !out.isEmpty()) {
            PbProfitRecord mid = out.get(out.size() / 2);
            summary.sy = mid.sy;
            summary.syl = mid.syl;
            summary.rate = mid.rate;
        }
        return out;
    }

    // ---------------------------------------------------------------- chart labels

    /**
     * A price label on a chart axis, coloured against lastBase; x is the left edge and y the line the
     * label belongs to (the text is centred on it).
     */
    public static void DrawPrice_ZQ(Canvas canvas, int x, int y, int price, int ignored, int lastBase, short decimal, int rate,
                                    Paint paint, boolean bold) {
        paint.setColor(getColor(lastBase == 0 ? 0 : price - lastBase));
        paint.setFakeBoldText(bold);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(getStringByPrice(price, lastBase, decimal, rate), x, y - (fm.ascent + fm.descent) / 2f, paint);
        paint.setTextAlign(align);
        paint.setFakeBoldText(false);
    }

    /**
     * The change percent of diff against base as an axis label ("+" on a rise with withSign); x is the right
     * edge and y the line the label belongs to.
     */
    public static void DrawZDF_ZQ(Canvas canvas, int x, int y, int diff, int ignored, int base, boolean withSign,
                                  boolean withPercent, Paint paint, boolean bold) {
        paint.setColor(getColor(diff));
        paint.setFakeBoldText(bold);
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(getZDF(diff, base, 2, withSign, withPercent), x, y - (fm.ascent + fm.descent) / 2f, paint);
        paint.setTextAlign(align);
        paint.setFakeBoldText(false);
    }
}
