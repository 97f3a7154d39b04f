/*
 * Lets a listener hear a fragment's resumed state change, true when resumed.
 */
package com.galrero.pbmobile.utils;

public interface PbInterfaceFragmentLifeChanged {
    void onFragmentResumeChanged(boolean beResumed);
}
