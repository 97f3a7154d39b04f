// Stand-in for the video SDK's service queues: one queue per branch listed in the config center
// (QualeRex.queues, comma separated; queue ids from 1), the user's place in the queue being
// queued (always first: no other user and no agent here), and the queue callbacks.
package com.qualerex.cloudroomvideosdk;

import com.galrero.uimanager.data.PbGlobalData;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;

public class QualerexQueue {
    private static QualerexQueue instance;
    private QualerexQueueCallback callback;
    private final ArrayList<QueueInfo> queues = new ArrayList<>();
    private QueuingInfo queuing;

    public interface QualerexQueueCallback {
        void queuingInfoChanged(QueuingInfo queuingInfo);

        void startQueuingRslt(CRVIDEOSDK_ERR_DEF err, String errMsg);

        void stopQueuingRslt(CRVIDEOSDK_ERR_DEF err, String errMsg);

        void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF err, UserInfo userInfo, String errMsg);

        void autoAssignUser(UserInfo userInfo);

        void cancelAssignUser(int cancelTime, String reason);

        void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF err, String errMsg);

        void startServiceRslt(int nQueueID, CRVIDEOSDK_ERR_DEF err, String errMsg);

        void stopServiceRslt(int nQueueID, CRVIDEOSDK_ERR_DEF err, String errMsg);

        void initQueueDatRslt(CRVIDEOSDK_ERR_DEF err, String errMsg);

        void queueStatusChanged(QueueStatus queStatus);
    }

    public static synchronized QualerexQueue getInstance() {
        if (instance == null) {
            instance = new QualerexQueue();
        }
        return instance;
    }

    public void setQueueCallback(QualerexQueueCallback cb) {
        callback = cb;
    }

    public void initQueue(String cookie) {
        queues.clear();
        String rooms = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "queues");
        int id = 1;
        for (String r : rooms.split(",")) {
            if (!r.trim().isEmpty()) {
                queues.add(new QueueInfo(id++, r.trim(), r.trim()));
            }
        }
        if (callback != null) {
            callback.initQueueDatRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, "");
        }
    }

    public ArrayList<QueueInfo> getAllQueueInfo() {
        return new ArrayList<>(queues);
    }

    public VideoSessionInfo getSessionInfo() {
        return null;
    }

    public QueuingInfo getQueuingInfo() {
        return queuing;
    }

    public void startQueuing(int queID, String cookie) {
        boolean exists = false;
        for (QueueInfo q : queues) {
            exists |= q.queID == queID;
        }
        if (!exists) {
            if (callback != null) {
                callback.startQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_NOTEXIST, "queue does not exist");
            }
            return;
        }
        // Here the place is fixed at 1, queuingTime stays 0 and no queuingInfoChanged call is
        // made, whereas the SDK's queue reports each change of the user's place through that
        // callback.
        queuing = new QueuingInfo();
        queuing.queID = queID;
        queuing.position = 1;
        if (callback != null) {
            callback.startQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, "");
        }
    }

    public void stopQueuing(String cookie) {
        queuing = null;
        if (callback != null) {
            callback.stopQueuingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, "");
        }
    }
}
