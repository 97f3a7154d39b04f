package com.galrero.commutils.platModule;

/**
 * The module manager handed to a native module at init (the kit's PbKitMain).
 */
public interface PbAPIManagerInterface {
}
