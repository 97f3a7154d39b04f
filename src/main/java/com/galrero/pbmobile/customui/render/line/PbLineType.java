/*
 * Registry of drawing line types, filled once in a static block: each type code maps to a name
 * used for saving and a Chinese display name, and the reverse map turns a saved name back into its
 * code. Code 9 is not registered.
 */
package com.galrero.pbmobile.customui.render.line;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * 画线类型：类型码、保存用的类型名、显示用的中文名
 */
public class PbLineType {
    public static final SparseArray<String> typeNameArray = new SparseArray<>();
    public static final SparseArray<String> chinaNameArray = new SparseArray<>();
    public static final HashMap<String, Integer> reverseNameTypeArray = new HashMap<>();

    static {
        add(1, "Line", "直线");
        add(2, "Ray", "射线");
        add(3, "Segment", "线段");
        add(4, "HorizontalLine", "水平线");
        add(5, "PolyLine", "折线");
        add(6, "Channel", "通道线");
        add(7, "ParallelLine", "平行线");
        add(8, "VerticalLine", "垂直线");
        add(10, "Rect", "矩形");
        add(11, "GoldenSection", "黄金分割");
        add(12, "Percent", "百分比线");
        add(13, "Wave", "波浪尺");
        add(14, "EqualCycle", "等周期线");
        add(15, "FibonacciArc", "斐波那契弧线");
    }

    /**
     * Keeps the three tables in step; a repeated code or name would overwrite the earlier entry.
     */
    private static void add(int type, String name, String chinaName) {
        typeNameArray.put(type, name);
        chinaNameArray.put(type, chinaName);
        reverseNameTypeArray.put(name, type);
    }
}
