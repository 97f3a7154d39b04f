/*
 * Turns the video SDK's session callbacks into numbered messages for the screens. One shared
 * instance forwards each callback through its dispatcher, which delivers on the main thread to
 * every registered Handler.Callback. A screen sees nothing until it has registered.
 */
package com.galrero.qualerex.data;

import android.os.Bundle;
import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

/**
 * The video SDK's session callbacks as messages: 11 line off, 12 login ok, 13 login fail
 * (obj the error), 14 meeting created (obj MeetInfo, "cookie"), 15 meeting failed (arg1 the
 * error's ordinal, obj the text), 17 hang-up done, 18 hung up by the peer, 19 call accepted and
 * 20 call in (obj MeetInfo, "callID", "callerID", "param"), 21 hang-up failed.
 */
public class PbMgrCallback extends QualerexMgrCallback {
    private static PbMgrCallback instance;
    private final PbCallbackDispatcher dispatcher = new PbCallbackDispatcher();

    public static synchronized PbMgrCallback getInstance() {
        if (instance == null) {
            instance = new PbMgrCallback();
        }
        return instance;
    }

    public void registerCallback(Handler.Callback cb) {
        dispatcher.register(cb);
    }

    public void unregisterCallback(Handler.Callback cb) {
        dispatcher.unregister(cb);
    }

    @Override
    public void loginSuccess(String usrID, String cookie) {
        // The user id is stored before message 12 goes out, so a handler of 12 can already read it
        // from PbVideoSDKHelper. The first getInstance there also sets PbVideoCallback as the
        // meeting's video callback.
        PbVideoSDKHelper.getInstance().setLoginUserID(usrID);
        dispatcher.send(12, 0, 0, usrID, null);
    }

    @Override
    public void loginFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
        dispatcher.send(13, 0, 0, err, null);
    }

    @Override
    public void lineOff(CRVIDEOSDK_ERR_DEF err) {
        dispatcher.send(11, 0, 0, err, null);
    }

    @Override
    public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
        // The cookie travels in the data Bundle because obj already holds the MeetInfo.
        Bundle b = new Bundle();
        b.putString("cookie", cookie);
        dispatcher.send(14, 0, 0, meetInfo, b);
    }

    @Override
    public void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
        // arg1 is the enum's ordinal, its position in CRVIDEOSDK_ERR_DEF, and not the err.value()
        // code that PbErrPackage reports. obj here is the cookie.
        dispatcher.send(15, err.ordinal(), 0, cookie, null);
    }

    @Override
    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
        Bundle b = new Bundle();
        b.putString("callID", callID);
        b.putString("callerID", callerID);
        b.putString("param", param);
        // The call id, caller id and param ride in the Bundle, and the MeetInfo rides in obj.
        dispatcher.send(20, 0, 0, meetInfo, b);
    }

    @Override
    public void notifyCallAccepted(String callID, MeetInfo meetInfo, String param) {
        Bundle b = new Bundle();
        // Only the call id goes into the data; the param is not passed on.
        b.putString("callID", callID);
        dispatcher.send(19, 0, 0, meetInfo, b);
    }

    @Override
    public void notifyCallHungup(String callID, String param) {
        // Messages 18 and 17 both carry the call id as obj, while 21 carries the error instead.
        dispatcher.send(18, 0, 0, callID, null);
    }

    @Override
    public void hangupCallSuccess(String callID, String cookie) {
        dispatcher.send(17, 0, 0, callID, null);
    }

    @Override
    public void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie) {
        dispatcher.send(21, 0, 0, err, null);
    }
}
