package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Outcome of a cloud conditional-order request.
 */
public interface TJDRequestCallback {
    void onRequestBack(boolean success, String message);
}
