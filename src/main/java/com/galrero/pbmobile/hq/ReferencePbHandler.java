/*
 * Passes UI bus messages to a page held only weakly, unpacking each message's Bundle into typed
 * arguments chosen by the message code.
 */
package com.galrero.pbmobile.hq;

import android.os.Bundle;
import android.os.Message;

import com.galrero.pbmobile.customui.PbHandler;

import net.minidev.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its page weakly and hands the UI bus messages to it:
 * 1000 to onDataAllReturn, 1002 to onDataPush, 1004 to onDataCurStatus, anything else to
 * onOtherMessage.
 */
public class ReferencePbHandler extends PbHandler {

    /**
     * Because the reference is weak, messages still queued do not keep the page alive; once the
     * page is collected they are dropped.
     */
    private final WeakReference<ReferenceHandlerInterface> mReference;

    public ReferencePbHandler(ReferenceHandlerInterface target) {
        mReference = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        ReferenceHandlerInterface target = mReference.get();
        // Messages that PbHandler's preHandleMessage rejects never reach the page.
        if (target == null || !preHandleMessage(msg)) {
            return;
        }
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1000:
                // Keys missing from the Bundle read as 0, and jData may be null.
                target.onDataAllReturn(data.getInt("moduleId"), data.getInt("requestNO"), data.getInt("functionNO"),
                        data.getLong("errorCode"), data.getInt("reservId"), (JSONObject) data.get("jData"));
                break;
            case 1002:
                target.onDataPush(data.getInt("moduleId"), data.getInt("requestNO"), data.getInt("functionNO"),
                        data.getLong("errorCode"), data.getInt("reservId"), (JSONObject) data.get("jData"));
                break;
            case 1004:
                // For 1004, the second argument comes from "reservId" rather than "requestNO", and
                // the fifth comes from "status".
                target.onDataCurStatus(data.getInt("moduleId"), data.getInt("reservId"), data.getInt("functionNO"),
                        data.getLong("errorCode"), data.getInt("status"), (JSONObject) data.get("jData"));
                break;
            default:
                target.onOtherMessage(msg.what, data);
                break;
        }
    }
}
