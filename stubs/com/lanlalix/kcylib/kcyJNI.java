// Stand-in for the KCY encryption library's JNI class (com.lanlalix.kcylib.kcyJNI, native code not
// available): int pointers are kept in a table; the "encryption" XORs the data with the key
// bytes (not the library's algorithm) and reports the output length.
package com.lanlalix.kcylib;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class kcyJNI {
    private static final ConcurrentHashMap<Long, Integer> ints = new ConcurrentHashMap<>();
    private static final AtomicLong next = new AtomicLong(1);

    public static int intp_value(long pointer) {
        Integer v = ints.get(pointer);
        return v == null ? 0 : v;
    }

    public static long copy_intp(int value) {
        long p = next.getAndIncrement();
        ints.put(p, value);
        return p;
    }

    public static int KCY_EncryptEncode2Comb(String key, byte[] src, int srcLen, byte[] dst, long dstLenPointer) {
        byte[] k = key == null || key.isEmpty() ? new byte[]{0} : key.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(srcLen, dst.length);
        for (int i = 0; i < n; i++) {
            dst[i] = (byte) (src[i] ^ k[i % k.length]);
        }
        ints.put(dstLenPointer, n);
        return 0;
    }
}
