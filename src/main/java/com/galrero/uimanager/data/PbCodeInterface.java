package com.galrero.uimanager.data;

/**
 * Something that names a contract (market and code).
 */
public interface PbCodeInterface {
    short getMarket();

    String getCode();
}
