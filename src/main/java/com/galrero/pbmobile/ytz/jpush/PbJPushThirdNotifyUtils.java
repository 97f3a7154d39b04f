package com.galrero.pbmobile.ytz.jpush;

import android.app.Activity;
import android.content.Intent;

/**
 * A push opened through a phone maker's channel arrives as the "JMessageExtra" extra of the
 * launch intent; its link is returned, or null when the app was not opened from such a push.
 */
public class PbJPushThirdNotifyUtils {

    public static String handleOpenClick(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("JMessageExtra");
    }
}
