/*
 * Contract for a view that builds its content only when initWindow is called and reports through
 * isInitialized whether that has happened.
 */
package com.galrero.pbmobile.customui.render;

/**
 * 首次显示时才创建内容的视图
 */
public interface IDelayLoadView {
    void initWindow();

    boolean isInitialized();
}
