package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Outcome of binding the trade accounts to the cloud-trade service.
 */
public interface OnBindingAccount {
    void onBindingError(String error, boolean bRegOK);

    void onBindingComplete();

    void onBindingCancel();
}
