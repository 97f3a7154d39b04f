/*
 * Holds one strategy the user may use and answers two checks. isValid needs a non-empty id and a
 * status other than "0". isInGrantTime tests a time against the grant window, with both bounds
 * inclusive. parseTime reads each end of the window, and an end that is blank or cannot be parsed
 * is left open.
 */
package com.galrero.pbmobile.stockdetail.strategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 用户可用的一个策略及其授权时段
 */
public class StrategyValue {
    public String grantStartTime;
    public String grantEndTime;
    public String status;
    public String strategyId;
    public String strategyName;

    /**
     * 有策略编号且状态不为停用("0")
     */
    public boolean isValid() {
        return strategyId != null && !strategyId.isEmpty() && !"0".equals(status);
    }

    /**
     * 授权时段（yyyy-MM-dd HH:mm:ss 或 毫秒数）包含time；缺少的一端不限制
     */
    public boolean isInGrantTime(long time) {
        // Open ends become Long.MIN_VALUE and Long.MAX_VALUE, so with neither end set every time
        // passes.
        long start = parseTime(grantStartTime, Long.MIN_VALUE);
        long end = parseTime(grantEndTime, Long.MAX_VALUE);
        return time >= start && time <= end;
    }

    private static long parseTime(String value, long def) {
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        String text = value.trim();
        // A run of 10 or more digits is read as epoch milliseconds. An 8-digit yyyyMMdd value is
        // too short for this test and falls through to the patterns.
        if (text.matches("\\d{10,}")) {
            return Long.parseLong(text);
        }
        // The patterns are tried in order and the first that parses wins. Each pattern reads the
        // text in the device's default time zone.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        // If no pattern fits, the caller's open-end default is returned.
        return def;
    }

    @Override
    public String toString() {
        return "StrategyValue{strategyId=" + strategyId + ", strategyName=" + strategyName + ", status=" + status
                + ", grantStartTime=" + grantStartTime + ", grantEndTime=" + grantEndTime + '}';
    }
}
