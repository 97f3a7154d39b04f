package com.galrero.uimanager.data.idcardcamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.webank.mbank.ocr.WbCloudOcrSDK;

import net.minidev.json.JSONObject;

/**
 * Starts the ID-card OCR camera for the side in param ("side": "front"/"back"); the outcome goes
 * to the handler as what 1000 with functionNO 306001 (recognised, "data" the fields) or 306003
 * (failed, "data" the reason).
 */
public class PbIDCardCameraManager {
    public static void startOcrCamera(Activity activity, final Handler handler, JSONObject param) {
        String side = param == null ? "front" : String.valueOf(param.getOrDefault("side", "front"));
        WbCloudOcrSDK.getInstance().startOcr(activity, side, new WbCloudOcrSDK.OcrResultListener() {
            @Override
            public void onResult(boolean ok, String data) {
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage(1000);
                Bundle b = new Bundle();
                b.putInt("functionNO", ok ? 306001 : 306003);
                b.putString("data", data);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        });
    }
}
