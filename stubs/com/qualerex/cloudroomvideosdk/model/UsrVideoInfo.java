// Stand-in for the video SDK's camera of a meeting member.
package com.qualerex.cloudroomvideosdk.model;

public class UsrVideoInfo {
    public String userId = "";
    public short videoID;
    public String videoName = "";

    public UsrVideoInfo(String userId, short videoID, String videoName) {
        this.userId = userId;
        this.videoID = videoID;
        this.videoName = videoName;
    }
}
