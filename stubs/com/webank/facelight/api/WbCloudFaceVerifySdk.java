// Stand-in for the WeBank cloud face-verification SDK (not available): the SDK login checks
// that the order's input data is complete (else a params error); the verification itself needs
// the camera and the WeBank service, so it ends with a "service unavailable" failure.
package com.webank.facelight.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static WbCloudFaceVerifySdk instance;

    public static class InputData implements Serializable {
        public final String faceId;
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final FaceVerifyStatus.Mode mode;
        public final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }
    }

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            instance = new WbCloudFaceVerifySdk();
        }
        return instance;
    }

    /**
     * Answers at once and checks only faceId, orderNo, appId and sign for being non-empty; nonce,
     * userId, version and keyLicence go unchecked, and no network call is made, unlike the SDK,
     * whose login contacts the WeBank service.
     */
    private void login(Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Object in = data == null ? null : data.getSerializable("inputData");
        InputData d = in instanceof InputData ? (InputData) in : null;
        if (d == null || isEmpty(d.faceId) || isEmpty(d.orderNo) || isEmpty(d.appId) || isEmpty(d.sign)) {
            listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "参数不全", "inputData"));
        } else {
            listener.onLoginSuccess();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login(data, listener);
    }

    public void initAdvSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        login(data, listener);
    }

    /**
     * Calls the listener at once without opening any screen, unlike the SDK, which starts its own
     * camera verification flow first.
     */
    public void startWbFaceVerifySdk(Activity activity, WbCloudFaceVerifyResultListener listener) {
        listener.onFinish(new WbFaceVerifyResult(false,
                new WbFaceError("WBFaceErrorDomainNativeProcess", "41001", "刷脸服务不可用", "no service")));
    }
}
