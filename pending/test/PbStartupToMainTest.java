package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J1: the startup page runs its tasks and the quote login, then opens the main page. */
@RunWith(RobolectricTestRunner.class)
public class PbStartupToMainTest {

    @Test
    public void startupRunsToTheMainPage() throws Exception {
        ActivityController<PbStartupActivity> controller = Robolectric.buildActivity(PbStartupActivity.class).setup();
        PbStartupActivity startup = controller.get();
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(startup).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        assertEquals(PbBaseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PbMobileApplication.APP_STATUS);
    }
}
