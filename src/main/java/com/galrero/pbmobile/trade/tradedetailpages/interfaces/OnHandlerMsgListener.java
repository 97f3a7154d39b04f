/*
 * Callbacks for trade handler messages. Each one receives the parsed JSON data together with the
 * module, status, includeNo, dataSize, requestNO and errorNo values of the message.
 * onPreProcessMsg is asked first, and its answer decides whether the method for that message type
 * runs.
 */
package com.galrero.pbmobile.trade.tradedetailpages.interfaces;

import android.os.Bundle;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * Receives the messages that TradeDetailHandler dispatches: all data (1000), replies (1001),
 * pushes (1002), time-outs (1003), module status (1004) and any other message.
 * onPreProcessMsg returning false stops the dispatch.
 */
public interface OnHandlerMsgListener {
    /**
     * Returning true lets the message go on to the method that matches its type.
     */
    boolean onPreProcessMsg(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    void onDataAllReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    void onDataRepReturn(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    void onDataPush(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    void onDataTimeOut(JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    /**
     * The only callback that also receives a Bundle alongside the JSON data.
     */
    void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);

    /**
     * Receives the raw Message itself, so a listener can read fields that the other callbacks do
     * not pass.
     */
    void onOtherMsgReceived(Message msg, JSONObject jData, int module, int status, int includeNo, int dataSize, int requestNO, int errorNo);
}
