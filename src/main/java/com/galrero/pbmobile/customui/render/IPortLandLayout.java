/*
 * Tells whether a view is in portrait and which layout ID it uses in landscape and which in
 * portrait.
 */
package com.galrero.pbmobile.customui.render;

/**
 * 横竖屏使用不同布局的视图
 */
public interface IPortLandLayout {
    boolean isPortrait();

    int getLandLayoutID();

    int getPortraitLayoutID();
}
