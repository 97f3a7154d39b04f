/*
 * Callbacks from the drawing toolbar: a line type chosen by its integer code, a pen, an annotation
 * setting, and an operation given as an integer code.
 */
package com.galrero.pbmobile.customui.render.line;

import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;

/**
 * 画线工具栏上的选择：线型、画笔、标注设置和操作（锁定、删除、隐藏、完成...）
 */
public interface DrawSelectionListener {
    void onLineSelected(int lineType);

    void onPaintSelected(Pen pen);

    void onSettingChanged(Setting setting);

    void onOperateClick(int operation);
}
