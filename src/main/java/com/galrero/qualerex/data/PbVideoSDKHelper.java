package com.galrero.qualerex.data;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;

import java.util.ArrayList;

/**
 * The video witness session's state: logged-in user, the call and the peer (agent), the queues
 * the service offers and the time the meeting was entered.
 */
public class PbVideoSDKHelper {
    private static PbVideoSDKHelper instance;

    private String loginUserID;
    private String peerUserId;
    private String callId;
    private long enterTime;
    private final ArrayList<QueueInfo> queueInfos = new ArrayList<>();

    private PbVideoSDKHelper() {
        QualerexVideoMeeting.getInstance().setVideoCallBack(PbVideoCallback.getInstance());
    }

    public static synchronized PbVideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new PbVideoSDKHelper();
        }
        return instance;
    }

    public String getLoginUserID() {
        return loginUserID;
    }

    public void setLoginUserID(String id) {
        loginUserID = id;
    }

    public String getPeerUserId() {
        return peerUserId;
    }

    public void setPeerUserId(String id) {
        peerUserId = id;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String id) {
        callId = id;
    }

    /** This app is the customer side, never the agent (server) side. */
    public boolean bServer() {
        return false;
    }

    public ArrayList<QueueInfo> getQueueInfos() {
        return queueInfos;
    }

    /** The queue of the branch (by name), or the first queue when the branch has none. */
    public QueueInfo getQueueInfoWithYYB(String yyb) {
        for (QueueInfo q : queueInfos) {
            if (q.name.equals(yyb) || String.valueOf(q.queID).equals(yyb)) {
                return q;
            }
        }
        return queueInfos.isEmpty() ? null : queueInfos.get(0);
    }

    public void enterMeeting(int meetID, String password) {
        enterTime = System.currentTimeMillis();
        QualerexVideoMeeting.getInstance().enterMeeting(meetID, password);
    }

    public long getEnterTime() {
        return enterTime;
    }
}
