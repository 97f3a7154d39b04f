package com.galrero.infocollect;

/**
 * Version of the Apexsoft terminal-information library reported with the collected data
 * (7054 old form, 7064 new form), for the company's collection id (ppf_cmp_id).
 */
public class PbDDLibVersion {
    private static final String LIB = "Apexsoft";
    private static final String VERSION = "1.0.0";
    private final String ppfId;

    public PbDDLibVersion(String ppfId) {
        this.ppfId = ppfId == null ? "" : ppfId;
    }

    public String getVersionInfo() {
        return LIB + "_" + VERSION;
    }

    public String getNewVersionInfo() {
        return LIB + ":" + VERSION + ":" + ppfId;
    }
}
