package com.galrero.uimanager.data.cloudtrade.interfaces;

/**
 * Outcome of a cloud conditional-order request.
 */
public interface TJDRequestCallback {
    void onRequestBack(boolean success, String message);

    /**
     * The same outcome with the id the service keeps an order under (an order sent again with it
     * replaces the kept one); empty when the answer carries none.
     */
    default void onRequestBack(boolean success, String message, String id) {
        onRequestBack(success, message);
    }
}
