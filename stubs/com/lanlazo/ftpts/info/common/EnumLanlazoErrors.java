// Stand-in for the vendor SDK class com.lanlazo.ftpts.info.common.EnumLanlazoErrors (not available); written from its callers in this app.
package com.lanlazo.ftpts.info.common;

public class EnumLanlazoErrors {
}
