// Stand-in for the Apexsoft (Dingdian) terminal-information SDK's result.
package com.apexsoft.deviceinfo.library;

public class DeviceResult {
    private final String result;
    private final int code;

    public DeviceResult(String result, int code) {
        this.result = result;
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getRsaVersion() {
        return "1";
    }
}
