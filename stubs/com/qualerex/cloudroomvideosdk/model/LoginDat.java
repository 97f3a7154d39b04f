// Stand-in for the video SDK's login data.
package com.qualerex.cloudroomvideosdk.model;

public class LoginDat {
    public String nickName = "";
    public String privAcnt = "";
    public String authAcnt = "";
    public String authPswd = "";
}
