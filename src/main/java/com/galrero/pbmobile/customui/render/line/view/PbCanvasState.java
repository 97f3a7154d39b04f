/*
 * Static lookup from canvas state codes 1 to 5 to display names. SparseArray.get returns null for
 * any other code.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.util.SparseArray;

/**
 * 画线画布的状态名（用于日志）：1就绪、2已选线型、3绘制中、5编辑选中的线
 */
public class PbCanvasState {
    public static final SparseArray<String> mapName = new SparseArray<>();

    static {
        mapName.put(1, "就绪");
        mapName.put(2, "准备绘制");
        mapName.put(3, "绘制中");
        mapName.put(4, "绘制完成");
        mapName.put(5, "编辑");
    }
}
