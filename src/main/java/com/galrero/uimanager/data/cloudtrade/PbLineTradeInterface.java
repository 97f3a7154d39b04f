/*
 * Packs the fields of one line-trade conditional order into a JSON object and hands it, with the
 * trade account id and the caller's callback, to the bound-account manager; the outcome arrives
 * only through that callback.
 */
package com.galrero.uimanager.data.cloudtrade;

import com.galrero.uimanager.data.cloudtrade.interfaces.TJDRequestCallback;

import net.minidev.json.JSONObject;

/**
 * Sends a line-trade conditional order of the trade account (cid) to the cloud-trade service.
 */
public class PbLineTradeInterface {
    public static void requestYunTJDWithCID(Integer cid, String tjdName, String contractName, String tradeMarket, String tradeCode,
                                            String direction, String kpbz, int volume, String operator, String value,
                                            String limitPriceType, String limitPrice, int limitPriceOffset, int timeCondition,
                                            String status, String id, TJDRequestCallback callback) {
        // The JSON keys are the PbLineTradeModel field names. The cid is not put in the body; it
        // is passed to postTJD separately.
        JSONObject order = new JSONObject();
        // An empty id sends the order as a new one.
        order.put("id", id);
        order.put("tjdName", tjdName);
        order.put("contractName", contractName);
        order.put("tradeMarket", tradeMarket);
        order.put("tradeCode", tradeCode);
        order.put("direction", direction);
        order.put("kpbz", kpbz);
        order.put("volume", volume);
        order.put("operator", operator);
        order.put("value", value);
        order.put("limitPriceType", limitPriceType);
        order.put("limitPrice", limitPrice);
        order.put("limitPriceOffset", limitPriceOffset);
        order.put("timeCondition", timeCondition);
        order.put("status", status);
        // Returns right after handing off the order, so the caller learns of success or failure
        // only when the callback runs.
        PbBindAccountManager.getInstance().postTJD(cid, order, callback);
    }
}
