// Stand-in for the video SDK's audio states.
package com.qualerex.cloudroomvideosdk.model;

public enum ASTATUS {
    AUNKNOWN, ANULL, ACLOSE, AOPEN, AOPENING
}
