// Stand-in for the video SDK's meeting callback.
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

public class QualerexVideoCallback {
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF err) {
    }

    public void notifyVideoData(UsrVideoId id, long frameTime) {
    }

    public void audioStatusChanged(String userID) {
    }

    public void videoStatusChanged(String userID) {
    }

    public void meetingStopped() {
    }
}
