/*
 * Declares only the calls: nine of the thirteen return a string, the price-decimal and history
 * queries return an int, storePublicData returns a boolean and hqSubscribe returns nothing. The
 * two public-data calls share a String key.
 */
package com.galrero.pbmobile.sdk.minihq;

/**
 * The mini quote and trade calls that a web page reaches through PbHQandTrade.
 */
public interface PbMiniHqInterface {
    void hqSubscribe(int subsType, String code);

    String getHQDetail(String market, String code);

    String getNameTable(int marketId);

    int getHQPriceDecimal(String market, String code);

    String getHQZLHY(int count);

    String getTradeCurrentConnectionCID();

    String getTradeMoney(int nCID);

    String getTradeHoldStock(int nCID);

    String getSelfStock(int optionalStockType);

    int hqQueryHistory(int marketId, String code, int count, String direction);

    String getUUID();

    boolean storePublicData(String key, String value);

    String getPublicData(String key);
}
