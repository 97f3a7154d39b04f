/*
 * Forwards the video SDK's meeting callbacks as numbered messages. One shared instance and its
 * dispatcher deliver them to the Handler.Callbacks registered on the main thread, and
 * PbVideoSDKHelper sets this instance as the meeting's video callback.
 */
package com.galrero.qualerex.data;

import android.os.Handler;

import com.qualerex.cloudroomvideosdk.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * The video SDK's meeting callbacks as messages: 100 new video data (obj UsrVideoId), 101 enter
 * result (obj the error), 105 audio state (obj user id), 106 video state (obj user id),
 * 109 meeting stopped.
 */
public class PbVideoCallback extends QualerexVideoCallback {
    private static PbVideoCallback instance;
    private final PbCallbackDispatcher dispatcher = new PbCallbackDispatcher();

    public static synchronized PbVideoCallback getInstance() {
        if (instance == null) {
            instance = new PbVideoCallback();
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
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
        dispatcher.send(101, 0, 0, err, null);
    }

    @Override
    public void notifyVideoData(UsrVideoId id, long frameTime) {
        // Sent once per frame. The frame time is dropped, so obj tells only whose video has new
        // data.
        dispatcher.send(100, 0, 0, id, null);
    }

    @Override
    public void audioStatusChanged(String userID) {
        dispatcher.send(105, 0, 0, userID, null);
    }

    @Override
    public void videoStatusChanged(String userID) {
        dispatcher.send(106, 0, 0, userID, null);
    }

    @Override
    public void meetingStopped() {
        // No payload: the message number alone reports that the meeting stopped.
        dispatcher.send(109, 0, 0, null, null);
    }
}
