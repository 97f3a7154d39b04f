// Stand-in for the video SDK's manager callback (login, line state, calls, meetings).
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

public class QualerexMgrCallback {
    public void loginSuccess(String usrID, String cookie) {
    }

    public void loginFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void lineOff(CRVIDEOSDK_ERR_DEF err) {
    }

    public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
    }

    public void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
    }

    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
    }

    public void notifyCallAccepted(String callID, MeetInfo meetInfo, String param) {
    }

    public void notifyCallHungup(String callID, String param) {
    }

    public void hangupCallSuccess(String callID, String cookie) {
    }

    public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie) {
    }
}
