// Stand-in for the video SDK's error codes.
package com.qualerex.cloudroomvideosdk.model;

public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR(0),
    CRVIDEOSDK_UNKNOWERR(1),
    CRVIDEOSDK_NETWORK_INITFAILED(2),
    CRVIDEOSDK_LOGINSTATE_ERROR(3),
    CRVIDEOSDK_LOGIN_PARAM_ERROR(4),
    CRVIDEOSDK_NOSERVER_RSP(5),
    CRVIDEOSDK_QUE_NOTEXIST(6);

    private final int value;

    CRVIDEOSDK_ERR_DEF(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
