package com.galrero.qualerex.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

/**
 * Reports a video SDK result to the screen: what 1000 with functionNO and the error's value
 * (nothing is sent for success).
 */
public class PbErrPackage {
    public static void sendErrPack(String functionNO, CRVIDEOSDK_ERR_DEF err, Handler handler) {
        if (handler == null || err == null || err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            return;
        }
        Message msg = handler.obtainMessage(1000);
        Bundle b = new Bundle();
        b.putString("functionNO", functionNO);
        b.putString("errorCode", String.valueOf(err.value()));
        b.putString("errorMsg", err.name());
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
