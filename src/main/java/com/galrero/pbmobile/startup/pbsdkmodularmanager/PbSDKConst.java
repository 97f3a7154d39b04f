package com.galrero.pbmobile.startup.pbsdkmodularmanager;

/**
 * The intent extra that marks a modular (hosted SDK) start, read by PbSDKModular.
 */
public class PbSDKConst {
    public static final String KEY_MODULAR = "modular";
    public static final String VALUE_TRUE = "true";
}
