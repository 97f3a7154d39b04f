package com.galrero.commutils.strbuf;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String and number helpers shared across the app: lenient conversions that give 0 for text that
 * does not parse, field picking from separated strings and hhmm time arithmetic.
 */
public class PbSTD {

    public static int StringToInt(String str) {
        if (str == null) {
            return 0;
        }
        str = str.trim();
        if (str.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(str);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long StringToLong(String str) {
        if (str == null || str.trim().isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return (long) StringToDouble(str);
        }
    }

    public static float StringToValue(String str) {
        return (float) StringToDouble(str);
    }

    public static double StringToDouble(String str) {
        if (str == null) {
            return 0;
        }
        str = str.trim();
        if (str.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String IntToString(long value) {
        return String.valueOf(value);
    }

    /**
     * Returns the field at position index (1 is the first) of a string separated by sep, or ""
     * when there is none.
     */
    public static String GetValue(String str, int index, char sep) {
        if (str == null || index < 1) {
            return "";
        }
        int start = 0;
        for (int i = 1; i < index; i++) {
            int p = str.indexOf(sep, start);
            if (p < 0) {
                return "";
            }
            start = p + 1;
        }
        int end = str.indexOf(sep, start);
        return end < 0 ? str.substring(start) : str.substring(start, end);
    }

    /**
     * Removes trailing zeros after the decimal point and a trailing point.
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * Index of value in the array, or -1.
     */
    public static int IsHave(String[] array, String value) {
        if (array == null || value == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Minutes from start to end, both hhmm; an end before the start wraps past midnight.
     */
    public static int getMinutes(int start, int end) {
        int s = start / 100 * 60 + start % 100;
        int e = end / 100 * 60 + end % 100;
        if (e < s) {
            e += 24 * 60;
        }
        return e - s;
    }

    /**
     * hhmm plus minutes, as hhmm within a day.
     */
    public static int getTimeWithAdd(int time, int minutes) {
        int m = (time / 100 * 60 + time % 100 + minutes) % (24 * 60);
        if (m < 0) {
            m += 24 * 60;
        }
        return m / 60 * 100 + m % 60;
    }

    public static String getTimeSringhhmm(int time) {
        return String.format(Locale.US, "%02d:%02d", time / 100 % 100, time % 100);
    }

    /**
     * time is hhmmss (a value of hhmmss000 with milliseconds is also accepted).
     */
    public static String getTimeSringhhmmss(int time) {
        if (time >= 1000000) {
            time /= 1000;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
    }

    public static void memcpy(short[] dst, short[] src, int count) {
        System.arraycopy(src, 0, dst, 0, Math.min(count, Math.min(dst.length, src.length)));
    }

    public static void memcpy(int[] dst, int[] src, int count) {
        System.arraycopy(src, 0, dst, 0, Math.min(count, Math.min(dst.length, src.length)));
    }

    public static void memcpy(byte[] dst, byte[] src, int count) {
        System.arraycopy(src, 0, dst, 0, Math.min(count, Math.min(dst.length, src.length)));
    }

    /**
     * Current date and time as yyyyMMddHHmmss.
     */
    public static long getCurDataTime() {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
    }

    /**
     * UTF-8 text of len bytes from offset, cut at the first NUL.
     */
    public static String getStringFromBytes(byte[] bytes, int offset, int len) {
        if (bytes == null) {
            return "";
        }
        int end = offset;
        while (end < offset + len && end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }
}
