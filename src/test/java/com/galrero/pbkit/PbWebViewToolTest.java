/*
 * Registers a native page id with the UI manager, then hands the web view tool two app-scheme
 * links and reads the activities the host started. The first link opens the registered screen, and
 * its code=cu2701 arrives as the "code" extra. The second link, page 900003, starts a VIEW intent
 * on its url and, because of closeBefore=1, finishes the host.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Handler;

import com.galrero.h5browser.view.PbWebViewTool;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The app's page links (pageId=...) of its H5 pages open native screens. */
@RunWith(RobolectricTestRunner.class)
public class PbWebViewToolTest {

    @Test
    public void appPageUrlsOpenNativeScreens() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Mapping page id 990002 to ListActivity gives the first link a screen to open.
        PbUIManager.getInstance().registerPage(990002, ListActivity.class);
        PbWebViewTool tool = new PbWebViewTool((Handler) null);

        tool.jumpToNative(from, "pobo:pageId=990002&code=cu2701");
        // The start is posted, so the main looper must run before the started intent can be read.
        ShadowLooper.idleMainLooper();
        Intent page = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("cu2701", page.getStringExtra("code"));

        // page 900003 opens the link in the system browser and, with closeBefore, closes the page
        tool.jumpToNative(from, "pobo:pageId=900003&url=http://127.0.0.1/news&closeBefore=1");
        Intent browser = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
        // The host is finishing only because the link carried closeBefore=1.
        assertTrue(from.isFinishing());
    }
}
