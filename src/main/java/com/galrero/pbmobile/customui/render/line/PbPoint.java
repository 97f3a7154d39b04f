/*
 * A control point that is both a screen position (the inherited PointF x and y) and a K-line
 * anchor made of date, time, integer price and cycle.
 */
package com.galrero.pbmobile.customui.render.line;

import android.graphics.PointF;

/**
 * 画线控制点：屏幕坐标x/y，以及定位到K线上的日期、时间、价格和周期
 */
public class PbPoint extends PointF implements Cloneable {
    public int date;
    public int time;
    public int price;
    public int cycle;

    public PbPoint() {
        super();
    }

    public PbPoint(float x, float y) {
        super(x, y);
    }

    @Override
    public PbPoint clone() {
        // Copies all six fields into a new point instead of calling Object.clone.
        PbPoint point = new PbPoint(x, y);
        point.date = date;
        point.time = time;
        point.price = price;
        point.cycle = cycle;
        return point;
    }

    @Override
    public String toString() {
        return "PbPoint{x=" + x + ", y=" + y + ", date=" + date + ", time=" + time
                + ", price=" + price + ", cycle=" + cycle + '}';
    }
}
