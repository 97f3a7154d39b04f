// Stand-in for the video SDK's registry of attached video views.
package com.qualerex.cloudroomvideosdk;

import java.util.ArrayList;

public class SDKUIHelper {
    private static SDKUIHelper instance;
    private final ArrayList<VideoUIView> views = new ArrayList<>();

    public static synchronized SDKUIHelper getInstance() {
        if (instance == null) {
            instance = new SDKUIHelper();
        }
        return instance;
    }

    public void addVideoUIView(VideoUIView v) {
        if (!views.contains(v)) {
            views.add(v);
        }
    }

    public void removeVideoUIView(VideoUIView v) {
        views.remove(v);
    }

    /** The videos the attached views show are the ones the meeting watches. */
    public void updateWatchVideos() {
        ArrayList<com.qualerex.cloudroomvideosdk.model.UsrVideoId> ids = new ArrayList<>();
        for (VideoUIView v : views) {
            if (v.getUsrVideoId() != null) {
                ids.add(v.getUsrVideoId());
            }
        }
        QualerexVideoMeeting.getInstance().watchVideos(ids);
    }
}
