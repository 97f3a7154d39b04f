/*
 * Connects the app to the video SDK's login, queue and call flow through one lazily created
 * singleton. qualerexLogin reads configuration and a JSON string, registers mCallback with
 * PbMgrCallback and starts the SDK login. A success message triggers initQueue, and the queue
 * callback then loads queue data, restores any session, and either resumes queuing or starts it.
 * SDK events reach mCallback through PbMgrCallback, and local codes 100 and 101 reach it through
 * mMainHandler; both are turned into what=1000 messages for mUIHandler that carry functionNO and
 * errorCode strings. setUIHandler must run before a call arrives, since mActivity is used
 * unchecked.
 */
package com.galrero.qualerex.data;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;
import com.galrero.qualerex.ui.PbVideoActivity;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.thirdsdkinterface.PbQualerexManagerInterface;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;

/**
 * 事件处理代理
 *
 */
public class PbQualerexManager implements PbQualerexManagerInterface {
    public static final String BROADCAST_ACTION_CLOUD_ROOM = "pb_broadcast_action_cloud_room";
    private static PbQualerexManager instance;
    private static final String TAG = "QualeRex PbQualerexManager";
    /**
     * Optional hook run just before the video activity is launched for an accepted or incoming
     * call; when null it is skipped.
     */
    private RegisterBroadcastListener mRegisterBroadcastListener;

    /**
     * Queue identifier taken from the login JSON key "queueId"; initQueueDatRslt uses it to pick
     * the queue to join when none is in progress.
     */
    String mYYB = "";
    private String mPhone = "";
    /**
     * True from the first updateQueuingInfo until message 16 or MSG_HIDE_QUEUINGDIALOG; onCallIn
     * rejects every incoming call while it is false.
     */
    private boolean mQueuing = false;
    /**
     * The ID card and name go into the login account string and into the JSON answer to an
     * incoming call.
     */
    private String mIDCard = "";
    private String mName = "";
    /**
     * 云视讯消息的回调对象
     */
    public Handler.Callback mCallback = new Handler.Callback() {
        // Returns false, so after this switch the message also falls through to the owning
        // Handler's own handleMessage.
        public boolean handleMessage(Message msg) {
            PbLog.d("qualerex", "qualerex handleMessage: " + msg.what);
            switch (msg.what) {
                case 12: // 登录成功
                    // The message being dispatched is rewritten in place and then copied by
                    // sendMessageToUI, because the looper still owns a message while it is being
                    // handled and it cannot be sent again.
                    msg.what = 1000;
                    Bundle success = new Bundle();
                    success.putString("functionNO", "101003");
                    success.putString("errorCode", "0");
                    msg.setData(success);
                    sendMessageToUI(msg);
                    // Queue setup runs only after a confirmed login, because initQueue reads the
                    // logged-in user ID.
                    initQueue();
                    PbLog.d(TAG, "qualerex login successful");
                    break;

                case 13: // 登录失败
                    // Here msg.obj must hold the error enum itself, unlike case 15, which carries
                    // the error as an ordinal in arg1.
                    CRVIDEOSDK_ERR_DEF loginErr = (CRVIDEOSDK_ERR_DEF) msg.obj;
                    PbErrPackage.sendErrPack("101004", loginErr, mUIHandler);
                    PbLog.d(TAG, "qualerex login fail: " + loginErr.name() + ", " + loginErr.value());
                    // A login-state error also logs the SDK session out, so the next
                    // qualerexLogin starts from logged out.
                    if(loginErr == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR)
                    {
                        QualerexVideoMgr.getInstance().logout();
                    }
                    break;

                case 14: // 创建会议成功
                    MeetInfo info = (MeetInfo) msg.obj;
                    String cookie = msg.getData().getString("cookie");
                    onCreateMeetingSuccess(info, cookie);
                    break;

                case 15: // 创建会议失败
                    // arg1 is used as an ordinal index into the enum, and a value outside 0 to
                    // values().length-1 throws ArrayIndexOutOfBoundsException.
                    CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.values()[msg.arg1];
                    String demoErr = (String) msg.obj;
                    createMeetingFail(err, demoErr);
                    PbErrPackage.sendErrPack("101004", err, mUIHandler);
                    logError("MSG_CREATEMEETING_FAIL", err);
                    break;

                case 11: // 掉线
                    PbLog.d(TAG, "handleMessage: line off");
                    // A lost connection is reported to the UI as functionNO 101005 with errorCode
                    // -1, and queue state is left as it is.
                    msg.what = 1000;
                    Bundle off = new Bundle();
                    off.putString("functionNO", "101005");
                    off.putString("errorCode", "-1");
                    msg.setData(off);
                    sendMessageToUI(msg);
                    logError("MSG_CREATEMEETING_FAIL", null);
                    break;
                case 16: // 结束排队状态
                    // Ending the queue clears the flag and cancels any pending tick, so later
                    // incoming calls are rejected.
                    mQueuing = false;
                    mMainHandler.removeMessages(MSG_UPDATE_QUEUINGDIALOG);
                    break;
                case 19: { // 呼叫被接受
                        String callID = msg.getData().getString("callID");
                        // msg.obj must be a MeetInfo, whose ID and pswd are passed on to the video
                        // activity.
                        onCallAccepted(callID, (MeetInfo) msg.obj);
                    }
                    break;

                case 20: // 来呼
                    // The caller identity comes from the "callerID" key and is stored as the peer
                    // user ID once the call is accepted.
                    String callID = msg.getData().getString("callID");
                    String callerName = msg.getData().getString("callerID");
                    String callInfo = msg.getData().getString("param");
                    onCallIn(callID, (MeetInfo) msg.obj, callerName, callInfo);
                    break;
                case MSG_HIDE_QUEUINGDIALOG:
                    mQueuing = false;
                    mMainHandler.removeMessages(MSG_UPDATE_QUEUINGDIALOG);
                    break;
                case MSG_UPDATE_QUEUINGDIALOG:
                    // Fires once per updateQueuingInfo call, one second after it; further ticks
                    // come only from new updateQueuingInfo calls.
                    QueuingInfo queinfo = (QueuingInfo) msg.obj;
                    msg.what = 1000;
                    Bundle queueIno = new Bundle();
                    queueIno.putString("functionNO", "101006");
                    queueIno.putString("errorCode", "0");
                    // Example: position 3 and queuingTime 11 (already raised by updateQueuingInfo)
                    // reach the UI as the strings "3" and "11".
                    queueIno.putString("position", PbSTD.IntToString(queinfo.position));
                    queueIno.putString("queuingTime", PbSTD.IntToString(queinfo.queuingTime));
                    msg.setData(queueIno);
                    sendMessageToUI(msg);
                    PbLog.d(TAG, "qualerex queue update");
                    break;
            }
            return false;
        }
    };

    public Activity mActivity;
   public Handler mUIHandler;
    /**
     * 主线程Handler
     */
    Handler mMainHandler = new Handler(mCallback);





    /**
     * 取消和接受的受理消息
     */
    private UserInfo mAssignUserInfo = null;
    private boolean mAcceptAssignUser = false;
    private boolean hasInit = false;

    private PbQualerexManager() {
    }

    /**
     * 取得单例
     */
    public synchronized static PbQualerexManager getInstance() {
        if (instance == null) {
            instance = new PbQualerexManager();
        }
        return instance;
    }

    /**
     * mActivity is used without a null check to launch the video screen and to set orientation, so
     * this must be called before any call can arrive.
     */
    public void setUIHandler(Handler handler, Activity activity) {
        PbLog.d("PbQualerexProxy", "setUIHandler: " + handler + ",activity" + activity);
        mUIHandler = handler;
        mActivity = activity;
    }

    /**
     * 打印服务错误
     */
    protected static void logError(String tag, CRVIDEOSDK_ERR_DEF error) {
        // A null error is logged with an empty name and value 0.
        String errName = "";
        int errValue = 0;

        if (error != null) {
            errName = error.name();
            errValue = error.value();
        }

        PbLog.d(TAG, "qualerex error" + tag + ":" + errName + ", " + errValue);
    }



    /**
     * 初始化排队队列
     */
    private void initQueue() {
        // The queue callback is set first so that the result of initQueue can be delivered to
        // initQueueDatRslt.
        QualerexQueue.getInstance().setQueueCallback(callback);
        QualerexQueue.getInstance().initQueue("");

            String userID = PbVideoSDKHelper.getInstance().getLoginUserID();
            // An empty logged-in user ID is reported as a 101004 failure with errorCode -1 and
            // empty queue fields; otherwise log reporting starts, but only if a log server is
            // configured.
            if (TextUtils.isEmpty(userID)) {
                Message fail = new Message();
                fail.what = 1000;
                Bundle bundle = new Bundle();
                bundle.putString("functionNO", "101004");
                bundle.putString("errorCode", "-1");
                bundle.putString("queID", "");
                bundle.putString("position", "");
                bundle.putString("queuingTime", "");
                fail.setData(bundle);
                sendMessageToUI(fail);
            } else {
                String logServer = getQualeRexLogServer();
                if (!TextUtils.isEmpty(logServer)) {
                    QualerexVideoSDK.getInstance().startLogReport(userID, logServer);
                }
            }

    }

    /**
     * 开始排队
     */
    final void startQueuing(QueueInfo queueInfo) {
        // A null queue, for example when no queue matches mYYB, is reported to the UI in the same
        // way as a failed start.
        if (queueInfo != null) {
                // The SDK's answer arrives later in startQueuingRslt.
                QualerexQueue.getInstance().startQueuing(queueInfo.queID, null);

        } else {
                Message fail = new Message();
                fail.what = 1000;
                Bundle bundle = new Bundle();
                bundle.putString("functionNO", "101004");
                bundle.putString("errorCode", "-1");
                bundle.putString("queID", "");
                bundle.putString("position", "");
                bundle.putString("queuingTime", "");
                fail.setData(bundle);
                sendMessageToUI(fail);
        }

    }


    /**
     * 取得排队信息的回调
     */
    private QualerexQueue.QualerexQueueCallback callback = new QualerexQueue.QualerexQueueCallback() {
        @Override
        public void queuingInfoChanged(QueuingInfo queuingInfo) {
            // Callbacks that change queue state move onto mMainHandler, so they run on the same
            // thread as the tick messages.
            mMainHandler.post(() -> updateQueuingInfo(queuingInfo));

        }

        @Override
        public void startQueuingRslt(CRVIDEOSDK_ERR_DEF err/*错误码：0--成功开始排队*/, String errMsg/*服务端返回错误描述，可能为空*/) {
            mMainHandler.post(() -> {
                // On success, the SDK's current queuing info starts the one-second UI tick.
                if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                    QueuingInfo qinfo = QualerexQueue.getInstance().getQueuingInfo();
                    updateQueuingInfo(qinfo);
                } else {
                    PbErrPackage.sendErrPack("101004", err, mUIHandler);
                }
            });

        }

        @Override
        public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF err/*错误码：0--成功停止排队*/, String errMsg/*服务端返回错误描述，可能为空*/) {
            if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                // Hiding goes through the handler so that mQueuing changes on mMainHandler's
                // thread; the error pack is sent for every result, including success.
                mMainHandler.sendEmptyMessage(MSG_HIDE_QUEUINGDIALOG);
            }
            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF err/*错误码：0--成功通知服务所*/, UserInfo userInfo, String errMsg/*服务端返回错误描述，可能为空*/) {

            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void autoAssignUser(UserInfo userInfo) {
        }

        @Override
        public void cancelAssignUser(int cancelTime/*坐席撤销受理时间，单位：秒*/, String reason/*坐席撤销受理原因*/) {

        }

        @Override
        public void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF err/*错误码：0--成功通知服务所*/, String errMsg/*服务端返回错误描述，可能为空*/) {
            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void startServiceRslt(int nQueueID, CRVIDEOSDK_ERR_DEF err/*错误码：0--成功通知服务所*/, String errMsg/*服务端返回错误描述，可能为空*/) {
            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void stopServiceRslt(int nQueueID, CRVIDEOSDK_ERR_DEF err/*错误码：0--成功通知服务所*/, String errMsg/*服务端返回错误描述，可能为空*/) {
            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void initQueueDatRslt(CRVIDEOSDK_ERR_DEF err, String errMsg) {
            mMainHandler.post(() -> {
                // Replaces the cached queue list with the SDK's full list; an empty list leaves
                // the cache cleared.
                ArrayList<QueueInfo> infoList = QualerexQueue.getInstance().getAllQueueInfo();
                PbVideoSDKHelper.getInstance().getQueueInfos().clear();
                if (infoList.size() > 0) {
                    PbVideoSDKHelper.getInstance().getQueueInfos().addAll(infoList);
                }
                VideoSessionInfo info = QualerexQueue.getInstance().getSessionInfo();
                // A session with a positive meetingID and a non-empty callID restores the stored
                // call and peer IDs.
                if (info != null && info.meetingID > 0 && !TextUtils.isEmpty(info.callID)) {
                    PbVideoSDKHelper.getInstance().setCallId(info.callID);
                    PbVideoSDKHelper.getInstance().setPeerUserId(info.peerID);
                }

                QueuingInfo qinfo = QualerexQueue.getInstance().getQueuingInfo();
                // A positive queID means queuing is already under way, so only the tick resumes;
                // otherwise the app joins the queue matched by mYYB.
                if (qinfo != null && qinfo.queID > 0) {
                    updateQueuingInfo(qinfo);
                } else {
                    startQueuing(PbVideoSDKHelper.getInstance().getQueueInfoWithYYB(mYYB));
                }
            });
            PbErrPackage.sendErrPack("101004", err, mUIHandler);
        }

        @Override
        public void queueStatusChanged(QueueStatus queStatus) {

        }
    };

    /**
     * 发送消息到UI
     */
    public void sendMessageToUI(Message msg) {
        // A null handler or message is dropped silently; the copy is obtained from mUIHandler so
        // it can be sent while the original is still being dispatched.
        if (mUIHandler != null && msg != null) {
            Message newMsg = mUIHandler.obtainMessage();
            newMsg.copyFrom(msg);
            mUIHandler.sendMessage(newMsg);
        }
    }

    /**
     * 创建会议成功回调
     */
    private void onCreateMeetingSuccess(MeetInfo meetInfo, String cookie) {
        // Calls the assigned user into the new meeting only when an assignment was accepted and
        // its user is known; otherwise the meeting is left alone.
        if (mAcceptAssignUser && mAssignUserInfo != null) {
            QualerexVideoMgr.getInstance().call(mAssignUserInfo.usrID, meetInfo, mAssignUserInfo.usrExtDat,
                    TAG);
            PbVideoSDKHelper.getInstance().setPeerUserId(mAssignUserInfo.usrID);

        }
    }

    /**
     * 应答呼叫（服务）成功回调
     */
    private void onCallAccepted(String callID, MeetInfo meetInfo) {
        PbVideoSDKHelper.getInstance().setCallId(callID);
        if (mRegisterBroadcastListener != null) {
            PbLog.d(TAG, "onCallAccepted: ");
            mRegisterBroadcastListener.registerBroadcast();
        }
        // The meeting ID and password are the only extras passed to the video screen.
        Intent videoIntent = new Intent(mActivity, PbVideoActivity.class);
        videoIntent.putExtra("meetID", meetInfo.ID);
        videoIntent.putExtra("password", meetInfo.pswd);
        mActivity.startActivity(videoIntent);
    }

    /**
     * 来呼回调
     */
    private void onCallIn(String callID, MeetInfo meetInfo, String callerID, String digInfo) {
        PbLog.d("qualerex", "onCallIn: ");
        // Incoming calls outside a queue are rejected at once, and no activity is started.
        if(mQueuing == false)
        {
            PbLog.d(TAG, "onCallIn but not queuing");
            QualerexVideoMgr.getInstance().rejectCall(callID);
            return;
        }
        if (TextUtils.isEmpty(mIDCard)) {
            mIDCard = "";
        }
        if (TextUtils.isEmpty(mName)) {
            mName = "";
        }
        // The answer payload is a JSON object with the keys idcard and name, both empty strings
        // when they were not given at login.
        JSONObject callInfo = new JSONObject();
        callInfo.put("idcard", mIDCard);
        callInfo.put("name", mName);
        String info = "";
        try {
            // If serialising fails, info stays empty and the call is still accepted.
            info = callInfo.toJSONString();
        } catch (Exception e) {
        }
        // Call and peer IDs are stored after accepting and before the broadcast hook and the
        // activity launch.
        QualerexVideoMgr.getInstance().acceptCall(callID, meetInfo, info);
        PbVideoSDKHelper.getInstance().setCallId(callID);
        PbVideoSDKHelper.getInstance().setPeerUserId(callerID);

        if (mRegisterBroadcastListener != null) {
            PbLog.d(TAG, "onCallIn: ");
            mRegisterBroadcastListener.registerBroadcast();
        }

        Intent videoIntent = new Intent(mActivity, PbVideoActivity.class);
        videoIntent.putExtra("meetID", meetInfo.ID);
        videoIntent.putExtra("password", meetInfo.pswd);
        PbLog.d("qualerex", "onCallIn: start video activity ");
        mActivity.startActivity(videoIntent);
    }

    public interface RegisterBroadcastListener {
        void registerBroadcast();
    }

    public void setRegisterBroadcastListener(RegisterBroadcastListener registerBroadcastListener) {
        this.mRegisterBroadcastListener = registerBroadcastListener;
    }

    /**
     * 创建会议失败回调
     */
    private void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String demoReason) {
        // Clearing the assignment stops onCreateMeetingSuccess from calling this user into a later
        // meeting.
        mAcceptAssignUser = false;
        mAssignUserInfo = null;

        PbErrPackage.sendErrPack("101004", err, mUIHandler);
    }

    /**
     * 更新排队弹窗
     */
    final void updateQueuingInfo(QueuingInfo queuingInfo) {
        // Skipped when bServer() is true or no info is given, and mQueuing is left unchanged in
        // that case.
        if (PbVideoSDKHelper.getInstance().bServer() || queuingInfo == null)
            return;
        PbLog.d("QualeRex PbQualerexManager", "updateQueuingDialog position:" + queuingInfo.position + "  queuingTime:" + queuingInfo.queuingTime);
        mQueuing = true;
        // Removing any pending tick first keeps at most one update queued, so repeated calls
        // within one second produce a single UI message.
        mMainHandler.removeMessages(MSG_UPDATE_QUEUINGDIALOG);
        Message msg = mMainHandler.obtainMessage(MSG_UPDATE_QUEUINGDIALOG);
        // The object passed in is changed in place: queuingTime grows by one (10 becomes 11) to
        // match the one-second delay.
        queuingInfo.queuingTime = queuingInfo.queuingTime + 1;
        msg.obj = queuingInfo;
        msg.arg1 = 0;
        mMainHandler.sendMessageDelayed(msg, 1000);
    }

    private static final int MSG_HIDE_QUEUINGDIALOG = 100;
    private static final int MSG_UPDATE_QUEUINGDIALOG = 101;

    /**
     * 是否未登录过云视讯
     */
    public boolean unLogined() {
        // -100 holds both before any login and from the start of qualerexLogin until a result code
        // replaces it.
        return nLoginReturn == -100;
    }

    /**
     * 取得云视讯登录返回值
     */
    @Override
    public int getLoginReturn() {
        return nLoginReturn;
    }

    /**
     * Result of the last qualerexLogin: 0 means the login request was sent, -1 empty or unparsable
     * data, -2 no server configured, and -3 phone, name and ID card all empty.
     */
    public int nLoginReturn = -100;

    /**
     * 登录
     */
    public int qualerexLogin(String data) {
        PbLog.d(TAG, "QualerexLogin: called");
        nLoginReturn = -100;

        // Init is retried on each login until it succeeds; without a configured oemid, hasInit
        // stays false and the login still continues.
        if (!hasInit) {
            initQualeRex();
        }

        if (TextUtils.isEmpty(data)) {
            PbLog.d(TAG, "qualerex login: param error");
            nLoginReturn = -1;
            return -1;
        }

        String userID = PbVideoSDKHelper.getInstance().getLoginUserID();
        PbLog.d(TAG, "qualerex login: userid: " + userID);
        // A user who is already logged in is logged out first, so the SDK starts a fresh session.
        if (!TextUtils.isEmpty(userID)) {
            qualerexLogout();

        }

        try {
            // A JSON value that is not an object fails the cast and returns -1 from the catch; a
            // null parse result keeps the earlier values of all four fields.
            JSONObject result = (JSONObject) JSONValue.parse(data);
            if (result != null) {
                mYYB = result.getAsString("queueId");
                mPhone = result.getAsString("phone");
                mIDCard = result.getAsString("idcard");
                mName = result.getAsString("name");
            }
        } catch (Exception e) {
            nLoginReturn = -1;
            return -1;
        }

        String server = getQualeRexServer();
        PbLog.d(TAG, "server: " + server);
        if (TextUtils.isEmpty(mIDCard)) {
            mIDCard = "";
        }
        if (TextUtils.isEmpty(mName)) {
            mName = "";
        }

        // The account string joins phone, name and ID card with '|'; for example, phone "123" with
        // no name or card gives "123||".
        String userInfo = mPhone + "|" + mName + "|" + mIDCard;

        if (TextUtils.isEmpty(server)) {
            nLoginReturn = -2;
            return -2;
        }

        if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mName) && TextUtils.isEmpty(mIDCard)) {
            nLoginReturn = -3;
            return -3;
        }


        // mCallback is registered before the login is requested, so the success or failure message
        // can reach it.
        PbMgrCallback.getInstance().registerCallback(mCallback);
        QualerexVideoSDK.getInstance().setServerAddr(server);
        LoginDat dat = new LoginDat();
        dat.nickName = userInfo;
        dat.privAcnt = userInfo;
        dat.authAcnt = getCloudUser();
        dat.authPswd = getCloudMM();
        QualerexVideoMgr.getInstance().login(dat, "user");
        PbLog.d(TAG, "qualerex login begins");

        // 0 only means the request was issued; the outcome arrives later as message 12 or 13.
        nLoginReturn = 0;
        return 0;
    }

    /**
     * 退出
     */
    @Override
    public void qualerexLogout() {
        // Does nothing before init; otherwise it clears the helper's peer, call and user IDs and
        // detaches both callbacks, and any Throwable is only logged.
        if (!hasInit) {
            PbLog.d(TAG, "has not init");
            return;
        }
        try {
            QualerexVideoMgr.getInstance().logout();
            PbVideoSDKHelper.getInstance().setPeerUserId(null);
            PbVideoSDKHelper.getInstance().setCallId(null);
            PbVideoSDKHelper.getInstance().setLoginUserID(null);
            PbMgrCallback.getInstance().unregisterCallback(mCallback);
            QualerexQueue.getInstance().setQueueCallback(null);
        } catch (Throwable e) {
            PbLog.e(TAG, e.toString());
        }
    }

    /**
     * 停止排队
     */
    @Override
    public void stopQueuing(String queid) {
        if (queid == null)
            queid = "";

        // Stops queuing only while a user is logged in; the pending tick is cancelled at once,
        // while mQueuing is cleared later, when stopQueuingRslt reports success.
        if (!TextUtils.isEmpty(PbVideoSDKHelper.getInstance().getLoginUserID())) {
            mMainHandler.removeMessages(MSG_UPDATE_QUEUINGDIALOG);
            QualerexQueue.getInstance().stopQueuing(queid);
        }
    }


    /**
     * 设置界面方向
     */
    @Override
    public void setOrientation(int orientation) {
        // 1 selects landscape, and every other value, including 0, selects portrait.
        if (orientation == 1) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 云视讯初始化
     */
    private void initQualeRex() {
        String oemID = getQualeRexOEMID();
        // Without an oemid nothing is initialised; SDK data goes under the app cache directory
        // plus "/VideoCallDemo", and SDK logging is switched on.
        if (!TextUtils.isEmpty(oemID)) {
            PbVideoSDKHelper.getInstance();
            SdkInitDat dat = new SdkInitDat();
            dat.oemID = oemID;
            String path = PbCacheManager.getInstance().getPbMobileCacheDir() + "/VideoCallDemo";
            dat.sdkDatSavePath = path;
            dat.showSDKLogConsole = true;
            QualerexVideoSDK.getInstance().init(PbGlobalData.getInstance().getContext(), dat);
            QualerexVideoSDK.getInstance().setLogOpen(true);
            // The manager's events go to PbMgrCallback, and mCallback is attached to it later, in
            // qualerexLogin.
            QualerexVideoMgr.getInstance().setMgrCallBack(PbMgrCallback.getInstance());
            hasInit = true;
            PbLog.d("QualerexLogin", "init success");
        }
    }

    @Override
    public void unInitQualeRex() {
        if (!hasInit)
            return;

        String oemID = getQualeRexOEMID();
        // uninit runs only if the SDK reports a successful init; hasInit is reset either way, so
        // the next login initialises again.
        if (!TextUtils.isEmpty(oemID) && QualerexVideoSDK.getInstance().isInitSuccess()) {
            QualerexVideoSDK.getInstance().uninit();
        }
        hasInit = false;
    }

    /**
     * 取得云视讯服务器地址
     */
    private String mQualeRexServer = null;

    private String getQualeRexServer() {
        // A null read is not cached and is retried on the next call, while an empty string is
        // cached.
        if (mQualeRexServer != null)
            return mQualeRexServer;
        mQualeRexServer = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "server");
        return mQualeRexServer;
    }

    /**
     * 获取云视讯log server
     */
    private String mQualeRexLogServer = null;

    private String getQualeRexLogServer() {
        if (mQualeRexLogServer != null)
            return mQualeRexLogServer;
        mQualeRexLogServer = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "logserver");
        return mQualeRexLogServer;
    }

    /**
     * 取得云视讯OEMid
     */
    private String mQualeRexOEMID = null;

    private String mCloudUser = null;
    private String mCloudMM = null;

    /**
     * Cached like the server address; the value becomes the login authAcnt.
     */
    private String getCloudUser() {
        if (mCloudUser != null)
            return mCloudUser;
        mCloudUser = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "authAcnt");
        return mCloudUser;
    }

    /**
     * Reads the config key "roomNum" once and caches it; the value becomes the login authPswd.
     */
    private String getCloudMM() {
        if (mCloudMM != null)
            return mCloudMM;
        mCloudMM = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "roomNum");
        return mCloudMM;
    }

    private String getQualeRexOEMID() {
        if (mQualeRexOEMID != null)
            return mQualeRexOEMID;
        mQualeRexOEMID = PbGlobalData.getInstance().readFromConfigCenter("QualeRex", "oemid");
        return mQualeRexOEMID;
    }
}
