/*
 * Holds the shared defaults for the chart line-drawing tools: theme color ids, stroke widths in
 * pixels, dash patterns, alpha values, tag-position codes and ratio sets. Several tables are built
 * at class load from one another, so their declaration order matters: the width values feed
 * lineWidthPxArray, which yields defLineWidthPx, which becomes the unit of every dash pattern.
 * Factory methods return new Paint objects in the default theme color, and setPaintAttr later
 * restyles those paints from a Pen, whose defaults setInitPen fills from the same constants.
 * initSetting seeds a Setting for some line types with tag options and ratio lists.
 */
package com.galrero.pbmobile.customui.render.line;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.SparseArray;

import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 画线工具
 * 包括工具类型和画笔相关属性
 */
public class PbLineConstants {

    /**
     * A mutable static, not final, so a change made by any caller is seen by all later readers.
     */
    public static int Poly_Line_Point_Least = 3;

    public static final String[] LINE_COLOR;

    public static final String defLineColor;

    static {
        // Theme color ids, turned into ARGB ints through PbThemeManager.getColorById; the default
        // is the second entry.
        LINE_COLOR = new String[]{"c_25_22", "c_25_24", "c_25_26", "c_25_28", "c_25_30", "c_25_32", "c_25_34"};
        defLineColor = LINE_COLOR[1];
    }

    /**
     * Resolved again on every call, so the result follows whatever color PbThemeManager reports
     * for the id at that moment.
     */
    public static int getInitColor() {
        return PbThemeManager.getInstance().getColorById(defLineColor);
    }

    public static int getDrawDotRadius() {
        return PbViewTools.dip2px(5f);
    }

    public static int getLockedDotWidth() {
        return PbViewTools.dip2px(4f);
    }

    public static int getSelectedPointRadius() {
        return PbViewTools.dip2px(8f);
    }

    public static int getTouchRangeWidth() {
        return PbViewTools.dip2px(18f);
    }

    public static int getPointTouchRangeWidth() {
        return PbViewTools.dip2px(24f);
    }

    /**
     * Pixel widths converted from dp once, at class load, and fixed from then on.
     */
    public static final float widthValue1 = (float) PbViewTools.dip2px(0.7f);
    public static final float widthValue2 = (float) PbViewTools.dip2px(1f);
    public static final float widthValue3 = (float) PbViewTools.dip2px(1.5f);
    public static final float widthValue4 = (float) PbViewTools.dip2px(2f);
    public static final float widthValue5 = (float) PbViewTools.dip2px(2.5f);

    public static final int widthKey1 = 1;
    public static final int widthKey2 = 2;
    public static final int widthKey3 = 3;
    public static final int widthKey4 = 4;
    public static final int widthKey5 = 5;

    /**
     * Maps each widthKey to its pixel width; a Pen keeps both the key and the pixel value, as
     * setInitPen shows.
     */
    public static final SparseArray<Float> lineWidthPxArray = new SparseArray<Float>() {
        {
            put(widthKey1, widthValue1);
            put(widthKey2, widthValue2);
            put(widthKey3, widthValue3);
            put(widthKey4, widthValue4);
            put(widthKey5, widthValue5);
        }
    };

    public static final int defLineWidthKey = widthKey2;

    /**
     * Must stay below lineWidthPxArray, because static fields initialize in text order and this
     * lookup, unit and every dash array would otherwise meet a null array.
     */
    public static final float defLineWidthPx = lineWidthPxArray.get(defLineWidthKey);

    public final static int dashKey1 = 1;
    public final static int dashKey2 = 2;
    public final static int dashKey3 = 3;
    public final static int dashKey4 = 4;
    public final static int dashKey5 = 5;

    /**
     * One dash unit equals the default stroke width; getEnlargeIntervals stretches patterns
     * further for wider strokes.
     */
    public static final float unit = defLineWidthPx;

    /**
     * 直线
     */
    public static final float[] dashValue1 = new float[]{unit, 0};
    /**
     * 点
     */
    public static final float[] dashValue2 = new float[]{unit, unit};
    /**
     * 线
     */
    public static final float[] dashValue3 = new float[]{unit * 3, unit};
    /**
     * 点线
     */
    public static final float[] dashValue4 = new float[]{unit * 3, unit, unit, unit};
    /**
     * 点点线
     */
    public static final float[] dashValue5 = new float[]{unit * 4, unit, unit, unit, unit, unit};


    /**
     * DashPathEffect reads each array as alternating on and off lengths: dashValue1's zero gap
     * draws a continuous stroke, while dashValue5 draws a 4-unit dash and then two 1-unit dashes,
     * each followed by a 1-unit gap.
     */
    public static final SparseArray<float[]> lineDashArray = new SparseArray<float[]>() {
        {
            put(dashKey1, dashValue1);
            put(dashKey2, dashValue2);
            put(dashKey3, dashValue3);
            put(dashKey4, dashValue4);
            put(dashKey5, dashValue5);
        }
    };

    public static final int defLineDashKey = dashKey1;

    public static final float[] defLineDashPath = lineDashArray.get(defLineDashKey);

    /**
     * Alpha on the 0 to 255 scale: 51 is about 20 percent opacity for filled areas, and 255 is
     * fully opaque.
     */
    public static final int defFillAlpha = 51;
    public static final int defDotAlpha = 255;

    public static final int pbLineHeightColumnForPortrait = 5;
    public static final int pbLineDashColumnForPortrait = 5;
    public static final int pbLineColorColumnForPortrait = 7;
    public static final int pbLineSeleColumnForPortrait = 5;

    public static final int pbLineHeightColumnForLandScape = 5;
    public static final int pbLineDashColumnForLandScape = 5;
    public static final int pbLineColorColumnForLandScape = 4;
    public static final int pbLineSeleColumnForLandScape = 10;

    /**
     * Position codes stored in Setting.tagShow and Setting.tagLocations; tagLocateName gives the
     * display label for each.
     */
    public static final int Tag_Show_Left = 1;
    public static final int Tag_Show_Right = 2;
    public static final int Tag_Hide = 3;
    public static final int Tag_Show = 4;

    public static final SparseArray<String> tagLocateName = new SparseArray<String>() {
        {
            put(Tag_Show_Left, "左侧");
            put(Tag_Show_Right, "右侧");
            put(Tag_Hide, "隐藏");
            put(Tag_Show, "显示");
        }
    };

    public static Paint getInitPathPaint() {
        // Each call builds a new, independent Paint, so callers can restyle it without affecting
        // others.
        Paint pathPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        pathPaint.setColor(getInitColor());
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(defLineWidthPx);
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        return pathPaint;
    }

    /**
     * Like the path paint but without dither and round joins, and with the shared dashed guide
     * effect.
     */
    public static Paint getInitGuildPathPaint() {
        Paint pathPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        pathPaint.setColor(getInitColor());
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(defLineWidthPx);
        pathPaint.setAntiAlias(true);
        pathPaint.setPathEffect(getGuildEffects());
        return pathPaint;
    }

    /**
     * Created lazily on first use and then shared by every guide paint; dash and gap are both 3
     * dp, so the four-element array repeats one on/off pair twice.
     */
    static PathEffect guildPathEffect;

    protected static PathEffect getGuildEffects() {
        if (guildPathEffect == null) {
            int dashWidth = PbViewTools.dip2px(3f);
            guildPathEffect = new DashPathEffect(new float[]{dashWidth, dashWidth, dashWidth, dashWidth}, 0);
        }
        return guildPathEffect;
    }

    public static Paint getInitControlDotsPaint() {

        Paint controlDotsPaint = new Paint();
        controlDotsPaint.setAntiAlias(true);
        controlDotsPaint.setColor(getInitColor());
        return controlDotsPaint;
    }

    public static Paint getInitTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setColor(getInitColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(PbViewTools.dip2px(11f));
        return textPaint;
    }

    public static int getFontHeight(Context context){
        return PbViewTools.getFontHeight(PbFFConstants.getFont(context));
    }

    public static Paint getInitFillPaint() {
        final Paint fillPaint = new Paint();
        fillPaint.setColor(getInitColor());
        // Must follow setColor, because setColor also replaces the alpha with the color's own
        // alpha.
        fillPaint.setAlpha(defFillAlpha);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        return fillPaint;
    }

    public static void setInitPen(Pen pen) {
        // Resets a pen to the default solid style, setting each pixel value together with its
        // table key so the two agree; intervals refers to the shared defLineDashPath array itself.
        pen.LineStyle = 0;
        pen.LineWidth = PbLineConstants.defLineWidthPx;
        pen.lineWidthKey = PbLineConstants.defLineWidthKey;
        pen.themeColor = PbLineConstants.defLineColor;
        pen.intervals = PbLineConstants.defLineDashPath;
        pen.intervalsKey = PbLineConstants.defLineDashKey;
    }

    public static void setPaintAttr(Paint pathPaint, Paint fillPaint, Paint controlDotsPaint, Paint textPaint, Pen pen) {
        // A null path paint or pen leaves all paints unchanged; the other three paints are
        // optional and skipped when null.
        if (pathPaint == null || pen == null) return;
        final int lineColor = PbThemeManager.getInstance().getColorById(pen.themeColor);
        pathPaint.setStrokeWidth((float) pen.LineWidth);
        // With null intervals the path paint keeps whatever path effect it already had.
        if (pen.intervals != null) {
            PathEffect pathEffect = new DashPathEffect(pen.intervals, 0);
            pathPaint.setPathEffect(pathEffect);
        }
        pathPaint.setColor(lineColor);
        if (fillPaint != null) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(lineColor);
            // Applied again because setColor on the line above resets alpha to that of the theme
            // color.
            fillPaint.setAlpha(defFillAlpha);
        }
        if (controlDotsPaint != null) {
            controlDotsPaint.setColor(lineColor);
        }

        if (textPaint != null) {
            textPaint.setColor(lineColor);
        }
    }

    /**
     * A new array on each call, so callers may change it; the values match getFibExtensionRatios.
     */
    public static float[] getWaveProportion() {
        return new float[]{
                0.382f,
                0.500f,
                0.618f,
                1.000f,
                1.382f,
                1.500f,
                1.618f,
                2.000f

        };
    }

    /**
     * Rebuilds the ARGB value channel by channel and prints it as lowercase hex; for example
     * 0xFF3366CC splits into 0x33, 0x66 and 0xCC, recombines to 0x3366CC, regains alpha 0xFF and
     * gives "#ff3366cc".
     */
    public static String getHexString(final int color) {
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        int rgb = red;
        rgb = (rgb << 8) + green;
        rgb = (rgb << 8) + blue;
        rgb = rgb | (color & 0xff000000);
        return "#" + Integer.toHexString(rgb);
    }

    /**
     * Scales a dash pattern by requested width over default width so dashes keep their proportion
     * on thicker strokes; for example dashKey3 is {3u, u} and at twice the default width becomes
     * {6u, 2u}. dashKey must be one of the dashKey constants, since an unknown key yields null and
     * srcPath.length then throws.
     */
    public static float[] getEnlargeIntervals(int dashKey, double finalPathWidth) {
        final float[] srcPath = lineDashArray.get(dashKey);
        float[] enlargeIntervals;
        if (finalPathWidth > defLineWidthPx) {
            enlargeIntervals = new float[srcPath.length];
            for (int i = 0; i < srcPath.length; i++) {
                enlargeIntervals[i] = (float) (srcPath[i] * (finalPathWidth / defLineWidthPx));
            }
        } else {
            // Widths at or below the default get an unscaled copy, so callers never hold the
            // shared table arrays.
            enlargeIntervals = srcPath.clone();
        }
        return enlargeIntervals;
    }

    public static void initSetting(Setting setting, int lineType) {
        // Types 11, 12 and 13 get the same price-tag options and differ only in ratio set; 14 gets
        // a show/hide tag and no ratios; any other type leaves the setting untouched.
        if (lineType == 11) {
            setting.tagTitle = "价格标注";
            setting.tagShow = Tag_Show_Right;
            setting.tagLocations = new int[]{Tag_Show_Left, Tag_Hide, Tag_Show_Right};
            setting.ratio = getRatioList(getDefGoldenRatio());
        } else if (lineType == 13) {
            setting.tagTitle = "价格标注";
            setting.tagShow = Tag_Show_Right;
            setting.tagLocations = new int[]{Tag_Show_Left, Tag_Hide, Tag_Show_Right};
            setting.ratio = getRatioList(getFibExtensionRatios());
        } else if (lineType == 12) {
            setting.tagTitle = "价格标注";
            setting.tagShow = Tag_Show_Right;
            setting.tagLocations = new int[]{Tag_Show_Left, Tag_Hide, Tag_Show_Right};
            setting.ratio = getRatioList(getRetracementRatios());
        } else if (lineType == 14) {
            setting.tagTitle = "下标";
            setting.tagLocations = new int[]{Tag_Show, Tag_Hide};
            setting.tagShow = Tag_Show;
        }
    }

    /**
     * Wraps each ratio, in order, with a true flag; an empty array gives an empty list.
     */
    public static ArrayList<Setting.Ratio> getRatioList(float[] initRatioList) {
        ArrayList<Setting.Ratio> defRatioList = new ArrayList<>();
        for (float f : initRatioList) {
            defRatioList.add(new Setting.Ratio(f, true));
        }
        return defRatioList;
    }

    public static float[] getDefGoldenRatio() {
        return new float[]{
                0.191f,
                0.382f,
                0.500f,
                0.618f,
                0.809f
        };
    }


    private static float[] getFibExtensionRatios() {
        return new float[]{
                0.382f,
                0.500f,
                0.618f,
                1.000f,
                1.382f,
                1.500f,
                1.618f,
                2.000f
        };
    }

    private static float[] getRetracementRatios() {
        return new float[]{
                0.000f,
                0.1250f,
                0.250f,
                0.500f,
                0.750f,
                0.875f,
                1.000f
        };
    }
}
