package com.galrero.commutils.platModule;

/**
 * Holder that PbKitMain.queryModule fills with a registered module's service object.
 */
public class PbModuleObject {
    public Object mModuleObj;
}
