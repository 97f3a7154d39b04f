/*
 * Converts packed integer times between whole-hour UTC offsets, optionally moving a yyyyMMdd date
 * across the day boundary, and reads a market's daylight-saving bias from an ini file. convertTime
 * relies on shiftDate and normalizeHour, and all the date handling shares one static yyyyMMdd
 * formatter.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.commutils.fileutils.PbIniFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PbTimeZone {

    public enum ENUM_LOCAL_TIME_FORMAT {
        LOCAL_TIME_FORMAT_HHMMSS,
        LOCAL_TIME_FORMAT_HHMM,
        LOCAL_TIME_FORMAT_HHMMSSSSS//HHMMSSsss 时分秒毫秒
    };

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Maps any hour into 0..23, so 26 becomes 2 and -3 becomes 21; the correction is needed
     * because Java's % keeps the sign of the dividend.
     */
    static int normalizeHour(int hour) {
        int result = hour % 24;
        if (result < 0) {
            result += 24;
        }
        return result;
    }

    /**
     * Takes the hour from the packed time, adds toTZ - fromTZ + bias, and writes it back, keeping
     * the minutes and finer digits. Zones outside -12..12 give -1. The hour is wrapped into 0..23
     * only when a date is given; without one, the result can carry hours below 0 or above 23.
     */
    static int convertTime(int time, ENUM_LOCAL_TIME_FORMAT format, int bias, int fromTZ, int toTZ, Date date) {
        int hour = 0;
        int result = 0;

        switch (format) {
            case LOCAL_TIME_FORMAT_HHMM:
                hour = time / 100;
                break;
            case LOCAL_TIME_FORMAT_HHMMSS:
                hour = time / 10000;
                break;
            case LOCAL_TIME_FORMAT_HHMMSSSSS:
                hour = time / 10000000;
                break;
        }

        if (fromTZ < -12 || fromTZ > 12 || toTZ < -12 || toTZ > 12) {
            return -1;
        }

        hour += toTZ - fromTZ + bias;

        // Example: HHMMSS 020000 from zone 8 to -5 gives hour -11. shiftDate moves the date one
        // day back, normalizeHour gives 13, and the result is 130000. The date is updated in place
        // through setTime.
        if (date != null) {
            String strDate = dateFormat.format(date);
            int value = Integer.parseInt(strDate);
            int shiftedValue = shiftDate(value, hour);
            String strDate1 = String.valueOf(shiftedValue);

            try {
                Date dt = dateFormat.parse(strDate1);
                date.setTime(dt.getTime());
                hour = normalizeHour(hour);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 替换小时部分，保留其余部分
        switch (format) {
            case LOCAL_TIME_FORMAT_HHMMSS:
                result = hour * 10000 + time % 10000;
                break;
            case LOCAL_TIME_FORMAT_HHMM:
                result = hour * 100 + time % 100;
                break;
            case LOCAL_TIME_FORMAT_HHMMSSSSS:
                result = hour * 10000000 + time % 10000000;
                break;
        }

        return result;
    }

    /**
     * Reads begin, end and bias from the section named by the market code. Daylight time applies
     * only strictly between the begin and end dates, each taken as midnight. The bias is negated
     * and divided by 60 with truncation, so "-60" gives 1. Missing dates or unparsable values
     * leave the offset at 0.
     */
    static int getDstOffset(String market, PbIniFile dayLightFile) {
        int offset = 0;

        String strBegin = dayLightFile.ReadString(market, "begin", "");
        String strEnd = dayLightFile.ReadString(market, "end", "");
        String strDstOffset = dayLightFile.ReadString(market, "bias", "");

        boolean bDst = false;

        if (strBegin.length() > 0 && strEnd.length() > 0) {
            try {
                Date dtBegin = dateFormat.parse(strBegin);
                Date dtEnd = dateFormat.parse(strEnd);
                Date dtNow = new Date();
                bDst = dtNow.after(dtBegin) && dtNow.before(dtEnd);
                if (bDst) {
                    offset = -Integer.parseInt(strDstOffset) / 60;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offset;
    }

    /**
     * Adds whole days to a yyyyMMdd integer through Calendar, so month and year ends roll over
     * correctly.
     */
    static int shiftDate(int date, int hourBias) {
        // Floor division: a negative bias takes the day(s) back it reaches. For example, -3 gives
        // -1, the previous day, -24 gives -1, and 25 gives 1.
        int days = Math.floorDiv(hourBias, 24);

        // Skips parsing when the shift stays within the same day, which covers any bias from 0 to
        // 23.
        if (days == 0) {
            return date;
        }

        String strDate = String.valueOf(date);

        String strResult = "";

        try {
            Date dt = dateFormat.parse(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            cal.add(Calendar.DAY_OF_MONTH, days);
            strResult = dateFormat.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Integer.parseInt(strResult);

    }

}
