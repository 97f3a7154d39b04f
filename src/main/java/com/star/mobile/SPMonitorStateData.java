/*
 * Carries a state value and a reason as strings; toOrderState copies both into a new common
 * MonitorStateData.
 */
package com.star.mobile;

import com.zenbenia.data.common.bean.MonitorStateData;

public class SPMonitorStateData {
    private String value;
    private String reason;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Each call builds a fresh object; null strings pass through unchanged.
     */
    public MonitorStateData toOrderState() {
        MonitorStateData data = new MonitorStateData();
        data.setValue(value);
        data.setReason(reason);
        return data;
    }
}
