// Stand-in for the WeBank face-verification SDK's error.
package com.webank.facelight.api.result;

import java.io.Serializable;

/**
 * Holds an error's domain, code, desc and reason; the no-argument constructor leaves each an empty
 * string.
 */
public class WbFaceError implements Serializable {
    private String domain = "";
    private String code = "";
    private String desc = "";
    private String reason = "";

    public WbFaceError() {
    }

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
