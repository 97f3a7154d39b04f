package com.galrero.pbmobile.selfstock.multicolumn;

import java.util.Collection;

/**
 * Small helpers of the multi-column self-stock view.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
