// Stand-in for the video SDK's user (agent) info.
package com.qualerex.cloudroomvideosdk.model;

public class UserInfo {
    public String usrID = "";
    public String usrExtDat = "";
}
