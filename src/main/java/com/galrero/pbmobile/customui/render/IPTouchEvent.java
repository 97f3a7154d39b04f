package com.galrero.pbmobile.customui.render;

/**
 * 图表所在框架的触摸状态
 */
public interface IPTouchEvent {
    boolean isPopWindowShown();

    /**
     * 0 全天，1 只看日盘，2 只看夜盘
     */
    int getNightMode();
}
