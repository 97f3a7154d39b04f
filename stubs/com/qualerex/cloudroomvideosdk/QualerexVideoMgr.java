// Stand-in for the video SDK's session manager. No video server is reachable here: a login with
// a server address and user data succeeds locally (the user id is the private account), calls
// can be hung up or rejected, and no agent ever calls in.
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

public class QualerexVideoMgr {
    private static QualerexVideoMgr instance;
    private QualerexMgrCallback callback = new QualerexMgrCallback();
    private String loginUser;

    public static synchronized QualerexVideoMgr getInstance() {
        if (instance == null) {
            instance = new QualerexVideoMgr();
        }
        return instance;
    }

    public void setMgrCallBack(QualerexMgrCallback cb) {
        callback = cb == null ? new QualerexMgrCallback() : cb;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(LoginDat dat, String cookie) {
        if (QualerexVideoSDK.getInstance().getServerAddr().isEmpty()) {
            callback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NETWORK_INITFAILED, cookie);
        } else if (dat == null || dat.privAcnt == null || dat.privAcnt.isEmpty()) {
            callback.loginFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGIN_PARAM_ERROR, cookie);
        } else {
            loginUser = dat.privAcnt;
            callback.loginSuccess(loginUser, cookie);
        }
    }

    public void logout() {
        loginUser = null;
    }

    public void call(String userID, MeetInfo meetInfo, String param, String cookie) {
        callback.hangupCallFail("", CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOSERVER_RSP, cookie);
    }

    public void acceptCall(String callID, MeetInfo meetInfo, String param) {
    }

    public void rejectCall(String callID) {
    }

    public void hangupCall(String callID, String cookie) {
        callback.hangupCallSuccess(callID, cookie);
    }
}
