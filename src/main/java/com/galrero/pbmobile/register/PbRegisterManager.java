package com.galrero.pbmobile.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.confmanager.PbConfManager;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.config.system.PbCommonConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbkit.PbKitMain;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

/**
 * Cloud registration and sign-in of the app user. The outcome of a certification goes to the
 * UI handler as message 200 with arg1: 0 or 1 certified (log in with the token), -1 failed (text
 * in obj), -2 not registered (show the register page), -3 visitor (log in without a token).
 * Message 201 reports the register step (arg1 0 success).
 */
public class PbRegisterManager {

    public static final int MSG_CERTIFY = 200;
    public static final int MSG_REGISTER = 201;

    private static final String REG_LOGIN_URL = "web1/modules/reg/index.html#/login?visitor=%d&kaihu=%d";

    private static PbRegisterManager instance;
    private Handler uiHandler;

    public static synchronized PbRegisterManager getInstance() {
        if (instance == null) {
            instance = new PbRegisterManager();
        }
        return instance;
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    private void sendToUI(int what, int arg1, Object obj) {
        Handler handler = uiHandler;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private boolean hasToken() {
        return !TextUtils.isEmpty(PbGlobalData.getInstance().getCloudCertifyToken());
    }

    public boolean isVisitorWithoutToken() {
        return !hasToken();
    }

    /**
     * Certifies the user with the cloud: a saved token is used as it is, a saved login is sent to
     * the certification server; with neither the user is a visitor, or must register when the
     * configuration lets no visitors in.
     */
    public void doCloudCertify() {
        if (hasToken()) {
            sendToUI(MSG_CERTIFY, 1, null);
            return;
        }
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getLoginName())) {
            boolean visitorAllowed = PbCommonConfigJson.getInstance().getRegLoadType() == 1;
            sendToUI(MSG_CERTIFY, visitorAllowed ? -3 : -2, null);
            return;
        }
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
            @Override
            public void loginSuccess() {
                sendToUI(MSG_CERTIFY, 0, null);
            }

            @Override
            public void loginFail(String userId) {
                sendToUI(MSG_CERTIFY, -2, userId);
            }

            @Override
            public void serverDataErr() {
                sendToUI(MSG_CERTIFY, -1, "认证服务器返回数据错误");
            }

            @Override
            public void requestFail(String error) {
                sendToUI(MSG_CERTIFY, -1, "认证请求失败" + (TextUtils.isEmpty(error) ? "" : "(" + error + ")"));
            }
        });
    }

    /**
     * The quote server refused the session (token no longer valid): drop the token and certify
     * again.
     */
    public void doCertifyWhenStartUpDisconnect() {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        doCloudCertify();
    }

    public void doCertifyWhenH5AuthTokenExpired() {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        doCloudCertify();
    }

    /**
     * Logs in to the quote server, with the cloud token when withToken is set. Returns -1 when the
     * quote engine could not be started.
     */
    public int doLogin(boolean withToken) {
        PbGlobalData gd = PbGlobalData.getInstance();
        JSONObject login = new JSONObject();
        login.put("Account", withToken ? gd.getCloudCertifyUserId() : gd.getJGAccount());
        login.put("Password", withToken ? "" : gd.getJGPwd());
        login.put("Token", withToken ? gd.getCloudCertifyToken() : "");
        PbKitMain.getInstance().modifyHQParam(login.toJSONString());
        int ret = PbHQController.getInstance().HQReConnect(-1);
        return ret < 0 ? -1 : 0;
    }

    /**
     * Registration or sign-in has succeeded (the token is kept by then): tell the UI, which logs
     * in with the token.
     */
    public void doSuccessRegister() {
        sendToUI(MSG_REGISTER, 0, null);
        sendToUI(MSG_CERTIFY, 1, null);
    }

    /**
     * When the page needs a signed-in user and there is none, the register page opens and true
     * comes back.
     */
    public boolean needShowRegisterPage(int pageId) {
        if (!PbCommonConfigJson.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(pageId), true)) {
            return false;
        }
        if (hasToken()) {
            return false;
        }
        showRegisterPage();
        return true;
    }

    public void showRegisterPage() {
        reqAuthorLoginPageUrl(true);
    }

    public void showRegisterPageForStartUp() {
        reqAuthorLoginPageUrl(PbCommonConfigJson.getInstance().getRegLoadType() == 1, true);
    }

    public void showRegisterPageForOpenAccount() {
        openLogin(true, false, 1);
    }

    public void reqAuthorLoginPageUrl(boolean bHaveVistorBtn) {
        reqAuthorLoginPageUrl(bHaveVistorBtn, false);
    }

    /**
     * Sign-in: the one-key (carrier) sign-in when an id for it is configured, else the app's own
     * sign-in page.
     */
    public void reqAuthorLoginPageUrl(boolean bHaveVistorBtn, boolean isNeedFinish) {
        openLogin(bHaveVistorBtn, isNeedFinish, 0);
    }

    private void openLogin(boolean bHaveVistorBtn, boolean isNeedFinish, int iKaihuJumpType) {
        if (!TextUtils.isEmpty(PbGlobalData.getInstance().getOneKeyId()) && openOneKeyLogin(bHaveVistorBtn, isNeedFinish, iKaihuJumpType)) {
            return;
        }
        skipPoboVerifyPage(bHaveVistorBtn, isNeedFinish, iKaihuJumpType);
    }

    /**
     * The carrier one-key sign-in (PbJVerifyManager), when that module is part of the build.
     */
    private boolean openOneKeyLogin(boolean bHaveVistorBtn, boolean isNeedFinish, int iKaihuJumpType) {
        try {
            Class<?> cls = Class.forName("com.galrero.pbmobile.thirdLogin.PbJVerifyManager");
            Object manager = cls.getMethod("getInstance").invoke(null);
            cls.getMethod("skipJVerifyPage", boolean.class, boolean.class, int.class)
                    .invoke(manager, bHaveVistorBtn, isNeedFinish, iKaihuJumpType);
            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    /**
     * Opens the app's own sign-in and register page (an H5 module).
     */
    public void skipPoboVerifyPage(boolean bHaveVistorBtn, boolean isNeedFinish, int iKaihuJumpType) {
        Activity activity = PbMobileApplication.currentActivity();
        if (activity == null) {
            return;
        }
        String url = String.format(REG_LOGIN_URL, bHaveVistorBtn ? 1 : 0, iKaihuJumpType);
        Intent intent = new Intent();
        intent.putExtra("url", PbConfManager.getInstance().getValidUrl(url));
        PbUIManager.getInstance().execUICommand(new PbUICommand(900005, activity, intent, isNeedFinish));
    }

    /**
     * Signs the user out of the cloud account; with showLogin the sign-in page opens again.
     */
    public void logoutRegister(boolean showLogin) {
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().deleteTokenFile();
        if (showLogin) {
            showRegisterPage();
        }
    }

    public void logoutRegisterFromSDK() {
        logoutRegister(false);
    }
}
