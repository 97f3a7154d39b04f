package com.galrero.uimanager.data.tools;

/**
 * Indicator helpers.
 */
public class PbAnalyseFunc {
    /** Moving average of n values (the first n-1 average what is there so far). */
    public static double[] MA2(long[] values, int n) {
        double[] out = new double[values == null ? 0 : values.length];
        if (n <= 0) {
            return out;
        }
        double sum = 0;
        for (int i = 0; i < out.length; i++) {
            sum += values[i];
            if (i >= n) {
                sum -= values[i - n];
            }
            out[i] = sum / Math.min(i + 1, n);
        }
        return out;
    }
}
