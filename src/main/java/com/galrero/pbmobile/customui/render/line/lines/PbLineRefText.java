/*
 * Mutable holder for one label: the number shown plus its x and y position. toString prints all
 * three fields.
 */
package com.galrero.pbmobile.customui.render.line.lines;

/**
 * 画线上的标注：数值（比例、价格或序号）和它的位置
 */
public class PbLineRefText {
    public float value;
    public float x;
    public float y;

    public PbLineRefText(float value, float x, float y) {
        this.value = value;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "PbLineRefText{value=" + value + ", x=" + x + ", y=" + y + '}';
    }
}
