/*
 * Provides stateless series helpers for indicators. They extract close, high, low or volume from
 * K-line records into fixed-length arrays, convert them to double, then apply moving averages,
 * smoothing, standard deviation and rolling extremes. Every function returns a new array the
 * length of its input.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.hqunit.data.PbKLineRecord;

import java.util.ArrayList;

/**
 * 指标计算的基本序列函数。结果与输入等长，数据不足的位置为0（绘图时视为无效）
 */
public class IndexCaculator {

    public static long[] getCloseArray(int total, ArrayList<PbKLineRecord> records) {
        long[] result = new long[total];
        // Copies at most min(total, records.size()) values. Extra slots stay 0, and a total
        // smaller than the record count truncates. The other getters below follow the same rule.
        for (int i = 0; i < total && i < records.size(); i++) {
            result[i] = records.get(i).close;
        }
        return result;
    }

    public static long[] getHighArray(int total, ArrayList<PbKLineRecord> records) {
        long[] result = new long[total];
        for (int i = 0; i < total && i < records.size(); i++) {
            result[i] = records.get(i).high;
        }
        return result;
    }

    public static long[] getLowArray(int total, ArrayList<PbKLineRecord> records) {
        long[] result = new long[total];
        for (int i = 0; i < total && i < records.size(); i++) {
            result[i] = records.get(i).low;
        }
        return result;
    }

    public static double[] getVolumeArray(int total, ArrayList<PbKLineRecord> records) {
        double[] result = new double[total];
        for (int i = 0; i < total && i < records.size(); i++) {
            result[i] = records.get(i).volume;
        }
        return result;
    }

    public static double[] toDouble(long[] src) {
        double[] result = new double[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = src[i];
        }
        return result;
    }

    /**
     * 简单移动平均：第i个值为i及之前n个值的平均，不足n个时为0
     */
    public static double[] MA(double[] src, int n) {
        double[] result = new double[src.length];
        // A non-positive period gives an all-zero result.
        if (n <= 0) {
            return result;
        }
        double sum = 0;
        for (int i = 0; i < src.length; i++) {
            // Keeps a running window sum: add the new value, then drop the one n places back.
            // Example: [1,2,3,4] with n=2 gives [0,1.5,2.5,3.5].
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

    /**
     * 指数移动平均：EMA = (2*X + (n-1)*EMA') / (n+1)，首值取X
     */
    public static double[] EMA(double[] src, int n) {
        double[] result = new double[src.length];
        if (src.length == 0) {
            return result;
        }
        result[0] = src[0];
        for (int i = 1; i < src.length; i++) {
            // Smoothing weight is 2/(n+1). With n=3, values [4,8] give 4, then (16+2*4)/4 = 6.
            result[i] = (2 * src[i] + (n - 1) * result[i - 1]) / (n + 1);
        }
        return result;
    }

    /**
     * 加权平滑：Y = (m*X + (n-m)*Y') / n，首值取X
     */
    public static double[] SMA(double[] src, int n, int m) {
        double[] result = new double[src.length];
        if (src.length == 0 || n <= 0) {
            return result;
        }
        result[0] = src[0];
        for (int i = 1; i < src.length; i++) {
            // With n=3, m=1 and values [3,6], the second value is (6+2*3)/3 = 4.
            result[i] = (m * src[i] + (n - m) * result[i - 1]) / n;
        }
        return result;
    }

    /**
     * n周期总体标准差，不足n个时为0
     */
    public static double[] STD(double[] src, int n) {
        double[] result = new double[src.length];
        double[] ma = MA(src, n);
        for (int i = n - 1; i < src.length; i++) {
            // When n is 0 or negative the loop starts below zero, and this skips those indexes.
            if (i < 0) {
                continue;
            }
            double sum = 0;
            for (int j = i - n + 1; j <= i; j++) {
                // Deviations are taken from the window's own mean. For [1,3] with n=2 the mean is
                // 2, giving sqrt((1+1)/2) = 1.
                double d = src[j] - ma[i];
                sum += d * d;
            }
            result[i] = Math.sqrt(sum / n);
        }
        return result;
    }

    /**
     * n周期最高值（含当前），不足n个时取已有的
     */
    public static double[] HHV(double[] src, int n) {
        double[] result = new double[src.length];
        for (int i = 0; i < src.length; i++) {
            double max = src[i];
            // Early points start the window at index 0. A non-positive n leaves only the current
            // value. Example: [3,1,2] with n=2 gives [3,3,2].
            for (int j = Math.max(0, i - n + 1); j <= i; j++) {
                max = Math.max(max, src[j]);
            }
            result[i] = max;
        }
        return result;
    }

    /**
     * Mirror of HHV for the minimum. For example, [3,1,2] with n=2 gives [3,1,1]; early points use
     * the values available.
     */
    public static double[] LLV(double[] src, int n) {
        double[] result = new double[src.length];
        for (int i = 0; i < src.length; i++) {
            double min = src[i];
            for (int j = Math.max(0, i - n + 1); j <= i; j++) {
                min = Math.min(min, src[j]);
            }
            result[i] = min;
        }
        return result;
    }
}
