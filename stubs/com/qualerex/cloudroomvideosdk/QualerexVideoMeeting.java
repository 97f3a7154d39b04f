// Stand-in for the video SDK's meeting: the local member with one camera and a microphone whose
// on/off states are kept; there is no media engine, so no frames are produced.
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.AudioCfg;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;

import java.util.ArrayList;
import java.util.HashMap;

public class QualerexVideoMeeting {
    private static QualerexVideoMeeting instance;
    private QualerexVideoCallback callback = new QualerexVideoCallback();
    private final HashMap<String, ASTATUS> audio = new HashMap<>();
    private final HashMap<String, VSTATUS> video = new HashMap<>();
    private final HashMap<String, Short> defaultVideo = new HashMap<>();
    private VideoCfg videoCfg = new VideoCfg();
    private AudioCfg audioCfg = new AudioCfg();
    private boolean speakerOut = true;
    private int meetingId;
    private final ArrayList<UsrVideoId> watched = new ArrayList<>();

    public static synchronized QualerexVideoMeeting getInstance() {
        if (instance == null) {
            instance = new QualerexVideoMeeting();
        }
        return instance;
    }

    public void setVideoCallBack(QualerexVideoCallback cb) {
        callback = cb == null ? new QualerexVideoCallback() : cb;
    }

    public String getMyUserID() {
        String u = QualerexVideoMgr.getInstance().getLoginUser();
        return u == null ? "" : u;
    }

    public void enterMeeting(int meetID, String password) {
        if (QualerexVideoMgr.getInstance().getLoginUser() == null) {
            callback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR);
            return;
        }
        meetingId = meetID;
        callback.enterMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
    }

    public void exitMeeting() {
        meetingId = 0;
        watched.clear();
    }

    public ArrayList<UsrVideoInfo> getAllVideoInfo(String userId) {
        ArrayList<UsrVideoInfo> out = new ArrayList<>();
        if (userId != null && userId.equals(getMyUserID())) {
            // Only the logged-in user has a camera here, always video id 1, so any other member
            // gets an empty list, whereas the SDK lists the cameras each member has.
            out.add(new UsrVideoInfo(userId, (short) 1, "camera"));
        }
        return out;
    }

    public short getDefaultVideo(String userId) {
        Short s = defaultVideo.get(userId);
        return s == null ? 1 : s;
    }

    public void setDefaultVideo(String userId, short videoId) {
        defaultVideo.put(userId, videoId);
        callback.videoStatusChanged(userId);
    }

    public VSTATUS getVideoStatus(String userId) {
        VSTATUS s = video.get(userId);
        return s == null ? VSTATUS.VCLOSE : s;
    }

    public ASTATUS getAudioStatus(String userId) {
        ASTATUS s = audio.get(userId);
        return s == null ? ASTATUS.ACLOSE : s;
    }

    public void openVideo(String userId) {
        video.put(userId, VSTATUS.VOPEN);
        callback.videoStatusChanged(userId);
    }

    public void closeVideo(String userId) {
        video.put(userId, VSTATUS.VCLOSE);
        callback.videoStatusChanged(userId);
    }

    public void openMic(String userId) {
        audio.put(userId, ASTATUS.AOPEN);
        callback.audioStatusChanged(userId);
    }

    public void closeMic(String userId) {
        audio.put(userId, ASTATUS.ACLOSE);
        callback.audioStatusChanged(userId);
    }

    public boolean getSpeakerOut() {
        return speakerOut;
    }

    /**
     * Only the flag is kept here; no audio output is switched, as the SDK does when this is set.
     */
    public void setSpeakerOut(boolean out) {
        speakerOut = out;
    }

    public VideoCfg getVideoCfg() {
        return videoCfg;
    }

    public void setVideoCfg(VideoCfg cfg) {
        videoCfg = cfg;
    }

    public AudioCfg getAudioCfg() {
        return audioCfg;
    }

    public void setAudioCfg(AudioCfg cfg) {
        audioCfg = cfg;
    }

    /**
     * Here the lists get the fixed names "mic" and "speaker", not the names of the device's audio
     * inputs and outputs that the SDK reports.
     */
    public void getAudioDeviceName(ArrayList<String> mics, ArrayList<String> speakers) {
        mics.add("mic");
        speakers.add("speaker");
    }

    public ArrayList<UsrVideoId> getWatchableVideos() {
        ArrayList<UsrVideoId> out = new ArrayList<>();
        String me = getMyUserID();
        if (meetingId != 0 && !me.isEmpty()) {
            out.add(new UsrVideoId(me, getDefaultVideo(me)));
        }
        return out;
    }

    public void watchVideos(ArrayList<UsrVideoId> ids) {
        watched.clear();
        if (ids != null) {
            watched.addAll(ids);
        }
    }

    /** No media engine: there is never a frame. */
    public RawFrame getVideoImg(UsrVideoId id) {
        return null;
    }

    public boolean getVideoImg(UsrVideoId id, VideoFrame frame) {
        return false;
    }
}
