// Stand-in for the video SDK's video states.
package com.qualerex.cloudroomvideosdk.model;

public enum VSTATUS {
    VUNKNOWN, VNULL, VCLOSE, VOPEN, VOPENING
}
