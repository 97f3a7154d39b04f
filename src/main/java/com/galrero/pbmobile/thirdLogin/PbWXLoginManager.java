/*
 * Starts a WeChat OAuth login and reports the outcome to a caller's Handler as Bundles.
 * authorLogin registers the app id with the SDK, then senReq checks that WeChat is installed,
 * reports that check and sends a SendAuth request carrying a random state. onResp takes the SDK
 * response, uses the context and handler saved by senReq, checks the state and forwards either the
 * login code or an error message. The SDK instance, saved context, handler and pending state are
 * shared by these calls on the singleton.
 */
package com.galrero.pbmobile.thirdLogin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.minidev.json.JSONObject;

import java.security.SecureRandom;

public class PbWXLoginManager {
    private static final String TAG = "WXPbLogin";
    //微信API实例
    private IWXAPI wxApi;
    //上下文环境
    public Context mContext;
    public Handler mHandler;
    //认证请求的state值，用于校验回调
    private String authState;

    private static PbWXLoginManager instance;

    private PbWXLoginManager() {

    }


    public static PbWXLoginManager getInstance() {
        if (null == instance) {
            instance = new PbWXLoginManager();
        }
        return instance;
    }

    /**
     * 微信认证登录
     *
     * @param context 上下文对象
     * @param handler 处理结果回调
     */
    public void authorLogin(Context context, Handler handler) {
        // 通过微信APPID注册到微信
        regToWx(context);
        // 检测微信环境及发送认证登录请求
        senReq(context, handler);
    }

    /**
     * 通过微信APPID注册到微信
     *
     * @param context 上下文对象
     */
    public void regToWx(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        String wxAppID = PbGlobalData.getInstance().getWXAppID();
        // The IWXAPI instance is made once, with the first context and app id; registerApp runs on
        // every call.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, wxAppID, true);
        }
        // 将应用的appId注册到微信
        wxApi.registerApp(wxAppID);

        PbLog.d(TAG, "regToWx: complete");
    }

    /**
     * 检查微信环境并尝试发送微信认证登录请求
     *
     * @param context 上下文对象
     * @param handler 处理结果回调
     */
    public void senReq(final Context context, final Handler handler) {
        // With a null context or handler, nothing is sent and no result is reported.
        if (null == context || null == handler) {
            return;
        }
        // Saved for onResp, which reports through this handler and reads strings from this
        // context.
        mContext = context;
        mHandler = handler;
        // wxApi is only set by regToWx, so that must run first, as authorLogin does.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信!", Toast.LENGTH_SHORT).show();
            PbLog.d(TAG, "未安装");
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("functionNO", 203001);
            extraInfo.putString("errorCode", "-100001");
            Utils.sendMsg(handler, 1000, extraInfo);
        } else {
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("functionNO", 203001);
            // The success result of the install check is posted before the auth request is sent.
            extraInfo.putString("errorCode", "0");
            Utils.sendMsg(handler, 1000, extraInfo);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A fresh state for each request replaces any earlier one, so only the latest
            // request's response can match.
            authState = newAuthState();
            req.state = authState;
            wxApi.sendReq(req);

            PbLog.d(TAG, "sendReq: complete");
        }
    }


    /**
     * senReq must have run first, because mContext is read for the log line before the response
     * type is checked.
     */
    public void onResp(BaseResp resp) {
        int result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        PbLog.d(TAG, "onResp: " + mContext.getString(result) + ", type=" + resp.getType());
        // Responses other than SendAuth are logged and ignored.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) return;
        boolean accepted = false;
        // An OK response is accepted only when its state equals the saved one. The saved state is
        // cleared either way, so it matches at most one response; a mismatch reports the
        // unknown-error string.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String expectedState = authState;
            String returnedState = ((SendAuth.Resp) resp).state;
            accepted = expectedState != null && expectedState.equals(returnedState);
            authState = null;
            if (!accepted) {
                result = R.string.errcode_unknown;
            }
        }
        if (accepted) {
            SendAuth.Resp sResp = (SendAuth.Resp) resp;
            final String code = sResp.code;

            Bundle extraInfo = new Bundle();
            extraInfo.putInt("functionNO", 203002);
            extraInfo.putString("errorCode", "0");

            JSONObject data = new JSONObject();
            data.put("loginCode", code);
            extraInfo.putSerializable("data", data);

            Utils.sendMsg(mHandler, 1000, extraInfo);
        } else {
            Bundle extraInfo = new Bundle();
            extraInfo.putInt("functionNO", 203002);
            extraInfo.putString("errorCode", "-100001");
            extraInfo.putString("errorMsg", mContext.getString(result));

            Utils.sendMsg(mHandler, 1000, extraInfo);
        }
    }

    /**
     * Sixteen random bytes become 32 lowercase hex characters; b & 0xff stops sign extension, so a
     * byte of -1 gives ff.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
