/*
 * Lets a view give a bundle key and a serializable state to save, and rebuild it from a Bundle.
 */
package com.galrero.pbmobile.customui.render;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 横竖屏切换时保存和恢复视图状态
 */
public interface PbSwitchStateInterface {
    String getBundleKey();

    Serializable getSwitchState();

    Serializable onSwitchOver(Bundle bundle);
}
