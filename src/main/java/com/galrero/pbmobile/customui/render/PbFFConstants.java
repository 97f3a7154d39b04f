/*
 * Holds the chart sizes, colours and defaults shared by the trend and K-line charts, all as static
 * methods. Sizes given in dp are converted to pixels with the screen density. Some colours are
 * looked up in the current theme and so follow theme changes, while the others are fixed RGB
 * values. getSubViewNum also reads the sub-chart count saved in the settings and falls back to the
 * default when the saved value is out of range.
 */
package com.galrero.pbmobile.customui.render;

import android.content.Context;
import android.graphics.Color;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 走势图、K线图的尺寸、颜色和默认设置
 */
public class PbFFConstants {
    /**
     * 缩放时，两指距离变化超过K线宽度的这个倍数才改变K线宽度
     */
    public static final float index_kline_scale_rate = 1.0f;

    public static int getFont(Context context) {
        // dip2px turns dp into pixels for this context's density; at density 2.0 this 10 dp font
        // is about 20 px.
        return PbViewTools.dip2px(context, 10);
    }

    public static int getLandFont(Context context) {
        return PbViewTools.dip2px(context, 11);
    }

    public static int getSmallFont(Context context) {
        return PbViewTools.dip2px(context, 8);
    }

    public static int getCountFont(Context context) {
        return PbViewTools.dip2px(context, 9);
    }

    public static int getSmallCountFont(Context context) {
        return PbViewTools.dip2px(context, 7);
    }

    public static int getHorizontalMargin(Context context) {
        return PbViewTools.dip2px(context, 4);
    }

    public static int getVerticalMargin(Context context) {
        return PbViewTools.dip2px(context, 4);
    }

    public static int getIndexTitlePadding(Context context) {
        return PbViewTools.dip2px(context, 6);
    }

    public static int getTitleAreaPadding(Context context) {
        return PbViewTools.dip2px(context, 8);
    }

    public static int getPinDistance(Context context) {
        return PbViewTools.dip2px(context, 10);
    }

    public static int getLoupeTouchPointPadding(Context context) {
        return PbViewTools.dip2px(context, 30);
    }

    public static float getMagnifierKLineItemWidth(Context context) {
        return PbViewTools.dip2px(context, 12);
    }

    public static float getMagnifierTrendItemWidth(Context context) {
        return PbViewTools.dip2px(context, 4);
    }

    /**
     * Returned in dp, not pixels, unlike the sizes above.
     */
    public static int getIconWidthDP() {
        return 16;
    }

    /**
     * Upper bound that getSubViewNum accepts.
     */
    public static int getMaxSubViewNum() {
        return 3;
    }

    public static int getDefaultSubViewNum() {
        return 1;
    }

    /**
     * 竖屏副图个数：设置页保存的值，超出范围时用默认值
     */
    public static int getSubViewNum() {
        // The default is stored as text, so a key that was never saved parses to the default count
        // of 1.
        String saved = PbPreferenceEngine.getInstance().getString("MySettingConfig", "portrait_sub_view_num",
                String.valueOf(getDefaultSubViewNum()));
        int num = PbSTD.StringToInt(saved);
        // The valid range is 0 to 3 inclusive; for example a saved "5" gives 1, while "0" is kept
        // as it is.
        if (num < 0 || num > getMaxSubViewNum()) {
            return getDefaultSubViewNum();
        }
        return num;
    }

    /**
     * 横屏主图与副图的高度比
     */
    public static float getLandMainSubHeightRation() {
        return 3.0f;
    }

    public static int getTitleNumInIndexSelectionRect() {
        return 4;
    }

    public static int getDefaultKNumInAScreen() {
        return 60;
    }

    public static float getDefaultKlineWidth(Context context) {
        return PbViewTools.dip2px(context, 6);
    }

    public static int getMaxKlineWidth() {
        // Uses the dip2px overload without a Context, unlike the other sizes here.
        return PbViewTools.dip2px(30);
    }

    public static int getMinKlineWidth() {
        return PbViewTools.dip2px(2);
    }

    public static float getDefaultMultiKlineWidth(Context context) {
        return PbViewTools.dip2px(context, 4);
    }

    public static int getDefaultMultiKlineGear() {
        return 3;
    }

    /**
     * 0 全天，1 只看日盘，2 只看夜盘
     */
    public static int getDefaultNightMode() {
        return 0;
    }

    public static int getNightMarketStartTime() {
        return 21;
    }

    public static int getNightMarketEndTime() {
        return 3;
    }

    /**
     * 日线及以上周期：日K 0、周K 5、月K 6、季K 14、年K 15（见 PbCycleBean）
     */
    public static boolean isDayCycle(int cycle) {
        return cycle == 0 || cycle == 5 || cycle == 6 || cycle == 14 || cycle == 15;
    }

    /**
     * Theme colour looked up on each call, so it changes with the theme, unlike the fixed RGB
     * colours below.
     */
    public static int getBaseLineColor() {
        return PbThemeManager.getInstance().getColorById("c_24_4");
    }

    public static int getBaseCenterLineColor() {
        return Color.rgb(0x99, 0x99, 0x99);
    }

    public static int getRuleLineColor() {
        return Color.rgb(0x33, 0x66, 0xCC);
    }

    public static int getZDCenterTextColor() {
        return PbThemeManager.getInstance().getEqualColor();
    }

    public static int getYangCandleColor() {
        return Color.rgb(0xE6, 0x3B, 0x3B);
    }

    public static int getYinCandleColor() {
        return Color.rgb(0x1C, 0xA0, 0x5A);
    }

    public static int getTrendCurveColor() {
        return Color.rgb(0x2B, 0x6E, 0xD6);
    }

    public static int getTrendAverageCurveColor() {
        return Color.rgb(0xF0, 0xA0, 0x20);
    }

    public static int getStockTrendCurveColor() {
        return Color.rgb(0x99, 0x33, 0xCC);
    }

    public static int getTrendFillColor() {
        // Same RGB as getTrendCurveColor with alpha 0x30, so the fill is a translucent shade of
        // the curve colour.
        return Color.argb(0x30, 0x2B, 0x6E, 0xD6);
    }

    public static int getTrendVolumeColor1() {
        // The volume colours reuse the candle colours, so volume bars match the yang and yin
        // candles.
        return getYangCandleColor();
    }

    public static int getTrendVolumeColor2() {
        return getYinCandleColor();
    }

    public static int getTrendVolumeColor3() {
        return Color.rgb(0x88, 0x88, 0x88);
    }

    public static int getDayNightCoverColor() {
        return Color.argb(0x18, 0x33, 0x33, 0x99);
    }

    public static int getDayNightTextColor() {
        return PbThemeManager.getInstance().getColorById("c_21_2");
    }

    public static int getIndexTitleColor() {
        return PbThemeManager.getInstance().getColorById("c_21_5");
    }

    public static int getTitleParamsColor() {
        return PbThemeManager.getInstance().getColorById("c_21_2");
    }

    public static int getLoupeBorderColor() {
        return Color.rgb(0x99, 0x99, 0x99);
    }

    public static int getLoupePriceBGColor() {
        return Color.rgb(0x33, 0x66, 0xCC);
    }

    /**
     * 指标曲线颜色，按输出顺序取
     */
    public static int[] getCurveColors() {
        // A new array is built on each call and its last entry is read from the theme at that
        // moment, so callers need to fetch it again after a theme change instead of keeping the
        // array.
        return new int[]{
                Color.rgb(0xF0, 0xA0, 0x20),
                Color.rgb(0x2B, 0x6E, 0xD6),
                Color.rgb(0xCC, 0x33, 0xCC),
                Color.rgb(0x1C, 0xA0, 0x5A),
                Color.rgb(0xE6, 0x3B, 0x3B),
                PbThemeManager.getInstance().getColorById("c_21_2"),
        };
    }

    public static int[] getTitleColors() {
        // Titles use the same colour list as the curves, so a title and its curve at the same
        // position get the same colour.
        return getCurveColors();
    }
}
