package com.galrero.pbmobile.settings.bean;

/**
 * One crash log: a dated folder under the crash log directory.
 */
public class PbCrashLogBean {
    public int id;
    public String dateDirPath;
}
