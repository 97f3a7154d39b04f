package com.zenbenia.data.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the engine's fixed-layout little-endian records field by field: strings of a fixed
 * width ending at their first zero byte, one-byte chars, and numbers.
 */
public class ParseUtil {
    private ByteBuffer buffer;

    private ParseUtil() {
    }

    public static ParseUtil wrap(byte[] data) {
        ParseUtil parser = new ParseUtil();
        parser.clearWrap(data);
        return parser;
    }

    /** Starts over on another record. */
    public void clearWrap(byte[] data) {
        buffer = data == null ? null : ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public String getString(int width) {
        byte[] bytes = new byte[width];
        buffer.get(bytes);
        int end = 0;
        while (end < width && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    public char getChar() {
        return (char) (buffer.get() & 0xff);
    }

    public byte getByte() {
        return buffer.get();
    }

    public int getInt() {
        return buffer.getInt();
    }

    public long getLong() {
        return buffer.getLong();
    }

    public int getUnsignedShort() {
        return buffer.getShort() & 0xffff;
    }

    public float getFloat() {
        return buffer.getFloat();
    }

    public double getDouble() {
        return buffer.getDouble();
    }
}
