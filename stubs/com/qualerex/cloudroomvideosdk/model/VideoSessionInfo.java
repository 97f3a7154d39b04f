// Stand-in for the video SDK's call session.
package com.qualerex.cloudroomvideosdk.model;

public class VideoSessionInfo {
    public int meetingID;
    public String callID = "";
    public String peerID = "";
}
