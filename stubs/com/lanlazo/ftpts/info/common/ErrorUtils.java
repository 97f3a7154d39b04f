// Stand-in for the FeiChuang SDK's error check of a terminal record.
package com.lanlazo.ftpts.info.common;

import java.util.List;

public class ErrorUtils {
    public static EnumLanlazoErrors getErrorEnum(String plain, String encoded, List<String> missingPermissions) {
        if (encoded == null || encoded.isEmpty()) {
            return EnumLanlazoErrors.ENCRYPT_FAILED;
        }
        return missingPermissions != null && !missingPermissions.isEmpty() ? EnumLanlazoErrors.PERMISSION_MISSING : EnumLanlazoErrors.SUCCESS;
    }
}
