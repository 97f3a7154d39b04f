/*
 * Holds a drawing pen's line style, width, theme color id and dash intervals, and moves them
 * between a JSON array for the line's attribute payload, per-document preference strings and a
 * debug JSON string. Width and dash pattern are kept as preset indexes (lineWidthKey,
 * intervalsKey). The pixel width is looked up from PbLineConstants.lineWidthPxArray, and the
 * intervals are rebuilt from the intervals key and that width, so the width must be restored
 * before the intervals. The docIndex constructor first applies the PbLineConstants defaults and
 * then overrides them with whatever preferences exist for that document.
 */
package com.galrero.pbmobile.customui.render.line.data;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 保存绘图笔的属性
 */
public class Pen implements Cloneable
{
    private static final String LOG_TAG = "Pen";
    public int LineStyle; // 线型
    public double LineWidth; // 线宽
    public long color;
    /**
     * Theme color id rather than a color value; getPenAttrJson resolves it through PbThemeManager,
     * and it is the only color that is persisted or parsed.
     */
    public String themeColor;
    public int lineWidthKey; // 预设线宽的序号
    /**
     * Derived from intervalsKey and LineWidth by PbLineConstants.getEnlargeIntervals, so parse and
     * preference loading recompute it after the width is set.
     */
    public float[] intervals; // 自定义线型的间隔
    public int intervalsKey; // 预设线型的序号

    public Pen()
    {

    }

    /**
     * Defaults come first so that any preference key that is missing or not numeric leaves the
     * default value in place.
     */
    public Pen(int docIndex)
    {
        PbLineConstants.setInitPen(this);
        initPenFromSharePre(docIndex);
    }

    public Pen(int LineStyle, int lineWidthKey, float LineWidth, String themeColor, int intervalsKey, float[] intervals)
    {
        setAttr(LineStyle, lineWidthKey, LineWidth, themeColor, intervalsKey, intervals);
    }

    /**
     * Returns a one-element array holding a "Pen" object. Color is written as the resolved theme
     * color, alongside the raw themeColor id and both preset keys, so parsePenAttrJson can restore
     * the pen from the keys alone.
     */
    public JSONArray getPenAttrJson()
    {
        JSONArray jsonArray = new JSONArray();

        JSONObject pen = new JSONObject();
        pen.put("Caption", "line");// 名称
        pen.put("Id", "Line");// 标识

        pen.put("Option", 1);

        JSONObject penObj = new JSONObject();
        penObj.put("Color", PbThemeManager.getInstance().getColorById(themeColor));
        penObj.put("LineStyle", LineStyle);
        penObj.put("LineWidth", LineWidth);

        penObj.put("themeColor", themeColor);
        penObj.put("lineWidthKey", lineWidthKey);
        penObj.put("intervalsKey", intervalsKey);

        pen.put("Pen", penObj);
        jsonArray.add(pen);
        return jsonArray;
    }

    /**
     * Expects the shape written by getPenAttrJson, with integer values stored as Integer. Each
     * element overwrites the same fields, so the last non-null element wins. An empty or null
     * array leaves the pen unchanged.
     */
    public void parsePenAttrJson(JSONArray jsonArray)
    {
        if (jsonArray == null || jsonArray.isEmpty())
        {
            return;
        }

        for (Object object : jsonArray)
        {
            JSONObject itemJSON = (JSONObject) object;
            if (itemJSON == null)
            {
                continue;
            }

            JSONObject penObj = (JSONObject) itemJSON.get("Pen");
            this.LineStyle = (int) penObj.get("LineStyle");
            this.themeColor = penObj.getAsString("themeColor");
            this.lineWidthKey = (int) penObj.get("lineWidthKey");
            // The stored LineWidth is ignored; the width is always re-read from the preset table
            // by key, so the key must index that list.
            this.LineWidth = PbLineConstants.lineWidthPxArray.get(lineWidthKey).floatValue();
            this.intervalsKey = (int) penObj.get("intervalsKey");
            this.intervals = PbLineConstants.getEnlargeIntervals(intervalsKey, LineWidth);
        }
    }

    @Override
    public String toString()
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("LineStyle", String.valueOf(LineStyle));
        jsonObject.put("LineWidth", String.valueOf(LineWidth));
        jsonObject.put("Color", color);
        jsonObject.put("themeColor", themeColor);
        jsonObject.put("lineWidthKey", String.valueOf(lineWidthKey));
        jsonObject.put("intervalsKey", String.valueOf(intervalsKey));
        if (intervals != null)
        {
            JSONArray array = new JSONArray();
            for (float interval : intervals)
            {
                array.add(interval);
            }
            jsonObject.put("intervals", array);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Copies every field except color. The intervals array is shared by reference, not copied.
     */
    public void setAttr(Pen pen)
    {
        this.LineStyle = pen.LineStyle;
        this.LineWidth = pen.LineWidth;
        this.lineWidthKey = pen.lineWidthKey;
        this.themeColor = pen.themeColor;
        this.intervals = pen.intervals;
        this.intervalsKey = pen.intervalsKey;
    }

    public void setAttr(int LineStyle, int lineWidthKey, float LineWidth, String themeColor, int intervalsKey, float[] intervals)
    {
        this.LineStyle = LineStyle;
        this.LineWidth = LineWidth;
        this.lineWidthKey = lineWidthKey;
        this.themeColor = themeColor;
        this.intervals = intervals;
        this.intervalsKey = intervalsKey;
    }

    @Override
    public Pen clone()
    {
        // LineWidth is narrowed to float on the way through, color is not carried over, and the
        // intervals array is shared with the copy.
        return new Pen(LineStyle, lineWidthKey, (float) LineWidth, themeColor, intervalsKey, intervals);
    }


    /**
     * Only the three preset values are stored, under keys suffixed with docIndex (docIndex 3 gives
     * "def_pen_width3"). LineWidth and intervals are rebuilt from them on load.
     */
    public void savePenToSharePre(int docIndex)
    {
        // 保存当前选中的颜色
        PbPreferenceEngine.getInstance().saveString("pref_name_hq_detail_draw_line_default", "def_pen_theme_color" + docIndex, themeColor);
        // 保存当前选中的线条粗细
        PbPreferenceEngine.getInstance().saveString("pref_name_hq_detail_draw_line_default", "def_pen_width" + docIndex, String.valueOf(lineWidthKey));
        // 保存当前选中的线型
        PbPreferenceEngine.getInstance().saveString("pref_name_hq_detail_draw_line_default", "def_pen_intervals_key" + docIndex, String.valueOf(intervalsKey));

        PbLog.d(LOG_TAG, "savePenToSharePre: ");
    }

    /**
     * Empty or missing entries keep the current values. Width is resolved before intervals because
     * getEnlargeIntervals scales by LineWidth.
     */
    public void initPenFromSharePre(int docIndex)
    {
        String colorThemeId = PbPreferenceEngine.getInstance().getString("pref_name_hq_detail_draw_line_default", "def_pen_theme_color" + docIndex, "");
        String lineWidthKeyStr = PbPreferenceEngine.getInstance().getString("pref_name_hq_detail_draw_line_default", "def_pen_width" + docIndex, "");
        String lineIntervalKeyStr = PbPreferenceEngine.getInstance().getString("pref_name_hq_detail_draw_line_default", "def_pen_intervals_key" + docIndex, "");

        if (!TextUtils.isEmpty(colorThemeId))
        {
            themeColor = colorThemeId;
        }

        // isDigitsOnly rejects signs and other characters, but a digit string too long for an int
        // still fails parseInt and falls back to the catch.
        if (!TextUtils.isEmpty(lineWidthKeyStr) && TextUtils.isDigitsOnly(lineWidthKeyStr))
        {
            try
            {
                lineWidthKey = Integer.parseInt(lineWidthKeyStr);
            }
            catch (Exception e)
            {
                lineWidthKey = 2;
            }
            // Runs after both branches, so a stored "4" gives lineWidthPxArray.get(4), and an
            // overflowing string uses preset 2.
            LineWidth = PbLineConstants.lineWidthPxArray.get(lineWidthKey).floatValue();
        }

        if (!TextUtils.isEmpty(lineIntervalKeyStr) && TextUtils.isDigitsOnly(lineIntervalKeyStr))
        {
            try
            {
                intervalsKey = Integer.parseInt(lineIntervalKeyStr);
            }
            catch (Exception e)
            {
                intervalsKey = 1;
            }

            // Recomputed even when only the key changed, using the LineWidth just restored above
            // or the default.
            intervals = PbLineConstants.getEnlargeIntervals(intervalsKey, LineWidth);
        }

    }
}
