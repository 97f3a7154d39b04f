/*
 * Holds version information as three strings, the current version, the base version and the update
 * text, with plain accessors and no parsing or comparison of the version strings.
 */
package com.zenbenia.data.common.bean;

public class VersionInfo {
    private String curVersion;
    private String baseVersion;
    private String updateInfo;

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
