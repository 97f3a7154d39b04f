/*
 * Singleton that talks to the cloud certification server. It resolves the login and token sign-in
 * endpoints from the "reg"/"serverUrl" config entry, falling back to a built-in address. It posts
 * login credentials and reports the outcome through ICloudCertifyLogin, and it posts a token
 * sign-in whose reply is only logged. The URL getters and the server version type are each read
 * once and cached in fields, so this instance does not see later config changes. A successful
 * login stores the returned loginUser in PbGlobalData. signInCloudCertify reads its token and user
 * id from PbGlobalData and does nothing when no token is present.
 */
package com.galrero.pbkit.cloud;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.client.HttpResponseException;

public class PbCloudCertifyManager {

    private static PbCloudCertifyManager instance = null;

    /**
     * -1 means not read yet; readCloudVerType only trusts a cached value of 0 or more.
     */
    private int cloudVerType = -1;
    /**
     * Endpoint caches, null until the matching getter first runs; each getter fills its own field
     * and never clears it.
     */
    private String cloudCertifyRootUrl = null;
    private String cloudCertifyUrl = null;
    private String cloudSignInUrl = null;

    /**
     * Callback for loginCloudCertify; each path of its response handler calls exactly one of these
     * methods, and none when the listener is null.
     */
    public interface ICloudCertifyLogin {
        void loginSuccess();
        void loginFail(String userId);
        void serverDataErr();
        void requestFail(String error);
    }

    private PbCloudCertifyManager() {
        ;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static PbCloudCertifyManager getInstance() {
        if(null == instance) {
            instance = new PbCloudCertifyManager();
        }
        return instance;
    }

    /**
     * 读取网优云的登录认证服务器地址
     */
    public String getCloudCertifyRootUrl() {
        // The cached value is returned as is; when the config entry is empty the built-in root is
        // used and cached just the same.
        if(null != this.cloudCertifyRootUrl) {
            return this.cloudCertifyRootUrl;
        }
        this.cloudCertifyRootUrl = PbGlobalData.getInstance().readFromConfigCenter("reg","serverUrl");
        if (TextUtils.isEmpty(this.cloudCertifyRootUrl)) {
            this.cloudCertifyRootUrl = "https://203.0.113.10:10229/certification_rest/sso/";
        }
        return this.cloudCertifyRootUrl;
    }

    /**
     * 获取网优云的登录认证服务器地址
     */
    public String getCloudCertifyURL() {
        if(null != this.cloudCertifyUrl) {
            return this.cloudCertifyUrl;
        }
        String url = PbGlobalData.getInstance().readFromConfigCenter("reg","serverUrl");
        if (TextUtils.isEmpty(url)) {
            this.cloudCertifyUrl = "https://203.0.113.10:10229/certification_rest/sso/login";
        }
        else if (url.endsWith("/")) {
            this.cloudCertifyUrl = url + "login";
        }
        else {
            this.cloudCertifyUrl = url + "/login";
        }
        return this.cloudCertifyUrl;
    }

    /**
     * 获取网优云的token签到地址
     */
    public String getCloudSignInUrl() {
        if(!TextUtils.isEmpty(this.cloudSignInUrl)) {
            return this.cloudSignInUrl;
        }
        String url = PbGlobalData.getInstance().readFromConfigCenter("reg","serverUrl");
        if (TextUtils.isEmpty(url)) {
            this.cloudSignInUrl = "https://203.0.113.10:10229/certification_rest/sso/tokenSignIn";
        }
        else if (url.endsWith("/")) {
            this.cloudSignInUrl = url + "tokenSignIn";
        }
        else {
            this.cloudSignInUrl = url + "/tokenSignIn";
        }
        return this.cloudSignInUrl;
    }

    /**
     * 服务器是否支持token登录
     */
    public boolean isServerUseToken() {
        int verType = readCloudVerType();
        // Any type other than 1 counts as token support; for example "1" gives false, while "0" or
        // "2" gives true.
        return (1 != verType);
    }

    /**
     * 读取云信息中的服务器版本类型
     */
    private int readCloudVerType() {
        // Only non-negative values are cached, so a negative result from the config is read again
        // on every call.
        if(this.cloudVerType >= 0) {
            return this.cloudVerType;
        }
        String vtype = PbGlobalData.getInstance().readFromConfigCenter("reg", "cloudVerType");
        this.cloudVerType = PbSTD.StringToInt(vtype);
        return this.cloudVerType;
    }

    /**
     * 用云认证的token向服务器签到
     * @param needCheckServerVer 为false时不签到
     */
    public void signInCloudCertify(boolean needCheckServerVer) {
        // Nothing is posted when the caller skips the check or when no token has been stored.
        if(!needCheckServerVer) {
            return;
        }
        String token = PbGlobalData.getInstance().getCloudCertifyToken();
        if(TextUtils.isEmpty(token)) {
            return;
        }
        PbRequestParams params = new PbRequestParams();
        params.put("uid", PbGlobalData.getInstance().getCloudCertifyUserId());
        params.put("token", token);
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        params.put("version", PbGlobalData.getInstance().getAppResAndInnerVer());
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        // deviceId is filled from the local IP address and uuid from the IMEI getter, the same
        // deviceId source the login request uses.
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress(true, false));
        params.put("uuid", PbGlobalData.getInstance().getIMEI(true));


        String url = getCloudSignInUrl();
        PbAsyncHttpClient asyncHttpClient = new PbAuthAsynHttpClient();
        // Only onSuccess is overridden, so a transport failure is left to the base handler; the
        // reply is only logged and never reported to a caller.
        asyncHttpClient.post(url, params, new PbAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(null == content || content.isEmpty()) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject)JSONValue.parse(content);
                    if(null == jsonObject) {
                        logJsonParseError();
                        return;
                    }
                    // A code of 0 or more is treated as success and ignored; only a negative code
                    // logs the server message, with an empty string when msg is missing.
                    int code = PbSTD.StringToInt(jsonObject.getAsString("code"));
                    if(code < 0) {
                        String err = jsonObject.getAsString("msg");
                        if(TextUtils.isEmpty(err)) {
                            err = "";
                        }
                        logServerError(err);
                    }
                }
                catch (Exception e) {
                    logJsonParseError();
                }
            }
            private void logJsonParseError() {
                PbLog.e("SIGNIN","json parse error");
            }
            private void logServerError(String msg) {
                PbLog.e("SIGNIN","server error:"+msg);
            }
        });
    }


    /**
     * Forwards to loginCloudCertify and returns once the request is posted; the result arrives
     * later through the listener.
     */
    public void startLoginCloudCertify(final ICloudCertifyLogin listener) {
        loginCloudCertify(listener);
    }

    private void loginCloudCertify(final ICloudCertifyLogin listener) {

        PbAsyncHttpClient asyncHttpClient = new PbAuthAsynHttpClient();
        PbRequestParams params = new PbRequestParams();
        params.put("poboNumber","123");
        params.put("loginName", PbGlobalData.getInstance().getLoginName());
        params.put("loginType", PbSTD.IntToString(PbGlobalData.getInstance().getLoginType()));
        String enc = PbGlobalData.getInstance().getLoginPwd();
        // The password goes out as "pwd" when the Rtoken flag is set or when neither flag is set.
        // It is sent as "securePwd" only when Rtoken is false and the secure flag is true.
        if (PbGlobalData.getInstance().getLoginPwdRtoken()) {
            params.put("pwd", enc);
        }
        else if (PbGlobalData.getInstance().getLoginPwdSecure()) {
            params.put("securePwd", enc);
        }
        else {
            params.put("pwd", enc);
        }
        params.put("orgNumber", PbGlobalData.getInstance().getJGID());
        params.put("deviceId", PbGlobalData.getInstance().getLocalIpAddress(true, false));
        params.put("OS", PbGlobalData.getInstance().getAndroidInfo());
        params.put("version", PbGlobalData.getInstance().getAppResAndInnerVer());
        // tsp is the current time in milliseconds written as a decimal string; the empty check
        // leaves it out only if that conversion did not run.
        String tspstr = "";
        try {
            long tsp = System.currentTimeMillis();
            tspstr = String.valueOf(tsp);
        }
        catch (Exception e) {}
        if(!TextUtils.isEmpty(tspstr)) {
            params.put("tsp", tspstr);
        }

        asyncHttpClient.post(getCloudCertifyURL(),params,new PbAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                // An empty body, an unparsable body, a missing loginUser object or any exception
                // while reading it all map to serverDataErr.
                if(null == content || content.isEmpty()) {
                    if(listener != null) {
                        listener.serverDataErr();
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject)JSONValue.parse(content);
                    if(null == jsonObject) {
                        if(listener != null) {
                            listener.serverDataErr();
                        }
                        return;
                    }
                    JSONObject loginUser = (JSONObject) jsonObject.get("loginUser");
                    if(null == loginUser) {
                        if(listener != null) {
                            listener.serverDataErr();
                        }
                        return;
                    }
                    // A missing returnFlag makes intValue fail on a null number, and the catch
                    // below reports that as serverDataErr.
                    int returnFlag = loginUser.getAsNumber("returnFlag").intValue();
                    String token = loginUser.getAsString("token");
                    // Success needs both returnFlag 0 and a non-empty token. Flag 0 without a
                    // token, or any non-zero flag, is a login failure, reported with the reply's
                    // loginName, which may be null.
                    if(returnFlag == 0 && null != token && !token.isEmpty()) {
                        // The whole loginUser object is stored before loginSuccess is called.
                        PbGlobalData.getInstance().setCloudCertifyTokenInfo(loginUser, true);
                        if(listener != null) {
                            listener.loginSuccess();
                        }
                    }
                    else {
                        String userId = loginUser.getAsString("loginName");
                        if(listener != null) {
                            listener.loginFail(userId);
                        }
                    }
                }
                catch (Exception e) {
                    if(listener != null) {
                        listener.serverDataErr();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if(listener != null) {
                    // An HTTP status error passes its status code as text, e.g. 401 becomes "401";
                    // any other failure, including a null error, passes an empty string.
                    if(null != error && error instanceof HttpResponseException) {
                        int code = ((HttpResponseException)error).getStatusCode();
                        listener.requestFail(""+code);
                    }
                    else {
                        listener.requestFail("");
                    }
                }
            }
        });
    }

}
