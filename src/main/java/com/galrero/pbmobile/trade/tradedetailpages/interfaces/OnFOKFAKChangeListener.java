package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

/**
 * Told when the order's FOK / FAK choice changes.
 */
public interface OnFOKFAKChangeListener {
    void onFOKFAKChanged(boolean isFok, boolean isFak);
}
