/*
 * Turns data notifications into Messages on whatever Handler a page has registered, so the page
 * handles them on that handler's looper thread rather than the caller's. regHandler must come
 * before a notify call for it to reach the page; until then, or after unRegHandler, each notify
 * call builds its bundle and drops it. Each call fills a fresh Bundle, so two messages never share
 * data.
 */
package com.galrero.uimanager.uicontroll;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minidev.json.JSONObject;

/**
 * A page's receiver of data notifications: each notify call becomes a Message to the page's
 * registered handler, with the same what codes (1000 reply, 1001 framed reply, 1002 push, 1003
 * timeout, 1004 status, local message codes as given) and bundle keys that PbUIController reads.
 */
public class PbUIListener {
    /**
     * Set and cleared by page code while notify calls may run on another thread; send reads it
     * once into a local so the null check and the post use the same reference.
     */
    private Handler mHandler;

    public void regHandler(Handler handler) {
        mHandler = handler;
    }

    public void unRegHandler() {
        mHandler = null;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * A missing handler drops the bundle with no error; obtainMessage takes a pooled Message
     * already targeted at that handler.
     */
    private void send(int what, Bundle bundle) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = what;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * errorCode and isLastPack travel as given; a null jData is stored as a null value under
     * "jData".
     */
    public void notifyDataAllReturn(int moduleId, int reservId, int owner, int recver, int requestNO,
                                    int functionNO, long errorCode, int isLastPack, int size, JSONObject jData) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("requestNO", requestNO);
        bundle.putInt("functionNO", functionNO);
        bundle.putLong("errorCode", errorCode);
        bundle.putInt("isLastPack", isLastPack);
        bundle.putInt("size", size);
        bundle.putSerializable("jData", jData);
        send(1000, bundle);
    }

    public void notifyDataRepReturn(int moduleId, int reservId, int owner, int recver, int requestNO,
                                    int functionNO, int allFrame, int curFrame, int size, JSONObject jData) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("requestNO", requestNO);
        bundle.putInt("functionNO", functionNO);
        bundle.putInt("allFrame", allFrame);
        // Stored under "currentFrame", not "curFrame"; readers must use this key.
        bundle.putInt("currentFrame", curFrame);
        bundle.putInt("size", size);
        bundle.putSerializable("jData", jData);
        send(1001, bundle);
    }

    /**
     * Push bundles carry no owner, recver or requestNO keys, so a reader asking for them gets the
     * Bundle default of 0.
     */
    public void notifyDataPush(int moduleId, int reservId, int functionNO, int size, JSONObject jData) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("functionNO", functionNO);
        bundle.putInt("size", size);
        bundle.putSerializable("jData", jData);
        send(1002, bundle);
    }

    /**
     * No size or jData: a timeout carries only the request identifiers.
     */
    public void notifyDataTimeOut(int moduleId, int reservId, int owner, int recver, int requestNO, int functionNO) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("owner", owner);
        bundle.putInt("recver", recver);
        bundle.putInt("requestNO", requestNO);
        bundle.putInt("functionNO", functionNO);
        send(1003, bundle);
    }

    /**
     * Reuses the local message layout, with the status under "status" and what code 1004.
     */
    public void notifyModulCurStatus(int moduleId, int reservId, int status, int size, JSONObject jData) {
        notifyLocalMsg(1004, moduleId, reservId, status, size, jData);
    }

    /**
     * what is passed through unchecked; values 1000 to 1003 belong to the other notify methods and
     * their bundle layouts.
     */
    public void notifyLocalMsg(int what, int moduleId, int reservId, int status, int size, JSONObject jData) {
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", moduleId);
        bundle.putInt("reservId", reservId);
        bundle.putInt("status", status);
        bundle.putInt("size", size);
        bundle.putSerializable("jData", jData);
        send(what, bundle);
    }
}
