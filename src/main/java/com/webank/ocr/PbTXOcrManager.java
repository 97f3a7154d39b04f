/*
 * Singleton entry point that forwards both OCR requests. startCustomerOcr hands its arguments to
 * PbTXCustomerOcrManager's instance, and startCardOcr parses its string into a JSONObject for
 * PbIDCardCameraManager.startOcrCamera.
 */
package com.webank.ocr;

import android.app.Activity;
import android.os.Handler;

import com.galrero.thirdsdkinterface.PbTXOcrManagerInterface;
import com.galrero.uimanager.data.idcardcamera.PbIDCardCameraManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbTXOcrManager implements PbTXOcrManagerInterface {
    private static PbTXOcrManager instance;

    private PbTXOcrManager() {

    }

    public static synchronized PbTXOcrManager getInstance() {
        if (instance == null) {
            instance = new PbTXOcrManager();
        }
        return instance;
    }

    @Override
    public void startCustomerOcr(Activity activity, Handler handler, String event) {
        PbTXCustomerOcrManager.getInstance().start(activity,handler,event);
    }

    /**
     * 开启身份证识别
     *
     * @param param    参数集
     */
    @Override
    public void startCardOcr(Activity activity, Handler handler, String param) {
        // A JSON value that is not an object makes this cast throw ClassCastException before the
        // camera starts.
        JSONObject jobj = (JSONObject) JSONValue.parse(param);
        PbIDCardCameraManager.startOcrCamera(activity, handler, jobj);
    }
}
