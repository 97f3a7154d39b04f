/*
 * Pairs a value string with a reason string, both null until set; MonitorOrder holds an array of
 * these.
 */
package com.zenbenia.data.common.bean;

public class MonitorStateData {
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
}
