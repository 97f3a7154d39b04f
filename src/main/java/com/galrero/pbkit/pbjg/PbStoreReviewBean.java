package com.galrero.pbkit.pbjg;

/**
 * An app store's review state: the version under review there (serverVersion) against this
 * package's version.
 */
public class PbStoreReviewBean {
    public String storeName = "";
    public String serverVersion = "";
    public String packVersion = "";

    /** This package is the one under review in the store. */
    public boolean isOnReview() {
        return serverVersion != null && !serverVersion.isEmpty() && serverVersion.equals(packVersion);
    }
}
