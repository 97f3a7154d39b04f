package com.galrero.pbmobile.settings.bean;

import java.util.Comparator;

/**
 * Newest crash log first: a larger id (a later date) sorts earlier.
 */
public class PbLogComparator implements Comparator<PbCrashLogBean> {
    @Override
    public int compare(PbCrashLogBean o1, PbCrashLogBean o2) {
        return Integer.compare(o2.id, o1.id);
    }
}
