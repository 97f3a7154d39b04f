package com.galrero.pbmobile.trade.eligibility;

import java.util.Collection;

/**
 * Small checks of the trade eligibility pages.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
