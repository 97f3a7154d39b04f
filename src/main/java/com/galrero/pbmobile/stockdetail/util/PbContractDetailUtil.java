/*
 * Static helpers for a contract detail screen. They merge minute K-line records into coarser bars,
 * pick drawable IDs by the current theme, and build position direction labels. They also read and
 * write chart and view settings under the "MySettingConfig" preference group, and shift trend,
 * K-line, deal and quote times through PbTimeAdjust for markets that isWP accepts. Each time-zone
 * method does nothing unless isWP(stockRecord) is true, and it changes the passed records in place
 * rather than returning copies. K-line widths are clamped to the PbFFConstants bounds both when
 * saved and when read back.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbDealRecord;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbTimeAdjust;
import com.galrero.uimanager.data.tools.PbTimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.minidev.json.JSONObject;

/**
 * Holds no fields, so every method works only on its arguments, the theme manager singleton and
 * the preference engine singleton.
 */
public class PbContractDetailUtil {

    /**
     * 处理K线分钟数据
     */
    public static ArrayList<PbKLineRecord> processHistoryMinutesKLine(ArrayList<PbKLineRecord> arrHistoryKLine, int nKLineType, PbStockRecord stockRecord) {
        // 每根合成K线包含的原始K线根数
        int _INT_NOT_REDORD_COUNT = 1;
        // Maps the K-line type code to how many source bars form one merged bar: 7 and 9 give 3, 8
        // and 11 give 2, 10 gives 6, and 13 gives 4. Any other code keeps 1, so each output bar
        // matches one input bar.
        switch (nKLineType) {
            case 7:
                _INT_NOT_REDORD_COUNT = 3;
                break;
            case 8:
                _INT_NOT_REDORD_COUNT = 2;
                break;
            case 9:
                _INT_NOT_REDORD_COUNT = 3;
                break;
            case 10:
                _INT_NOT_REDORD_COUNT = 6;
                break;
            case 11:
                _INT_NOT_REDORD_COUNT = 2;
                break;
            case 13:
                _INT_NOT_REDORD_COUNT = 4;
                break;
        }

        // Empty or null input, or a null stock record, returns null rather than an empty list, so
        // callers must check for null.
        if (null == arrHistoryKLine || arrHistoryKLine.size() <= 0 || null == stockRecord) {
            return null;
        }

        ArrayList<PbKLineRecord> processKLines = new ArrayList<>();

        int _INT_CUR_COUNT = 0;
        // The working bar starts as a copy of record 0 with its volume fields zeroed, because the
        // first loop pass merges record 0 again. Without the zeroing, record 0's volume, sell
        // volume and amount would be counted twice. Open is never overwritten, so each merged bar
        // keeps the open of its first member.
        PbKLineRecord tmpKLine = new PbKLineRecord();
        tmpKLine.Copy(arrHistoryKLine.get(0));
        tmpKLine.volume = 0.0;
        tmpKLine.amount = 0.0;
        tmpKLine.volSell = 0.0;

        int nSize = arrHistoryKLine.size();

        for (int i = 0; i < nSize; i++) {
            // A record joins the current bar only if it falls on the same trade day and the bar is
            // not yet full. Counting restarts on each new day, so a bar never spans two trade
            // days. Example with a size of 3 and same-day records a, b, c, d: a, b and c merge
            // into one bar, then d starts the next bar.
            if (PbKDateTools.same_trade_day(tmpKLine, arrHistoryKLine.get(i), stockRecord)
                    && _INT_CUR_COUNT < _INT_NOT_REDORD_COUNT) {

                _INT_CUR_COUNT++;

                // Date, time, close, clearPrice, ccl and the raise and fall counts take the latest
                // member's values. High and low keep the extremes, and the volume fields are
                // summed.
                tmpKLine.date = arrHistoryKLine.get(i).date;
                tmpKLine.time = arrHistoryKLine.get(i).time;
                tmpKLine.close = arrHistoryKLine.get(i).close;
                tmpKLine.clearPrice = arrHistoryKLine.get(i).clearPrice;
                tmpKLine.ccl = arrHistoryKLine.get(i).ccl;
                tmpKLine.high = Math.max(tmpKLine.high, arrHistoryKLine.get(i).high);
                tmpKLine.low = Math.min(tmpKLine.low, arrHistoryKLine.get(i).low);
                tmpKLine.volume += arrHistoryKLine.get(i).volume;
                tmpKLine.volSell += arrHistoryKLine.get(i).volSell;
                tmpKLine.amount += arrHistoryKLine.get(i).amount;
                tmpKLine.raiseNum = arrHistoryKLine.get(i).raiseNum;
                tmpKLine.fallNum = arrHistoryKLine.get(i).fallNum;
            } else {
                // Emits the finished bar. The current record then becomes the first member of the
                // new bar, with a count of 1, so its own volume is already included and is not
                // added again.
                processKLines.add(tmpKLine);

                tmpKLine = arrHistoryKLine.get(i);

                _INT_CUR_COUNT = 1;
            }

            // After the last record, the open bar is emitted whichever branch ran. A single input
            // record therefore yields one bar that equals that record.
            if (i >= nSize - 1) {
                processKLines.add(tmpKLine);
            }
        }
        return processKLines;
    }

    /**
     * 根据主题选取底部+自选资源
     */
    public static int getAddSelfBtnResId() {
        // Each theme getter checks isBlackTheme on every call, so the ID it returns follows the
        // theme active at that moment; nothing is cached.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_detail_add_self_black;
        }
        return R.drawable.pb_detail_add_self;
    }

    /**
     * 根据主题选取底部更多资源
     */
    public static int getMoreBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_detail_bottom_more_black;
        }
        return R.drawable.pb_detail_bottom_more;
    }

    /**
     * 根据主题选取底部删除自选资源
     */
    public static int getDeleteSelfBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_detail_button_delete_btn_black;
        }
        return R.drawable.pb_detail_button_delete_btn;
    }

    /**
     * 根据主题选取底部交易资源
     */
    public static int getTradeBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_detail_jy_icon_black;
        }
        return R.drawable.pb_detail_jy_icon;
    }

    /**
     * 根据主题选择底部分享资源
     */
    public static int getShareBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_share_button_black;
        }
        return R.drawable.pb_hq_detail_share_button;
    }

    /**
     * 根据主题选取更多里删除自选资源
     */
    public static int getMoreAddSelfBtnResId() {
        // Returns the drawable for deleting a self-selected item from the "more" pop-up, in its
        // black or default variant.
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_detail_bottom_pop_delete_self_black;
        }
        return R.drawable.pb_detail_bottom_pop_delete_self;
    }

    /**
     * 根据主题选取更多里条件单资源
     */
    public static int getMoreTJDBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_tiaojiandan_selector_black;
        }
        return R.drawable.pb_hq_detail_tiaojiandan_selector;
    }

    /**
     * 根据主题选取更多里预警资源
     */
    public static int getMoreAlertBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_yujing_selector_black;
        }
        return R.drawable.pb_hq_detail_yujing_selector;
    }

    /**
     * 更多里背景
     */
    public static int getMoreBackgroundResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_bottom_menu_bg_black;
        }
        return R.drawable.pb_bottom_menu_bg;
    }


    /**
     * 根据主题换肤
     */
    public static int getLandscapeAddSelfBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_landscape_add_self_black;
        }
        return R.drawable.pb_hq_detail_landscape_add_self;
    }

    /**
     * Picks the landscape drawable for deleting a self-selected item, by theme like the getters
     * above.
     */
    public static int getLandscapeDeleteSelfBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_landscape_delete_self_black;
        }
        return R.drawable.pb_hq_detail_landscape_delete_self;
    }

    /**
     * Picks the landscape trade button drawable by theme.
     */
    public static int getLandscapeTradeBtnResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_hq_detail_landscape_trade_black;
        }
        return R.drawable.pb_hq_detail_landscape_trade;
    }

    /**
     * 快买快卖item
     */
    public static int getKMKMPopItemResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_quick_trade_btn_selector_black;
        }
        return R.drawable.pb_quick_trade_btn_selector;
    }

    /**
     * 持仓"期"标签
     */
    public static int getQiIconResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_position_qi_black;
        }
        return R.drawable.pb_position_qi;
    }

    /**
     * 持仓"保"标签
     */
    public static int getBaoIconResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_position_bao_black;
        }
        return R.drawable.pb_position_bao;
    }

    /**
     * 持仓"备"标签
     */
    public static int getBeiIconResId() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            return R.drawable.pb_position_bei_black;
        }
        return R.drawable.pb_position_bei;
    }

    /**
     * 根据市场类型获取仓位说明
     */
    public static String getJzFlagStr(boolean bisCanRegister, boolean isOption, String marketCode, JSONObject JzData) {
        // "----" is returned when the market code is empty or JzData is null.
        String tmpFlag = "----";
        if (!TextUtils.isEmpty(marketCode) && null != JzData) {
            // 期货平今仓只能是等于1和2
            boolean isCanPJData = PbTradeData.IsTradeMarketSupportPingJin(marketCode);
            String tmpFlag1;
            // The first character depends on the contract kind: options give "权利" or "义务", other
            // contracts give "多" or "空", both decided by bisCanRegister.
            if (isOption) {
                //权利/义务
                if (bisCanRegister) {
                    tmpFlag1 = "权利";
                } else {
                    tmpFlag1 = "义务";
                }
            } else {
                //多/空
                if (bisCanRegister) {
                    tmpFlag1 = "多";
                } else {
                    tmpFlag1 = "空";
                }
            }
            String tmpFlag2;
            if (isCanPJData) {
                // Field "742" holds the close-today flag. When it is absent the flag stays 1,
                // which maps to "昨"; only 2 maps to "今". Example: an option with bisCanRegister
                // true, in a market that supports closing today, with "742" equal to "2", gives
                // "权利今".
                String PJFlag = JzData.getAsString("742");
                int pjInt = 1;
                if (null != PJFlag) {
                    pjInt = PbSTD.StringToInt(PJFlag);
                }
                if (pjInt == 2) {
                    tmpFlag2 = "今";
                } else {
                    tmpFlag2 = "昨";
                }
            } else {
                tmpFlag2 = "仓";
            }
            tmpFlag = tmpFlag1 + tmpFlag2;
        }
        return tmpFlag;
    }

    /**
     * 获取带高低的开关
     */
    public static boolean isBandHighLowPriceOpen() {
        // Defaults to true when the setting has never been saved.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "BandHighLowPriceSetting", true);
    }

    /**
     * 获取带高低率
     */
    public static int getBandHighLowPriceBandRate() {
        // Falls back to PbAppConstants.DEFAULT_BAND_RATE when no rate has been saved.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "band_highlow_rate_value",
                PbAppConstants.DEFAULT_BAND_RATE);
    }

    /**
     * 保存缩放后K线宽度
     *
     * @param klineWidth
     */
    public static void saveKLineWidthAfterScale(float klineWidth) {
        // Clamps the width to the allowed range, then the int cast drops any fraction, so a width
        // of 12.7 is stored as 12.
        float max = PbFFConstants.getMaxKlineWidth();
        float min = PbFFConstants.getMinKlineWidth();
        if (klineWidth > max) {
            klineWidth = max;
        }
        if (klineWidth < min) {
            klineWidth = min;
        }
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "PREF_KEY_KLINE_SCALE_WIDTH",
                (int) klineWidth);
    }

    /**
     * 获取缩放后K线宽度
     */
    public static float getKLineWidthAfterScale(Context context) {
        // The value is clamped again on read, so both a stored value and the context-based default
        // end up within the current bounds. The result is a float but always holds a whole number.
        int klineWidth = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "PREF_KEY_KLINE_SCALE_WIDTH",
                (int) PbFFConstants.getDefaultKlineWidth(context));
        int max = PbFFConstants.getMaxKlineWidth();
        int min = PbFFConstants.getMinKlineWidth();
        if (klineWidth > max) {
            klineWidth = max;
        }
        if (klineWidth < min) {
            klineWidth = min;
        }
        return klineWidth;
    }

    /**
     * 获取多页走势图调整值
     */
    public static float getMultiKLineWidthAfterAdjust(Context context) {
        // Unlike the single-chart width, this stored value is returned without clamping to the min
        // and max.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "PREF_KEY_MULTI_KLINE_ADJUST", (int) PbFFConstants.getDefaultMultiKlineWidth(context));
    }

    /**
     * 保存多页调整后的K线宽度
     */
    public static void saveMultiKLineWidthAfterAdjust(int w) {
        // Stores the value as given, with no range check.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                "PREF_KEY_MULTI_KLINE_ADJUST", w);
    }

    /**
     * 获取多页走势图步长
     */
    public static int getMultiKLineWidthGear() {
        // Falls back to PbFFConstants.getDefaultMultiKlineGear() when no step has been saved.
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "PREF_KEY_MULTI_KLINE_STEP", PbFFConstants.getDefaultMultiKlineGear());
    }

    /**
     * 保存多页调整时的步长值
     *
     * @param nStep
     */
    public static void saveMultiKLineWidthGear(int nStep) {
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig",
                "PREF_KEY_MULTI_KLINE_STEP", nStep);
    }


    /**
     * openLandscapeSubView, closeLandscapeSubView and isLandscapeSubViewShow share one boolean
     * key.
     */
    public static void openLandscapeSubView() {

        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
                "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", true);
    }

    public static void closeLandscapeSubView() {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig",
                "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", false);

    }

    /**
     * Defaults to true, so the landscape sub view counts as shown until it has been closed once.
     */
    public static boolean isLandscapeSubViewShow() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "PREF_KEY_IS_LANDSCAPE_SUBVIEW_SHOW", true);
    }

    /**
     * 设置价格显示
     *
     * @param isNotLandScreen
     */
    public static String getLineTradePrice(boolean isNotLandScreen) {
        // The default price ID is matched case-insensitively against each item's itemId. When
        // nothing matches, including an empty item list, the fixed fallback label for the
        // orientation is returned.
        String price = PbLineTradeUtil.getDefaultWTPrice();

        ArrayList<PbChoiceItem> arrPrice = PbLineTradeUtil.getPriceItems();
        String result = isNotLandScreen ? "画线价" : "画线价(触发价)";
        for (PbChoiceItem item : arrPrice) {
            if (item.itemId.equalsIgnoreCase(price)) {
                // Portrait uses the item's shortName and landscape uses its full itemName.
                result = isNotLandScreen ? item.shortName : item.itemName;
                break;
            }
        }
        return result;
    }

    /**
     * 获取画线有效期默认值
     */
    public static String getLineTradeValidTime() {
        // Delegates directly to PbLineTradeUtil.getDefaultValidTime().
        return PbLineTradeUtil.getDefaultValidTime();
    }

    public static void changeTrendTimeZone(PbStockRecord stockRecord, ArrayList<PbTrendRecord> arrData) {
        if (null == stockRecord || null == stockRecord.HQRecord || null == arrData) {
            return;
        }

        if (isWP(stockRecord)) {
            short MarketID = stockRecord.HQRecord.MarketID;
            // The formatter is created on each call and used both to parse the record's int date
            // and to write it back in yyyyMMdd form.
            SimpleDateFormat commDateFormat = new SimpleDateFormat("yyyyMMdd");

            PbTimeAdjust adjust = new PbTimeAdjust(MarketID, false);

            int nCount = arrData.size();

            for (int i = 0;i < nCount;i++) {
                PbTrendRecord trendRecord = arrData.get(i);

                String curDateStr = String.valueOf(trendRecord.date);
                if (TextUtils.isEmpty(curDateStr)) {
                    continue;
                }

                try {
                    Date tmpDate = commDateFormat.parse(curDateStr);
                    if (null == tmpDate) {
                        continue;
                    }
                    // Trend times are converted in HHMM form against the record's own date. The
                    // date is then rewritten from tmpDate, so any change getZoneTime makes to that
                    // Date is carried into the record.
                    trendRecord.time = PbDataTools.getZoneTime(adjust, trendRecord.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.
                            LOCAL_TIME_FORMAT_HHMM, tmpDate);

                    trendRecord.date = Integer.parseInt(commDateFormat.format(tmpDate));
                } catch (Exception e) {
                    PbLog.e("TimeZone", "change trend line daylight time zone error");
                }

            }

        }
    }

    public static void changeKLineTimeZone(PbStockRecord stockRecord, ArrayList<PbKLineRecord> arrData) {
        if (null == stockRecord || null == stockRecord.HQRecord || null == arrData) {
            return;
        }

        if (isWP(stockRecord)) {

            short MarketID = stockRecord.HQRecord.MarketID;
            SimpleDateFormat commDateFormat = new SimpleDateFormat("yyyyMMdd");

            PbTimeAdjust adjust = new PbTimeAdjust(MarketID, false);

            int nCount = arrData.size();

            for (int i = 0;i < nCount;i++) {
                PbKLineRecord kLineRecord = arrData.get(i);

                String curDateStr = String.valueOf(kLineRecord.date);
                if (TextUtils.isEmpty(curDateStr)) {
                    continue;
                }

                try {
                    Date tmpDate = commDateFormat.parse(curDateStr);
                    if (null == tmpDate) {
                        continue;
                    }
                    // Same steps as the trend conversion, but K-line times use the HHMMSS form.
                    kLineRecord.time = PbDataTools.getZoneTime(adjust, kLineRecord.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.
                            LOCAL_TIME_FORMAT_HHMMSS, tmpDate);

                    kLineRecord.date = Integer.parseInt(commDateFormat.format(tmpDate));

                } catch (Exception e) {
                    PbLog.e("TimeZone", "change kline daylight time zone error");
                }

            }

        }
    }

    public static void changeDetailTimeZone(PbStockRecord stockRecord, ArrayList<PbDealRecord> arrData) {
        if (null == stockRecord || null == stockRecord.HQRecord || null == arrData) {
            return;
        }

        if (isWP(stockRecord)) {
            short MarketID = stockRecord.HQRecord.MarketID;

            PbTimeAdjust adjust = new PbTimeAdjust(MarketID, false);

            int nCount = arrData.size();

            for (int i = 0;i < nCount;i++) {
                PbDealRecord detailRecord = arrData.get(i);

                // Deal records carry no date field here, so the current Date is passed and the
                // records' dates are not rewritten.
                detailRecord.time = PbDataTools.getZoneTime(adjust, detailRecord.time, PbTimeZone.ENUM_LOCAL_TIME_FORMAT.
                        LOCAL_TIME_FORMAT_HHMMSS, new Date());

            }
        }
    }

    public static void changeStockTimeZone(PbStockRecord stockRecord) {
        if (null == stockRecord || null == stockRecord.HQRecord) {
            return;
        }

        if (isWP(stockRecord)) {
            short MarketID = stockRecord.HQRecord.MarketID;
            SimpleDateFormat commDateFormat = new SimpleDateFormat("yyyyMMdd");

            PbTimeAdjust adjust = new PbTimeAdjust(MarketID, false);

            // Converts the quote's update date and time first, then the trading session bounds.
            String curDateStr = String.valueOf(stockRecord.HQRecord.nUpdateDate);
            if (TextUtils.isEmpty(curDateStr)) {
                return;
            }

            try {

                Date tmpDate = commDateFormat.parse(curDateStr);
                if (null == tmpDate) {
                    return;
                }

                // Update times use the HHMMSSSSS form, with milliseconds included.
                stockRecord.HQRecord.nUpdateTime = PbDataTools.getZoneTime(adjust, stockRecord.HQRecord.nUpdateTime, PbTimeZone
                        .ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMMSSSSS, tmpDate);

                stockRecord.HQRecord.nUpdateDate = Integer.parseInt(commDateFormat.format(tmpDate));

                // Session starts and ends are converted in HHMM form with no date and narrowed to
                // short. Start and End must have at least TradeFields entries.
                for (int i = 0;i < stockRecord.TradeFields;i++) {
                    stockRecord.Start[i] = (short) PbDataTools.getZoneTime(adjust, stockRecord.Start[i], PbTimeZone
                            .ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM, null);

                    stockRecord.End[i] = (short) PbDataTools.getZoneTime(adjust, stockRecord.End[i], PbTimeZone
                            .ENUM_LOCAL_TIME_FORMAT.LOCAL_TIME_FORMAT_HHMM, null);
                }

                // If the converted last session end is above 4800, every start and end is lowered
                // by 2400. Example: an end of 4930 becomes 2530.
                if (stockRecord.TradeFields > 0 && stockRecord.End[stockRecord.TradeFields - 1] > 2400 * 2) {
                    for (int i = 0;i < stockRecord.TradeFields;i++) {
                        stockRecord.Start[i] -= 2400;
                        stockRecord.End[i] -= 2400;
                    }
                }

            } catch (Exception e) {
                // When a step fails, values converted before the failure are kept and the rest
                // stay unchanged.
                PbLog.e("TimeZone", "change hq push daylight time zone error");
            }

        }
    }

    public static boolean isWP(PbStockRecord stockRecord) {

        // A null stock or a null HQRecord counts as not WP, so the time-zone methods then leave
        // the data alone.
        if (null == stockRecord || null == stockRecord.HQRecord) {

            return false;
        }

        // Takes MarketID and GroupFlag from the stock record itself, while the conversions above
        // read HQRecord.MarketID.
        boolean isWP = PbDataTools.isStockWP(stockRecord.MarketID, stockRecord.GroupFlag);

        boolean isGJSXH = PbDataTools.isStockGJSXH(stockRecord.MarketID, stockRecord.GroupFlag);
        // True for WP stocks, and for GJSXH stocks unless they are also SHGoldXH.
        return isWP || (isGJSXH && !PbDataTools.isStockSHGoldXH(stockRecord.MarketID, stockRecord.GroupFlag));
    }

}
