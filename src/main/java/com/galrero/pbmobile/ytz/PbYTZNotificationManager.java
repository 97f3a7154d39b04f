package com.galrero.pbmobile.ytz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Turns a tapped push link into the intent that opens the main page at the linked page: the
 * link's query parameters go in as extras ("pageId" as a number), with "fromYunNotice" set.
 */
public class PbYTZNotificationManager {

    public static Intent getIntent(Context context, Uri uri) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if ("pageId".equals(name)) {
                    try {
                        bundle.putInt(name, Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        bundle.putString(name, value);
                    }
                } else {
                    bundle.putString(name, value);
                }
            }
        }
        bundle.putBoolean("fromYunNotice", true);
        intent.putExtras(bundle);
        return intent;
    }
}
