/*
 * Routes trade-detail messages to a list of registered listeners. handleMessage reads the request
 * fields from the message Bundle and drops module 90002 messages whose reservId is not the current
 * cid. It then asks every listener to pre-process the message, and a single false stops the
 * message for all of them. Otherwise the message's what code picks which callback each listener
 * gets, in list order. Listeners can be added or removed at given positions, and out-of-range
 * positions are clamped to the ends.
 */
package com.galrero.pbmobile.trade.tradedetailpages.utils;

import android.os.Bundle;
import android.os.Message;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.uimanager.data.PbJYDataManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minidev.json.JSONObject;

/**
 * 描述：所有交易页公用handler，执行handler消息提前预处理操作，预处理返回false不再继续处理
 */

public class TradeDetailHandler extends PbHandler {

    /**
     * A copy-on-write list lets a listener add or remove listeners while handleMessage is looping;
     * the loop keeps its snapshot, so the change applies from the next message.
     */
    private final List<OnHandlerMsgListener> msgListeners = new CopyOnWriteArrayList<>();

    public void addOnMsgListeners(OnHandlerMsgListener... msgListeners) {
        if (PbTradeDetailUtils.isListEmpty(msgListeners)) return;
        // Appends in argument order; the same listener can be added twice and will then be called
        // twice per message.
        Collections.addAll(this.msgListeners, msgListeners);
    }

    public boolean contains(OnHandlerMsgListener msgListener) {
        return msgListeners.contains(msgListener);
    }

    public void addOnMsgListeners(OnHandlerMsgListener msgListener, int index) {
        if (PbTradeDetailUtils.isListEmpty(msgListeners)) {
            msgListeners.add(msgListener);
            return;
        }
        // Out-of-range positions are clamped: with three listeners, index -2 inserts at the front
        // and index 5 (above the last index, 2) appends.
        if (index < 0) {
            msgListeners.add(0, msgListener);
        } else if (index > msgListeners.size() - 1) {
            msgListeners.add(msgListener);
        } else {
            msgListeners.add(index, msgListener);
        }
    }

    public void removeMsgListeners(int index) {
        if (PbTradeDetailUtils.isListEmpty(msgListeners)) return;
        // Also clamped: with two listeners, index 7 removes the last one and -1 removes the first.
        if (index > msgListeners.size() - 1) {
            msgListeners.remove(msgListeners.size() - 1);
        } else if (index < 0) {
            msgListeners.remove(0);
        } else {
            msgListeners.remove(index);
        }
    }

    public void removeMsgListeners(OnHandlerMsgListener... msgListeners) {
        if (PbTradeDetailUtils.isListEmpty(msgListeners)) return;
        for (OnHandlerMsgListener msgListener : msgListeners) {
            // List.remove(Object) drops only the first match, so a listener added twice needs two
            // removals.
            this.msgListeners.remove(msgListener);
        }
    }

    public void removeAllMsgListeners() {
        if (PbTradeDetailUtils.isListEmpty(msgListeners)) return;
        msgListeners.clear();
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        if (!preHandleMessage(msg)) {
            return;
        }

        int requestNO = bundle.getInt("requestNO");
        int module = bundle.getInt("moduleId");
        int status = bundle.getInt("reservId");
        int includeNo = bundle.getInt("functionNO");
        int dataSize = bundle.getInt("size");

        JSONObject jData = (JSONObject) (bundle.getSerializable("jData"));
        // The error number is the string under key 1 of jData turned into an int; with no jData it
        // parses "0", giving 0.
        int errorNo = PbSTD.StringToInt(jData == null ? "0" : jData.getAsString("1"));

        //指定账号的推送
        if (module == 90002) {
            // For module 90002 the reservId value is compared with the current cid, and a message
            // for any other cid is dropped before any listener sees it.
            if (status != PbJYDataManager.getInstance().getCurrentCid()) {
                return;
            }
        }


        //返回false不执行处理
        for (OnHandlerMsgListener msgListener : msgListeners) {
            if (msgListener != null) {
                // Pre-processing runs over every listener before any callback; a false from any
                // one skips all callbacks for this message, even for earlier listeners that
                // returned true.
                if (!msgListener.onPreProcessMsg(jData, module, status, includeNo, dataSize, requestNO, errorNo)) {
                    return;
                }
            }
        }

        switch (msg.what) {
            case 1000://综合
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    msgListener.onDataAllReturn(jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
            case 1001://返回
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    msgListener.onDataRepReturn(jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
            case 1002://推送
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    msgListener.onDataPush(jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
            case 1003://超时
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    msgListener.onDataTimeOut(jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
            case 1004://模块状态变化
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    // Only this callback also gets the raw Bundle, so listeners can read keys that
                    // are not copied into the arguments.
                    msgListener.onModuleCurrentStatus(bundle, jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
            default:
                //其他
                for (OnHandlerMsgListener msgListener : msgListeners) {
                    if (msgListener == null) continue;
                    // Unlisted what codes reach listeners together with the Message itself, so
                    // they can read its what and other fields.
                    msgListener.onOtherMsgReceived(msg, jData, module, status, includeNo, dataSize, requestNO, errorNo);
                }
                break;
        }
    }
}
