package com.galrero.pbmobile.hq;

import android.os.Bundle;

import net.minidev.json.JSONObject;

/**
 * Receiver of the UI bus messages that a {@link ReferencePbHandler} unpacks:
 * (moduleId, requestNO, functionNO, errorCode, reservId or status, jData).
 */
public interface ReferenceHandlerInterface {

    void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData);

    void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData);

    void onOtherMessage(int what, Bundle bundle);
}
