package com.star.mobile;

/**
 * Packed fixed-size records from the engine: num records of len bytes each in data.
 */
public class SByteObject {
    private int num;
    private int len;
    private byte[] data;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
