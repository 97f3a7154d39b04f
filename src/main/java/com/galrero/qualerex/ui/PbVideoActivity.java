/*
 * Runs a full-screen two-party video call on top of the Qualerex meeting SDK. onCreate starts a
 * background HandlerThread, binds the views and registers mMainCallback with the PbVideoCallback
 * and PbMgrCallback singletons, then enters the meeting when the intent carries a positive meetID.
 * Case 101 of mMainCallback passes the entry result to enterMeetingRslt, which opens the mic and
 * camera and applies the video and audio settings. Later events refresh the buttons, rebind the
 * self and peer PbYUVVideoView instances and hand frame updates to the video thread for rendering.
 * Hang-up outcomes are kept in funNo and errorCode, and onDestroy forwards them through
 * PbQualerexManager.
 */
package com.galrero.qualerex.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.MediaUIView;
import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.tool.AndroidTool;
import com.galrero.qualerex.R;
import com.galrero.qualerex.data.PbQualerexManager;
import com.galrero.qualerex.data.PbMgrCallback;
import com.galrero.qualerex.data.PbTools;
import com.galrero.qualerex.data.PbVideoCallback;
import com.galrero.qualerex.data.PbVideoSDKHelper;
import com.galrero.commutils.fileutils.PbLog;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint({"NewApi", "HandlerLeak", "ClickableViewAccessibility", "DefaultLocale"})
public class PbVideoActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

    // Log tag, also used as the tag argument when hanging up through QualerexVideoMgr.
    private final static String TAG = "QualeRex VideoActivity";

    // Renders the peer's frames; watchVideos binds it to the peer's default video id or clears it
    // with null.
    private PbYUVVideoView mPeerGLSV = null;
    // Renders the local camera; bound and cleared by watchVideos the same way as the peer view.
    private PbYUVVideoView mSelfGLSV = null;

    private TextView mPromptTV = null;
    private Button mVideoSizeBtn = null;
    private Button mVideoModeBtn = null;
    private Button mCameraSwitchBtn = null;
    private Button mCameraHangup = null;
    private Button mCameraBtn = null;
    private Button mMicBtn = null;
    private ProgressBar mMicPB = null;

    // Options panel that showOption and hideOption toggle through MSG_HIDE_OPTION.
    private View mOPtionsView = null;

    // Created with the activity but only started in onCreate; its looper backs mVideoHandler, and
    // onDestroy quits it.
    private HandlerThread mVideoThread = new HandlerThread("VideoThread");
    private Handler mVideoHandler = null;

    // These three codes are handled in the same switch as the numeric event codes below, so they
    // must stay distinct from every other case value there.
    private static final int MSG_HIDE_OPTION = 1002;
    private static final int MSG_CHECK_BACKGROUND = 1001;
    private static final int MSG_UPDATE_TIME = 10000;

    // Shown and hidden together with the camera switch button in updateCameraSwitchBtn.
    private TextView tvCamIndicator;


    // Main-thread dispatcher for the local timer messages and the events delivered through the two
    // registered callback singletons. It returns false for every code, including those it handles.
    private Handler.Callback mMainCallback = msg -> {
        switch (msg.what) {
            case MSG_HIDE_OPTION:
                hideOption();
                break;
            case 106:
                updateCameraBtn();
                String peerID = (String) msg.obj;
                String myUserId = QualerexVideoMeeting.getInstance().getMyUserID();
                String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
                // Only rebinds the videos when the reported user is the peer or this user; a null
                // id is ignored.
                if (peerID != null && (peerID.equals(peerUserId) || peerID.equals(myUserId))) {
                    watchVideos();
                }
                break;
            case 105:
                updateMicBtn();
                break;
            case 102:
                // Level updates for other users are ignored; arg2 carries the level shown on the
                // mic bar.
                if (QualerexVideoMeeting.getInstance().getMyUserID().equals((String) msg.obj)) {
                    // Progress is capped at the bar's maximum. With a max of 100, an arg2
                    // of 250 shows 100.
                    mMicPB.setProgress(Math.min(msg.arg2, mMicPB.getMax()));
                }
                break;
            case MSG_UPDATE_TIME:
                updatePromptInfo();
                break;
            case 100:
                videoDataUpdated((UsrVideoId) msg.obj);
                break;
            case 107:
                exitVideoCall();
                break;
            case 101:
                enterMeetingRslt((CRVIDEOSDK_ERR_DEF) msg.obj);
                break;
            case 104:
            case 108:
                break;
            case 109:
                exitVideoCall();
                break;
            case 110:
                String videoOpenedPeerID = (String) msg.obj;
                String myID = QualerexVideoMeeting.getInstance().getMyUserID();
                String mPeerID = PbVideoSDKHelper.getInstance().getPeerUserId();

                if (videoOpenedPeerID != null && (videoOpenedPeerID.equals(mPeerID)
                        || videoOpenedPeerID.equals(myID))) {
                    watchVideos();
                }
                break;
            case 103:
                updateCameraSwitchBtn();
                break;
            // The hang-up result codes are recorded in funNo and errorCode so that sendCallBack
            // can forward them from onDestroy.
            case 17:
                PbLog.d(TAG, "hangup success: ");
                funNo = "101007";
                errorCode = "0";
                exitVideoCall();
                break;
            case 21:
                PbLog.d(TAG, "hangup fail: ");
                funNo = "101007";
                // On failure the call stays open; only the outcome is recorded.
                errorCode = "-1";
                break;
            case 18:
                PbLog.d(TAG, "notify hangup: ");
                funNo = "101005";
                errorCode = "0";
                // The dialog in notifyCallHangup ends the call from either button, so the exit
                // waits for the user.
                notifyCallHangup();
                break;
            case MSG_CHECK_BACKGROUND:
                checkBackground();
                break;
            case 115:
                PbLog.d(TAG, "MSG_NOTIFY_MEDIA_OPENED");
                break;
            case 116:
                PbLog.d(TAG, "MSG_NOTIFY_MEDIA_STARTRD");
                break;
            case 117:
                PbLog.d(TAG, "MSG_NOTIFY_MEDIA_PAUSED");
                break;
            case 118:
                PbLog.d(TAG, "MSG_NOTIFY_MEDIA_STOPPED");
                break;
            default:
                break;
        }
        return false;
    };

    // Polls every 10 s whether the app is in the foreground. mBackgroundTime holds the first poll
    // seen in the background, with 0 meaning foreground. With polls exactly 10 s apart starting at
    // T, the differences are 10 s, 20 s and so on up to 180 s, which is not greater than the
    // limit, so the call ends at the poll at T+190 s.
    private void checkBackground() {
        // Removing any queued check before re-arming keeps a single pending check, even when the
        // method is also reached from the message.
        mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 1000 * 10);//10s检测一次
        Context context = getApplicationContext();
        String pkgName = context.getPackageName();
        boolean isForground = AndroidTool.isAppForground(context, pkgName);
        PbLog.d(TAG, "checkBackground forground:" + isForground);
        if (isForground) {
            mBackgroundTime = 0;
        } else {
            if (mBackgroundTime == 0) {
                mBackgroundTime = System.currentTimeMillis();
            } else {
                long timeDiff = System.currentTimeMillis() - mBackgroundTime;
                if (timeDiff > 30 * 6 * 1000) {// 180秒退出业务
                    PbLog.d(TAG, "checkBackground exitVideoCall");
                    mBackgroundTime = 0;
                    // Stops the polling, because the activity is finishing.
                    mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
                    exitVideoCall();
                }
            }
        }
    }

    // The activity is finished first; the meeting is left again in onDestroy, so exitMeeting runs
    // twice on this path.
    private void exitVideoCall() {
        finish();
        QualerexVideoMeeting.getInstance().exitMeeting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.pb_activity_video);
        assignViews();
        watchVideos();
        watchHeadset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PbLog.d("qualerex", "onCreate: starting videoactivity");
        // The title feature has to be requested before any content is set, which is why this runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_video);
        PbLog.d("qualerex", "onCreate: finish set content view");
        getResources().getDisplayMetrics();

        // The thread must be started before getLooper, otherwise the handler below could not be
        // built on it.
        mVideoThread.start();
        mVideoHandler = new Handler(mVideoThread.getLooper(), videoCallback);
        // Posted so that the crash handler is set up on the video thread itself rather than on the
        // main thread.
        mVideoHandler.post(() -> PbQualeRexCrashHandler.initThreadCrashHandler(true));
        assignViews();
        setupListenersAndCallBacks();


        try {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Asks for microphone access with request code 1 only when it is not already
                // granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbLog.d("qualerex", "onResume: is activity shown?");
    }

    // Registers mMainCallback before entering the meeting and starts the first background check 10
    // s later. The buttons and prompt are filled once before any event arrives.
    private void setupListenersAndCallBacks() {
        PbVideoCallback.getInstance().registerCallback(mMainCallback);
        PbMgrCallback.getInstance().registerCallback(mMainCallback);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, 1000 * 10);
        updateCameraBtn();

        updatePromptInfo();
        updateMicBtn();

        // A missing meetID defaults to 0, and then no meeting is entered and no progress dialog is
        // shown.
        int meetID = getIntent().getIntExtra("meetID", 0);
        String password = getIntent().getStringExtra("password");

        if (meetID > 0) {
            PbVideoSDKHelper.getInstance().enterMeeting(meetID, password);
            // Posted so that the dialog is shown after the current main-thread work, here
            // onCreate, has finished.
            mMainHandler.post(this::showEntering);
        }

        // The volume keys then adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        getWindow().getDecorView().setOnTouchListener(this);
    }

    // Needed again after every setContentView, because findViewById returns the newly inflated
    // views.
    private void assignViews() {
        mPeerGLSV = (PbYUVVideoView) findViewById(R.id.yuv_peer);
        mSelfGLSV = (PbYUVVideoView) findViewById(R.id.yuv_self);

        mPromptTV = (TextView) findViewById(R.id.tv_prompt);
        mOPtionsView = findViewById(R.id.view_options);
        mCameraSwitchBtn = (Button) findViewById(R.id.btn_switchcamera);
        mCameraHangup = (Button) findViewById(R.id.btn_closecamera);
        mCameraBtn = (Button) findViewById(R.id.btn_camera);
        mVideoSizeBtn = (Button) findViewById(R.id.btn_videosize);
        mVideoModeBtn = (Button) findViewById(R.id.btn_videomode);
        mMicBtn = (Button) findViewById(R.id.btn_mic);
        mMicPB = (ProgressBar) findViewById(R.id.pb_mic);
        tvCamIndicator = (TextView) findViewById(R.id.tv_camera_indicator);

        mCameraSwitchBtn.setOnClickListener(this);
        mCameraHangup.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mVideoSizeBtn.setOnClickListener(this);
        mVideoModeBtn.setOnClickListener(this);
        mMicBtn.setOnClickListener(this);

        MediaUIView uiView = (MediaUIView) findViewById(R.id.pb_yuv_media);
    }

    // Reads the current SDK configuration, overwrites the quality range (22 to 25), the capture
    // size (1024x576) and the frame rate (12), and writes it back. The audio flags are changed
    // only when the SDK returns an audio config.
    private void resetVideoCfg() {
        VideoCfg cfg = QualerexVideoMeeting.getInstance().getVideoCfg();
        cfg.maxQuality = 25;
        cfg.minQuality = 22;


        cfg.size = new Size(1024, 576);
        cfg.fps = 12;
        cfg.maxbps = -1;
        QualerexVideoMeeting.getInstance().setVideoCfg(cfg);

        AudioCfg acfg = QualerexVideoMeeting.getInstance().getAudioCfg();
        if (null != acfg) {
            //true: at-sdk enc AGC capture 	false: no encAGC.
            acfg._privAgc = false;
            //true: at-sdk enc 3APM capture 	false: no at-sdk enc 3APM
            acfg._privEC = false;
            QualerexVideoMeeting.getInstance().setAudioCfg(acfg);
        }
    }

    private void showEntering() {
        PbUITool.showProcessDialog(this, getString(R.string.entering));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending message and runnable, so the periodic update and
        // background checks do not fire after destruction.
        mMainHandler.removeCallbacksAndMessages(null);

        // Each teardown step sits in one block, so a Throwable from any step skips the steps after
        // it and is only logged.
        try {
            // quit drops any frame updates still queued on the video thread.
            mVideoThread.quit();
            unwatchHeadset();
            QualerexVideoMeeting.getInstance().exitMeeting();

            PbVideoCallback.getInstance().unregisterCallback(mMainCallback);
            PbMgrCallback.getInstance().unregisterCallback(mMainCallback);
            PbQualerexManager.getInstance().qualerexLogout();

            sendCallBack();
        } catch (Throwable throwable) {
            PbLog.e(TAG, throwable.getMessage());
        }
    }

    // Forwards only the two hang-up results. If no hang-up message was seen, funNo is still null
    // and nothing is sent.
    private void sendCallBack() {
        if (!"101007".equals(funNo)
                && !"101005".equals(funNo))
            return;
        Message msg = new Message();
        msg.what = 1000;
        Bundle bundle = new Bundle();
        bundle.putString("functionNO", funNo);
        bundle.putString("errorCode", errorCode);
        // The status is always "-1", whatever errorCode holds.
        bundle.putString("status", "-1");
        msg.setData(bundle);
        PbQualerexManager.getInstance().sendMessageToUI(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both key down and key up, so the call can only end through the
        // hang-up button, the background timeout or an exit event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // Hides the entry dialog first. On success it sets up devices and media; on any other error
    // code it shows the code, hangs up the current call id and leaves.
    private void enterMeetingRslt(CRVIDEOSDK_ERR_DEF error) {
        PbUITool.hideProcessDialog(this);
        if (error == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            watchHeadset();
            updateCameraBtn();
            updatePromptInfo();
            updateMicBtn();

            ArrayList<String> mics = new ArrayList<>();
            ArrayList<String> speakers = new ArrayList<>();
            QualerexVideoMeeting.getInstance().getAudioDeviceName(mics, speakers);
            PbLog.d(TAG, "enterSuccess  mics:" + mics.toString() + "  spearks:" + speakers.toString());


            String myId = QualerexVideoMeeting.getInstance().getMyUserID();
            ArrayList<UsrVideoInfo> usrVideoList = QualerexVideoMeeting.getInstance().getAllVideoInfo(myId);
            Iterator<UsrVideoInfo> it = usrVideoList.iterator();
            while (it.hasNext()) {
                UsrVideoInfo info = it.next();
                String cameraName = info.videoName;
                // The first camera whose name contains "FRONT" becomes the default; if none
                // matches, the SDK's default stays.
                if (cameraName.contains("FRONT")) {
                    QualerexVideoMeeting.getInstance().setDefaultVideo(myId, info.videoID);
                    break;
                }
            }

            QualerexVideoMeeting.getInstance().openMic(myId);
            QualerexVideoMeeting.getInstance().openVideo(myId);

            // Applied after the mic and camera are opened, on every successful entry.
            resetVideoCfg();
            // Starts on the loudspeaker; HeadsetReceiver switches this when a headset is plugged
            // in or out.
            QualerexVideoMeeting.getInstance().setSpeakerOut(true);
            PbLog.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
            return;
        }
        Toast.makeText(this, "进入视频出错[" + error.value() + "]", Toast.LENGTH_SHORT).show();
        QualerexVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(), TAG);
        exitVideoCall();
    }

    // Builds ids for this user's and the peer's current default cameras and keeps only those found
    // in the SDK's watchable list. A view whose id is not watchable is cleared with null, so
    // videoDataUpdated drops its frames. The list passed to watchVideos can therefore hold zero,
    // one or two ids.
    private void watchVideos() {
        ArrayList<UsrVideoId> watchableVideos = QualerexVideoMeeting.getInstance().getWatchableVideos();

        String selfID = QualerexVideoMeeting.getInstance().getMyUserID();
        UsrVideoId selfVideoID = new UsrVideoId();
        selfVideoID.userId = selfID;
        selfVideoID.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(selfID);
        String peerID = PbVideoSDKHelper.getInstance().getPeerUserId();
        UsrVideoId peerVideoID = new UsrVideoId();
        peerVideoID.userId = peerID;
        peerVideoID.videoID = QualerexVideoMeeting.getInstance().getDefaultVideo(peerID);

        ArrayList<UsrVideoId> toWatch = new ArrayList<UsrVideoId>();
        if (watchableVideos.contains(selfVideoID)) {
            mSelfGLSV.setUsrVideoId(selfVideoID);
            toWatch.add(selfVideoID);
        } else {
            mSelfGLSV.setUsrVideoId(null);
        }

        if (watchableVideos.contains(peerVideoID)) {
            toWatch.add(peerVideoID);
            mPeerGLSV.setUsrVideoId(peerVideoID);
        } else {
            mPeerGLSV.setUsrVideoId(null);
        }

        QualerexVideoMeeting.getInstance().watchVideos(toWatch);
    }

    private void updateCameraBtn() {
        String myID = QualerexVideoMeeting.getInstance().getMyUserID();
        VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(myID);
        // A camera that is still opening already counts as on, so the button offers to close it.
        if (videoStatus == VSTATUS.VOPEN || videoStatus == VSTATUS.VOPENING) {
            mCameraBtn.setText(R.string.close_camera);
        } else {
            mCameraBtn.setText(R.string.open_camera);
        }
        // The switch button depends on the same camera state, so it is refreshed here as well.
        updateCameraSwitchBtn();
    }

    private void updateMicBtn() {
        String myID = QualerexVideoMeeting.getInstance().getMyUserID();
        ASTATUS audioStatus = QualerexVideoMeeting.getInstance().getAudioStatus(myID);
        if (audioStatus == ASTATUS.AOPEN || audioStatus == ASTATUS.AOPENING) {
            mMicBtn.setText(R.string.close_mic);
        } else {
            mMicBtn.setText(R.string.open_mic);
        }
        // The level bar is only shown while the mic is open or opening.
        boolean visible = (audioStatus == ASTATUS.AOPEN || audioStatus == ASTATUS.AOPENING);
        mMicPB.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateCameraSwitchBtn() {
        String myID = QualerexVideoMeeting.getInstance().getMyUserID();
        ArrayList<UsrVideoInfo> usrVideoList = QualerexVideoMeeting.getInstance().getAllVideoInfo(myID);
        VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(myID);

        // Shown whenever the camera is open, or while it is opening if more than one camera
        // exists. For example, an open camera with one device shows the button, while an opening
        // camera with one device hides it.
        boolean visible = (videoStatus == VSTATUS.VOPEN
                || (videoStatus == VSTATUS.VOPENING && usrVideoList.size() > 1));
        mCameraSwitchBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        tvCamIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    // Re-arms itself every second through MSG_UPDATE_TIME, so the elapsed time keeps counting
    // until onDestroy clears the handler.
    private void updatePromptInfo() {
        mMainHandler.removeMessages(MSG_UPDATE_TIME);
        mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);

        String text = getString(R.string.meeting_prompt1,
                PbVideoSDKHelper.getInstance().getPeerUserId());

        long enterTime = PbVideoSDKHelper.getInstance().getEnterTime();
        // The time is only added when the entry time is set and lies in the past. For example, an
        // entry 65,000 ms ago gives 65 seconds to PbTools.getTimeStr.
        if (enterTime > 0 && enterTime < System.currentTimeMillis()) {

            long elapsedMillis = System.currentTimeMillis() - enterTime;
            int meetingTime = (int) elapsedMillis / 1000;
            text += getString(R.string.meeting_prompt2, PbTools.getTimeStr(meetingTime));
        }

        mPromptTV.setText(text);
    }

    // Frame fetching and rendering run on the video thread. The view is chosen by user id: any id
    // other than this user's goes to the peer view.
    private void videoDataUpdated(UsrVideoId usrVideoId) {
        mVideoHandler.post(() -> {
            String myUserId = QualerexVideoMeeting.getInstance().getMyUserID();
            PbYUVVideoView videoView = null;
            if (myUserId.equals(usrVideoId.userId))
                videoView = mSelfGLSV;
            else
                videoView = mPeerGLSV;
            UsrVideoId usrVideoId1 = videoView.getUsrVideoId();
            // Drops frames for an id the view is not bound to, such as the old camera after a
            // switch or a view cleared by watchVideos.
            if (!usrVideoId.equals(usrVideoId1)) {
                return;
            }
            RawFrame rf = QualerexVideoMeeting.getInstance().getVideoImg(usrVideoId);
            boolean hasImg = rf != null && rf.dat != null && rf.dat.length > 0;
            // A null frame, null data or zero-length data is skipped, so the view keeps its last
            // image.
            if (!hasImg) {
                return;
            }
            videoView.getYUVRender().update(rf.dat, rf.frameWidth, rf.frameHeight);
        });
    }

    @Override
    public void onClick(View v) {
        String userId = QualerexVideoMeeting.getInstance().getMyUserID();
        int id = v.getId();

        if (id == R.id.btn_mic) {
            ASTATUS audioStatus = QualerexVideoMeeting.getInstance().getAudioStatus(userId);
            // Toggles from the current state: open or opening closes the mic, and any other state
            // opens it.
            if (audioStatus == ASTATUS.AOPEN || audioStatus == ASTATUS.AOPENING)
                QualerexVideoMeeting.getInstance().closeMic(userId);
            else
                QualerexVideoMeeting.getInstance().openMic(userId);
        } else if (id == R.id.btn_camera) {
            VSTATUS videoStatus = QualerexVideoMeeting.getInstance().getVideoStatus(userId);
            if (videoStatus == VSTATUS.VOPEN || videoStatus == VSTATUS.VOPENING)
                QualerexVideoMeeting.getInstance().closeVideo(userId);
            else
                QualerexVideoMeeting.getInstance().openVideo(userId);
        } else if (id == R.id.btn_closecamera) {
            String callId = PbVideoSDKHelper.getInstance().getCallId();
            // Hangs up only when there is a call id, but leaves the call screen in every case.
            if (!TextUtils.isEmpty(callId)) {
                Toast.makeText(this, "您已退出视频", Toast.LENGTH_SHORT).show();
                QualerexVideoMgr.getInstance().hangupCall(callId, TAG);
            }
            exitVideoCall();
        } else if (id == R.id.btn_switchcamera) {
            short cameraID = QualerexVideoMeeting.getInstance().getDefaultVideo(userId);
            ArrayList<UsrVideoInfo> info = QualerexVideoMeeting.getInstance().getAllVideoInfo(userId);
            // With a single camera there is nothing to switch to, so the tap does nothing.
            if (info.size() > 1) {
                // next camera after the current default one, wrapping to the first
                UsrVideoInfo usrVideo = info.get(0);
                // If the current default is not in the list, the loop never sets got and the first
                // camera is chosen. With ids 1, 2, 3 and current 3, the loop ends without a
                // successor and the choice wraps to 1; with current 1 it picks 2.
                boolean got = false;
                Iterator<UsrVideoInfo> itmp = info.iterator();
                while (itmp.hasNext()) {
                    UsrVideoInfo video = itmp.next();
                    if (got) {
                        usrVideo = video;
                        break;
                    } else if (video.videoID == cameraID) {
                        got = true;
                    }
                }
                QualerexVideoMeeting.getInstance().setDefaultVideo(usrVideo.userId, usrVideo.videoID);

            }
        }
    }

    // Video-thread handler logic: code 100 re-enters videoDataUpdated, which posts the render work
    // back to this same thread, and is reported as handled. Other codes return false.
    private Handler.Callback videoCallback = msg -> {
        switch (msg.what) {
            case 100:
                videoDataUpdated((UsrVideoId) msg.obj);
                break;
            default:
                return false;
        }
        return true;
    };
    // Created while the activity is constructed on the main thread, so it uses the main looper; it
    // carries both the timers and the UI updates.
    public Handler mMainHandler = new Handler(mMainCallback);
    // 0 means the last background check found the app in the foreground.
    private long mBackgroundTime = 0;
    // Null whenever the receiver is not registered; watchHeadset and unwatchHeadset rely on this
    // to register at most once.
    private HeadsetReceiver mHeadsetReceiver = null;

    // Tells the user that the call was hung up; OK and cancel both end the call.
    private void notifyCallHangup() {
        PbUITool.showMessageDialog(PbVideoActivity.this,
                getString(R.string.call_hanguped), new PbUITool.ConfirmDialogCallback() {

                    @Override
                    public void onOk() {
                        exitVideoCall();
                    }

                    @Override
                    public void onCancel() {
                        exitVideoCall();
                    }
                });
    }

    // Static, so it holds no reference to the activity; it only changes the SDK's speaker output.
    private static class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PbLog.d(TAG, "HeadsetReceiver : " + intent.getAction());

            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                PbLog.d(TAG, "HeadsetReceiver state:" + state);
                // A state of 1 turns the loudspeaker off; any other value, including a missing
                // state read as 0, turns it on.
                boolean out = state == 1 ? false : true;
                QualerexVideoMeeting.getInstance().setSpeakerOut(out);
                PbLog.d(TAG, "setSpeakerOut:" + QualerexVideoMeeting.getInstance().getSpeakerOut());
            }
        }
    }

    // Safe to call repeatedly from enterMeetingRslt and onConfigurationChanged, because an
    // existing receiver causes an early return.
    private void watchHeadset() {
        if (null != mHeadsetReceiver) {
            return;
        }
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, filter);
    }

    private void unwatchHeadset() {
        if (null == mHeadsetReceiver) {
            return;
        }
        unregisterReceiver(mHeadsetReceiver);
        mHeadsetReceiver = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    // Shows the options and schedules a hide 3 s later. Calling it again restarts the timer, so a
    // show at 0 s and another at 2 s hide the panel at 5 s.
    private void showOption() {
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mOPtionsView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 3000);
    }

    private void hideOption() {
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mOPtionsView.setVisibility(View.GONE);
    }

    // The button's tag must hold an Integer with the selected index. A new choice updates the tag
    // and the button text and reapplies the configuration; picking the current item only closes
    // the dialog.
    public void showVideoCfgDialog(Button btn, String[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PbVideoActivity.this);
        builder.setSingleChoiceItems(items, ((Integer) btn.getTag()).intValue(),
                (dialog, which) -> {
                    if (((Integer) btn.getTag()).intValue() != which) {
                        btn.setTag(Integer.valueOf(which));
                        btn.setText(items[which]);
                        resetVideoCfg();
                    }
                    dialog.dismiss();
                }
        );
        builder.create().show();
    }

    // Set by the hang-up cases in mMainCallback and read by sendCallBack in onDestroy, where null
    // means no hang-up result arrived.
    private String funNo;
    private String errorCode;

}
