/*
 * Lets a listener hear when an activity resumes or stops.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;

public interface PbInterfaceActivityLifeChanged {
    void onActivityResume(Activity activity);

    void onActivityStop(Activity activity);
}
