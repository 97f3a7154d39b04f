package com.galrero.uimanager.data.tools;

public class PbAnalyseFunc {

    /**
     * n周期简单移动平均，结果与输入等长；不足n个数据的位置为0
     */
    public static double[] MA2(long[] src, int n) {
        double[] result = new double[src.length];
        if (n <= 0) {
            return result;
        }
        double sum = 0;
        for (int i = 0; i < src.length; i++) {
            sum += src[i];
            if (i >= n) {
                sum -= src[i - n];
            }
            if (i >= n - 1) {
                result[i] = sum / n;
            }
        }
        return result;
    }
}
