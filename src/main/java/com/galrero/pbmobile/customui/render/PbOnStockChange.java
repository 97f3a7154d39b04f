/*
 * Single no-argument callback that implementers run when the stock changes.
 */
package com.galrero.pbmobile.customui.render;

public interface PbOnStockChange {
    void onStockChange();
}
