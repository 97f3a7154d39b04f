package com.galrero.h5browser.engine.impl;

/**
 * The kit modules an H5 bridge module works on, with their registered names.
 */
public enum PbMODULE_NAME {
    HQ("PbModuleHQ"),
    TRADE("PbModuleTrade");

    private final String moduleName;

    PbMODULE_NAME(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
