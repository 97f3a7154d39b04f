// Stand-in for the video SDK's raw frame formats.
package com.qualerex.cloudroomvideosdk.model;

public enum VIDEO_FORMAT {
    VFMT_YUV420P(0),
    VFMT_ARGB32(1),
    VFMT_H264(2);

    private final int value;

    VIDEO_FORMAT(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static VIDEO_FORMAT valueOf(int v) {
        for (VIDEO_FORMAT f : values()) {
            if (f.value == v) {
                return f;
            }
        }
        return VFMT_YUV420P;
    }
}
