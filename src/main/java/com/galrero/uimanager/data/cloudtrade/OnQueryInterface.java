package com.galrero.uimanager.data.cloudtrade;

import java.util.List;

/**
 * Receives the rows of a cloud-trade query.
 */
public interface OnQueryInterface {
    void onQueryOver(List<Object> list);

    default void onQueryError(Throwable e) {
    }
}
