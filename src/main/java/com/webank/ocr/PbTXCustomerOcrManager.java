/*
 * Runs one face-verification round through WbCloudFaceVerifySdk and reports each step to a
 * caller's Handler. start parses a JSON event and reads either the adv-prefixed keys, when
 * advAppId is non-empty, or the plain keys into fields. It then prepares a spinner and fixed
 * display options, and openCloudFaceService logs in with initAdvSdk or initSdk. A successful login
 * starts verification, whose outcome becomes a success, cancel or fail message; a failed login or
 * a missing result becomes a login-fail message. Every message is a Bundle tagged with a
 * functionNO code, sent through Utils.sendMsg to the handler stored by the latest start call.
 */
package com.webank.ocr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * There is one shared instance, and the fields that start sets stay in place between rounds. The
 * SDK callbacks read them later, so a new start replaces the order number and handler that pending
 * callbacks use.
 */
class PbTXCustomerOcrManager {

    private static PbTXCustomerOcrManager instance;
    private static final String TAG = "微众";

    /**
     * These are the functionNO values put in each result Bundle, which let the receiver tell the
     * five outcomes apart.
     */
    private static final int FUN_WBOCR_SUCCESS = 306001;
    private static final int FUN_WBOCR_CANCEL = 306002;
    private static final int FUN_WBOCR_FAIL = 306003;
    private static final int FUN_WBOCR_LOGIN_SUCCESS = 306004; // 刷脸SDK 登录成功并开启刷脸
    private static final int FUN_WBOCR_LOGIN_FAIL = 306005; // 刷脸SDK 登录失败
    private SignUseCase signUseCase;
    private Handler handler;


    /**
     * start sets this from whether advAppId is present, and openCloudFaceService uses it to choose
     * initAdvSdk or initSdk.
     */
    public boolean isAdv;
    private String appId;
    private String userId;
    private String faceId;

    private String orderNo;
    private String openApiAppVersion;
    //    验签
    private String keyLicence;
    private String sign;
    private String nonce;

    private String compareType;
    private boolean isRecordVideo;

    private boolean isEnableCloseEyes;
    private String color;

    private ProgressDialog progressDlg;
    String name;
    String id;
    private boolean isPlayVoice;
    private boolean isShowSuccess;
    private boolean isShowFail;


    private PbTXCustomerOcrManager() {

    }

    public static synchronized PbTXCustomerOcrManager getInstance() {
        if (instance == null) {
            instance = new PbTXCustomerOcrManager();
        }
        return instance;
    }

    public void start(Activity activity, Handler resultHandler, String event) {
        Log.d(TAG, "start: execute");

        JSONObject jsonObject = (JSONObject) JSONValue.parse(event);
        // When parsing yields null, start returns without sending any message, so the handler
        // hears nothing for this event.
        if (jsonObject == null)
            return;


        appId = jsonObject.getAsString("advAppId");
        // A null or empty advAppId selects the plain keys.
        if (!TextUtils.isEmpty(appId)) {
            isAdv = true;
            appId = jsonObject.getAsString("advAppId");
            userId = jsonObject.getAsString("advUserId");
            nonce = jsonObject.getAsString("advNonce");
            orderNo = jsonObject.getAsString("advOrderNo");
            openApiAppVersion = jsonObject.getAsString("advApiVersion");
            keyLicence = jsonObject.getAsString("advLicence");
            sign = jsonObject.getAsString("advSign");
            faceId = jsonObject.getAsString("advFaceId");

        } else {
            isAdv = false;
            appId = jsonObject.getAsString("appId");
            userId = jsonObject.getAsString("userId");
            nonce = jsonObject.getAsString("nonce");
            orderNo = jsonObject.getAsString("orderNo");
            openApiAppVersion = jsonObject.getAsString("apiVersion");
            keyLicence = jsonObject.getAsString("licence");
            sign = jsonObject.getAsString("sign");
            faceId = jsonObject.getAsString("faceId");

        }


        // This is stored before the SDK is touched because every send method reads the field when
        // a callback fires.
        this.handler = resultHandler;


        //初始化
        initProgress(activity);
        // The options must be set before openCloudFaceService, which copies them into the bundle.
        initSdkSetting();


            // Only GRADE mode is used; the other inputs the SDK needs come from the fields filled
            // above.
            openCloudFaceService(activity, FaceVerifyStatus.Mode.GRADE, appId,orderNo,sign, faceId);

    }

    private void initProgress(Activity activity) {
        // A dialog left over from an earlier round is dismissed before it is replaced.
        if (progressDlg != null) {
            progressDlg.dismiss();
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//API 14以上
            progressDlg = new ProgressDialog(activity);
        } else {
            progressDlg = new ProgressDialog(activity);
            // Below API 14 the only difference is the forced inverse background.
            progressDlg.setInverseBackgroundForced(true);
        }

        progressDlg.setMessage("加载中...");
        progressDlg.setIndeterminate(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setCancelable(true);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // This later call overrides setCancelable(true), so the back key cannot dismiss the dialog
        // while the SDK logs in.
        progressDlg.setCancelable(false);
    }

    private void hideLoading() {
        if (progressDlg != null) {
            progressDlg.dismiss();
            // Nulling the dialog makes a later showLoading do nothing until initProgress creates a
            // new one.
            progressDlg = null;
        }
    }

    private void showLoading() {
        if (progressDlg != null) {
            progressDlg.show();
        }
    }

    private void initSdkSetting() {

        color = "black"; //界面配色:"white"表示白色, "black"表示黑色

//                结果界面
        isShowSuccess = true;// 是否显示结果界面
        isShowFail = true;


//                录制视频
        isRecordVideo = true; // 录制视频开关

//                语音提示
        isPlayVoice = true;

//                闭眼检测
        isEnableCloseEyes = false;

//                身份信息比对对象idCard,inputData
        compareType = "idCard";


    }

    /**
     * 进入云端人脸比对的服务
     */
    private void openCloudFaceService(final Activity activity, FaceVerifyStatus.Mode mode, String appId, String orderNo, String sign, String faceId) {
        Log.d(TAG, "openCloudFaceService: execute");
        Bundle textBundle = new Bundle();

        // InputData takes the order number, app id and sign from parameters, but the version,
        // nonce, user id and licence come straight from fields, so start must have filled them
        // first.
        textBundle.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(faceId, orderNo, appId, openApiAppVersion, nonce, userId, sign, mode, keyLicence));

        textBundle.putBoolean("showSuccessPage", isShowSuccess);//是否显示成功界面，false 不显示
        textBundle.putBoolean("showFailPage", isShowFail);//是否显示失败页面，false不显示
        textBundle.putString("colorMode", color);
        textBundle.putBoolean("videoUpload", isRecordVideo);
        textBundle.putBoolean("isDetectCloseEyes", isEnableCloseEyes);//闭眼检测
        textBundle.putBoolean("playVoice", isPlayVoice);//true表示播放语音提示，false表示静音

        textBundle.putString("compareType", compareType);// 刷脸身份信息比对对象  "idCard/inputData"
        textBundle.putBoolean("isEnableLog", true);//日志


        Log.d(TAG, "WbCloudFaceVerifySdk initSdk");


        // The spinner shows while initSdk or initAdvSdk logs in, and both login callbacks hide it.
        showLoading();
        WbCloudFaceVerifyLoginListener listener = new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                // Login success is reported before verification starts, so the handler gets
                // FUN_WBOCR_LOGIN_SUCCESS and later a second message with the verification
                // outcome.
                sendLoginSuccess();
                hideLoading();

                /**
                 * 开启刷脸验证
                 */
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {

                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                Log.d(TAG, "刷脸成功! liveRate=" + result.getLiveRate() +
                                        "; similarity=" + result.getSimilarity());



                                sendSuccessResult();

                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！domain=" + error.getDomain()
                                            + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                                    // getDomain must be non-null here. This branch only adds a log
                                    // line and does not change which message is sent.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }
                                    // Code 41000 is reported as a cancel with no error details;
                                    // any other code goes out as a fail carrying the code and
                                    // text.
                                    if (error.getCode().equals("41000")) {
                                        sendCancelResult();
                                    } else {
                                        sendFailResult(error);

                                    }


                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                    WbFaceError faceError = new WbFaceError();

                                    faceError.setCode("-100001");
                                    faceError.setDesc("sdk返回error为空！");
                                    // A failed result without an error is sent with the login-fail
                                    // functionNO and the local code -100001, the same shape used
                                    // when the result itself is null.
                                    sendLoginFail(faceError);

                                }
                            }
                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                            WbFaceError faceError = new WbFaceError();

                            faceError.setCode("-100001");
                            faceError.setDesc("sdk返回结果为空！");
                            sendLoginFail(faceError);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i(TAG, "onLoginFailed!");
                hideLoading();
                if (error != null) {
                    Log.d(TAG, "登录失败！domain=" + error.getDomain()
                            + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());


                    // Parameter-domain errors get a toast with the description and reason, and
                    // others a toast with the code and reason. Either way the error is then
                    // forwarded as a login failure.
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        Toast.makeText(activity, "传入参数有误！" + error.getDesc() + error.getReason(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "登录刷脸sdk失败！" + error.getCode() + error.getReason(), Toast.LENGTH_SHORT).show();
                    }
                    sendLoginFail(error);
                } else {
                    Log.e(TAG, "sdk返回error为空！");
                    WbFaceError faceError = new WbFaceError();

                    faceError.setCode("-100001");
                    faceError.setDesc("sdk返回error为空！");
                    sendLoginFail(faceError);
                }

            }
        };
        // isAdv, set in start, picks the SDK entry point; both entry points get the same bundle
        // and listener.
        if (isAdv) {
            PbLog.d(TAG, "initAdvSdk");
            WbCloudFaceVerifySdk.getInstance().

                    initAdvSdk(activity, textBundle, listener);
        } else {
            PbLog.d(TAG, "initSdk");
            WbCloudFaceVerifySdk.getInstance().
                    initSdk(activity, textBundle, listener);

        }


    }

    //微众SDK登录失败回调
    private void sendLoginFail(WbFaceError wbFaceError) {
        Bundle resultInfo = new Bundle();
        resultInfo.putInt("functionNO", FUN_WBOCR_LOGIN_FAIL);
        // parseInt needs a numeric code string: "-100001" becomes -100001, while a non-numeric
        // code throws NumberFormatException inside the SDK callback.
        resultInfo.putInt("errorCode", Integer.parseInt(wbFaceError.getCode()));
        // String concatenation turns a null description or reason into the text null.
        resultInfo.putString("errorMsg", wbFaceError.getDesc() + wbFaceError.getReason());
        Utils.sendMsg(this.handler, 1000, resultInfo);


    }

    private void sendLoginSuccess() {
        Bundle resultInfo = new Bundle();
        resultInfo.putInt("functionNO", FUN_WBOCR_LOGIN_SUCCESS);
        // Zero signals no error for this login message, and no data payload is attached.
        resultInfo.putInt("errorCode", 0);
        Utils.sendMsg(this.handler, 1000, resultInfo);

    }

    // 刷脸失败回调
    private void sendFailResult(WbFaceError wbFaceError) {
        Bundle resultInfo = new Bundle();
        resultInfo.putInt("errorCode", Integer.parseInt(wbFaceError.getCode()));
        resultInfo.putString("errorMsg", wbFaceError.getDesc() + wbFaceError.getReason());


        resultInfo.putInt("functionNO", FUN_WBOCR_FAIL);

        JSONObject result = new JSONObject();
        // The order number is always stored under advOrderNo, whichever key set start read it
        // from.
        result.put("advOrderNo", orderNo);

        resultInfo.putSerializable("data", result);

        Utils.sendMsg(this.handler, 1000, resultInfo);
    }

    private void sendCancelResult() {

        Bundle resultInfo = new Bundle();


        resultInfo.putInt("functionNO", FUN_WBOCR_CANCEL);
        // A cancel message carries only functionNO, with no errorCode or data.
        Utils.sendMsg(this.handler, 1000, resultInfo);
    }

    // 刷脸成功回调
    private void sendSuccessResult() {
        Bundle resultInfo = new Bundle();

        resultInfo.putInt("functionNO", FUN_WBOCR_SUCCESS);
        resultInfo.putInt("errorCode", 0);


        JSONObject result = new JSONObject();

        result.put("advOrderNo", orderNo);

        // json-smart's JSONObject extends HashMap, which is what allows it to be put as a
        // Serializable.
        resultInfo.putSerializable("data", result);

        Utils.sendMsg(this.handler, 1000, resultInfo);
    }



}
