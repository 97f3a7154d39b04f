package com.star.mobile;

/**
 * A long passed by reference to the engine (an out value).
 */
public class JNILongPoint {
    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public JNILongPoint(long value) {
        this.value = value;
    }
}
