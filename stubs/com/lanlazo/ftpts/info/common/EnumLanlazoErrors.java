// Stand-in for the FeiChuang SDK's error kinds of a terminal record.
package com.lanlazo.ftpts.info.common;

public enum EnumLanlazoErrors {
    SUCCESS(0),
    PERMISSION_MISSING(1),
    ENCRYPT_FAILED(2);

    private final int id;

    EnumLanlazoErrors(int id) {
        this.id = id;
    }

    public int getErrorId() {
        return id;
    }
}
