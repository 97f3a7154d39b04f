package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J31: the host's jump (as the shell's hall button makes it) opens the H5 page with its url. */
@RunWith(RobolectricTestRunner.class)
public class PbFunctionNavigatorTest {

    @Test
    public void hostJumpOpensTheH5PageOfTheUrl() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started, so the jump goes straight to its page
        new FunctionNavigator(host).jumpTo("pobo:pageId=900005&backInfo=1&url=web1/modules/hall/index.html");
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PbH5WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(900005, started.getIntExtra("pageId", 0));
        assertTrue(started.getStringExtra("url").endsWith("web1/modules/hall/index.html"));
    }
}
