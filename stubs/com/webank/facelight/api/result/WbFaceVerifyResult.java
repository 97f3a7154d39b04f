// Stand-in for the WeBank face-verification SDK's result.
package com.webank.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, WbFaceError error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * These four getters return fixed values in this stub, unlike the SDK, whose result carries
     * the values from the verification.
     */
    public String getSign() {
        return "";
    }

    public String getLiveRate() {
        return "0";
    }

    public String getSimilarity() {
        return "0";
    }

    public String getUserImageString() {
        return "";
    }

    public WbFaceError getError() {
        return error;
    }
}
