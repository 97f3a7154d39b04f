/*
 * Holds a drawing tool's tag display mode, tag positions and a list of ratio coefficients, each
 * with a visibility flag. The ratios and mode move to and from JSON for the line payload and to
 * and from per-document preferences. The docIndex constructor applies PbLineConstants defaults and
 * then overrides them with stored values. The stored ratio form is the text of Arrays.toString,
 * which getSettingFromSharePre strips and splits back into Ratio objects.
 */
package com.galrero.pbmobile.customui.render.line.data;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;

import java.util.ArrayList;
import java.util.Arrays;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 绘图功能设置属性
 */
public class Setting
{
    private static final String LOG_TAG = "Setting 保存";
    public String tagTitle = null; // 标注标题
    public int tagShow; // 标注显示方式，1:在左侧显示标注;3:不显示标注
    public int[] tagLocations; // 标注位置

    // 画线属性
    public ArrayList<Ratio> ratio; // 系数

    public Setting()
    {

    }

    public Setting(int docIndex)
    {
        PbLineConstants.initSetting(this, docIndex);
        getSettingFromSharePre(docIndex);
    }

    /**
     * Any value other than 3, including 0, counts as shown.
     */
    public boolean showTag()
    {
        return this.tagShow != 3;
    }

    public boolean showTagAtLeft()
    {
        return this.tagShow == 1;
    }

    public static class Ratio
    {
        public float value; // 系数值
        public boolean show; // 是否显示

        public Ratio(float value, boolean show)
        {
            this.value = value;
            this.show = show;
        }

        @Override
        public String toString()
        {
            return "Ratio{" +
                    "value=" + value +
                    ", show=" + show +
                    '}';
        }

        @Override
        public Ratio clone() {
            return new Ratio(value, show);
        }
    }

    /**
     * Returns null when both tagLocations and ratio are null, even if tagShow holds a value.
     * Otherwise only the display mode is written, under "Option".
     */
    public JSONObject getTextJSON()
    {
        if (isEmpty()) {
            return null;
        }

        JSONObject textObj = new JSONObject();
        textObj.put("Option", tagShow);
        return textObj;
    }

    /**
     * A null argument leaves tagShow unchanged. "Option" must be present and stored as an Integer
     * for the cast to succeed.
     */
    public void parseTextJSON(JSONObject textJSON)
    {
        if (textJSON == null)
        {
            return;
        }

        this.tagShow = (int) textJSON.get("Option");
    }

    /**
     * Each ratio becomes {"Value": value, "Option": 1 or 0}. A null or empty list returns null
     * instead of an empty array.
     */
    public JSONArray getRatioJsonArray()
    {
        if (this.ratio == null || this.ratio.isEmpty())
        {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (Ratio ratio :
                this.ratio)
        {
            JSONObject itemObj = new JSONObject();
            itemObj.put("Value", ratio.value);
            itemObj.put("Option", ratio.show ? 1 : 0);
            jsonArray.add(itemObj);
        }
        return jsonArray;
    }

    /**
     * The existing list is cleared only when the input has entries, so a null or empty array keeps
     * the current ratios. "Value" must parse as a Double and "Option" as an Integer; only Option 1
     * means shown.
     */
    public void parseRatioJsonArray(JSONArray jsonArray)
    {
        if (jsonArray == null || jsonArray.isEmpty())
        {
            return;
        }

        if (this.ratio == null)
        {
            this.ratio = new ArrayList<>();
        } else
        {
            this.ratio.clear();
        }
        for (Object object : jsonArray)
        {
            JSONObject itemObject = (JSONObject) object;
            if (itemObject == null)
            {
                continue;
            }

            double value = (double) itemObject.get("Value");
            int option = (int) itemObject.get("Option");
            Ratio ratio = new Ratio((float) value, option == 1);
            this.ratio.add(ratio);
        }
    }

    @Override
    public String toString()
    {
        return "Setting{" +
                "tagTitle='" + tagTitle + '\'' +
                ", tagShow=" + tagShow +
                ", tagLocations=" + Arrays.toString(tagLocations) +
                ", ratio=" + ratio +
                '}';
    }

    /**
     * True only when neither tag positions nor ratios are set; tagTitle and tagShow are not
     * considered.
     */
    public boolean isEmpty()
    {
        return this.tagLocations == null && this.ratio == null;
    }

    @Override
    public Setting clone()
    {
        // Ratios are copied one by one so that edits to the copy do not touch this instance, while
        // the tagLocations array stays shared with the original.
        Setting setting = new Setting();
        setting.tagTitle = this.tagTitle;
        setting.tagLocations = this.tagLocations;
        setting.tagShow = this.tagShow;
        if (ratio != null)
        {
            ArrayList<Ratio> cur = new ArrayList<>();
            for (Ratio ratio : this.ratio)
            {
                cur.add(ratio.clone());
            }
            setting.ratio = cur;
        }
        return setting;
    }

    /**
     * With ratios, tagShow and both lists are written under keys suffixed by docIndex. Without
     * them only tagShow is written, and the group's other entries (Pen's keys, other docIndexes)
     * stay.
     */
    public void saveSettingToSharePre(int docIndex)
    {
        if (this.ratio != null)
        {
            // 保存
            PbPreferenceEngine.getInstance().saveInt("pref_name_hq_detail_draw_line_default", "def_setting_tag_show" + docIndex, this.tagShow);

            // Parallel arrays are flattened to text, so values {0.382, 0.5} with shows {true,
            // false} are stored as "[0.382, 0.5]" and "[true, false]".
            boolean[] shows = new boolean[this.ratio.size()];
            float[] values = new float[this.ratio.size()];
            for (int i = 0; i < this.ratio.size(); i++)
            {
                Ratio ratio = this.ratio.get(i);
                values[i] = ratio.value;
                shows[i] = ratio.show;
            }
            PbPreferenceEngine.getInstance().saveString("pref_name_hq_detail_draw_line_default", "def_setting_values" + docIndex, Arrays.toString(values));
            PbPreferenceEngine.getInstance().saveString("pref_name_hq_detail_draw_line_default", "def_setting_shows" + docIndex, Arrays.toString(shows));
        } else
        {
            PbPreferenceEngine.getInstance().saveInt("pref_name_hq_detail_draw_line_default", "def_setting_tag_show" + docIndex, this.tagShow);
        }

    }

    /**
     * A stored tagShow of 0 is treated as absent, since 0 is also the read default. The ratio list
     * is replaced only when both strings are present and split into the same number of parts.
     * Otherwise the defaults from initSetting stay.
     */
    public void getSettingFromSharePre(int docIndex)
    {
        int tagShowSP = PbPreferenceEngine.getInstance().getInt("pref_name_hq_detail_draw_line_default", "def_setting_tag_show" + docIndex, 0);
        if (tagShowSP != 0)
        {
            this.tagShow = tagShowSP;
        }

        String valuesStr = PbPreferenceEngine.getInstance().getString("pref_name_hq_detail_draw_line_default", "def_setting_values" + docIndex, "");
        String showStr = PbPreferenceEngine.getInstance().getString("pref_name_hq_detail_draw_line_default", "def_setting_shows" + docIndex, "");

        PbLog.d(LOG_TAG, "getSettingFromSharePre valuesStr= " + valuesStr + ", showStr=" + showStr);

        if (!TextUtils.isEmpty(valuesStr) && !TextUtils.isEmpty(showStr))
        {

            // Undoes the Arrays.toString format: "[0.382, 0.5]" becomes "0.382, 0.5", which splits
            // into "0.382" and " 0.5". Each part is trimmed before it is parsed.
            valuesStr = valuesStr.replace("[", "").replace("]", "");
            showStr = showStr.replace("[", "").replace("]", "");
            valuesStr = valuesStr.trim();
            showStr = showStr.trim();
            String[] valuesArr = valuesStr.split(",");
            String[] showsArr = showStr.split(",");

            if (valuesArr.length == showsArr.length)
            {
                if (this.ratio == null)
                {
                    this.ratio = new ArrayList<>();
                } else
                {
                    this.ratio.clear();
                }

                for (int i = 0; i < valuesArr.length; i++)
                {
                    // Boolean.parseBoolean yields true only for "true" (any case); any other text
                    // reads as hidden.
                    Ratio ratio = new Ratio(PbSTD.StringToValue(valuesArr[i].trim()), Boolean.parseBoolean(showsArr[i].trim()));
                    this.ratio.add(ratio);
                }

                PbLog.d(LOG_TAG, "getSettingFromSharePre " + toString());
            }
        }
    }
}
