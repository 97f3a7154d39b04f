// Stand-in for the video SDK's meeting id and password.
package com.qualerex.cloudroomvideosdk.model;

public class MeetInfo {
    public int ID;
    public String pswd = "";

    public MeetInfo(int id, String pswd) {
        this.ID = id;
        this.pswd = pswd;
    }
}
