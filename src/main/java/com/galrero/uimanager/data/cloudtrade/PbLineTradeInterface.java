package com.galrero.uimanager.data.cloudtrade;

import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;

/**
 * Sends a line-trade conditional order of the trade account (cid) to the cloud-trade service.
 */
public class PbLineTradeInterface {
    public static void requestYunTJDWithCID(Integer cid, String tjdName, String contractName, String tradeMarket, String tradeCode,
                                            String direction, String kpbz, int volume, String operator, String value,
                                            String limitPriceType, String limitPrice, int limitPriceOffset, int timeCondition,
                                            String status, String id, TJDRequestCallback callback) {
        PbBindAccountManager.getInstance().postTJD(cid, tjdName + "|" + tradeMarket + "|" + tradeCode + "|" + direction
                + "|" + kpbz + "|" + volume + "|" + operator + "|" + value, callback);
    }
}
