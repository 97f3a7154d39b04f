/*
 * Runs EsShareUtil.shareWeb twice on one Robolectric activity. The first call runs before any app
 * can take a plain-text send, so it must end in the no-app toast. The second call runs after the
 * shadow package manager has been given one such app. The test then reads the send intent wrapped
 * inside the started chooser and checks the success toast.
 */
package com.zenbenia.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.zenbenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share: with no app to take the page the user is told so; with one, the page goes to the share
 * sheet with its title and link.
 */
@RunWith(RobolectricTestRunner.class)
public class EsShareUtilTest {

    @Test
    public void sharesThePageOrSaysNoApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At this point nothing answers ACTION_SEND of type text/plain, so the share cannot start.
        EsShareUtil.shareWeb(activity, "https://example.com/n", "行情", "说明");
        assertEquals(activity.getString(R.string.es_share_no_install_app), ShadowToast.getTextOfLatestToast());

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.chat";
        info.activityInfo.name = "Share";
        // Registering this resolver for a plain-text send gives the second call an app to offer.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        EsShareUtil.shareWeb(activity, "https://example.com/n", "行情", "说明");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the send intent it offers sits in its EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("行情") && text.contains("https://example.com/n"));
        assertEquals(activity.getString(R.string.es_share_success), ShadowToast.getTextOfLatestToast());
    }
}
