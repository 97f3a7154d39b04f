// Stand-in for the vendor SDK class com.lanlazo.ftpts.info.ndk.EncryptUtils (not available); written from its callers in this app.
package com.lanlazo.ftpts.info.ndk;

public class EncryptUtils {
}
