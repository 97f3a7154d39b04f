/*
 * Decides which line types the drawing toolbar shows and in what order. getShowTypes reads
 * comma-separated type codes from preferences, falls back to the default order when nothing is
 * saved, and drops entries that are not numbers or not registered in PbLineType; saveShowTypes
 * writes the same format back, and the list methods wrap each code in an entity.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 画线工具栏中显示哪些线型、按什么顺序。用户在自定义页面的选择保存在偏好里（类型码以逗号分隔）
 */
public class PbLineShapeManger {
    public static final String PREF_NAME = "pref_name_hq_detail_draw_line_shapes";
    public static final String PREF_KEY_SHOW_SHAPES = "def_show_line_shapes";

    /**
     * 所有线型的默认顺序
     */
    public static final int[] ALL_TYPES = {1, 2, 3, 4, 8, 5, 7, 6, 10, 11, 12, 13, 14, 15};

    public List<PbLineShapeEntity> getAllLineShapeList() {
        List<PbLineShapeEntity> list = new ArrayList<>();
        for (int type : ALL_TYPES) {
            list.add(new PbLineShapeEntity(type));
        }
        return list;
    }

    public List<PbLineShapeEntity> getShowLineShapeList() {
        List<PbLineShapeEntity> list = new ArrayList<>();
        for (int type : getShowTypes()) {
            list.add(new PbLineShapeEntity(type));
        }
        return list;
    }

    public int[] getShowTypes() {
        String saved = PbPreferenceEngine.getInstance().getString(PREF_NAME, PREF_KEY_SHOW_SHAPES, "");
        if (saved == null || saved.isEmpty()) {
            // Return a copy so callers cannot alter the shared default array.
            return ALL_TYPES.clone();
        }
        String[] parts = saved.split(",");
        ArrayList<Integer> types = new ArrayList<>();
        for (String part : parts) {
            try {
                int type = Integer.parseInt(part.trim());
                // Only codes registered in PbLineType are kept; e.g. "1, 9,x,4" yields {1, 4},
                // since 9 has no name and x fails to parse.
                if (PbLineType.typeNameArray.get(type) != null) {
                    types.add(type);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // If every entry was rejected the result is empty, not the default order.
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = types.get(i);
        }
        return result;
    }

    public void saveShowTypes(List<Integer> types) {
        StringBuilder builder = new StringBuilder();
        for (Integer type : types) {
            // Commas go only between entries, matching the split in getShowTypes; an empty list
            // saves an empty string, which reads back as the default order.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(type);
        }
        PbPreferenceEngine.getInstance().saveString(PREF_NAME, PREF_KEY_SHOW_SHAPES, builder.toString());
    }
}
