/*
 * Checks that a theme change made through the host-facing controller reaches a registered listener
 * once per change. The kit is initialised, the theme is set to white before the listener exists,
 * and then it is switched to black. After idling the main looper, the count must be one.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.sdk.PbMobileController;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** J28: the host switches the theme; listeners are told once per change, unknown themes are ignored. */
@RunWith(RobolectricTestRunner.class)
public class PbThemeSwitchTest {

    @Test
    public void hostThemeSwitchNotifiesListeners() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbMobileController controller = new PbMobileController();
        // Setting white before registering means that the later switch to black is a real change,
        // counted once.
        controller.setThemeId(PbMobileController.PB_THEME_ID_WHITE);
        AtomicInteger changes = new AtomicInteger();
        PbThemeChangeReceiver receiver = controller.registerThemeListener(changes::incrementAndGet);

        controller.setThemeId(PbMobileController.PB_THEME_ID_BLACK);
        ShadowLooper.idleMainLooper();
        assertEquals(PbMobileController.PB_THEME_ID_BLACK, controller.getThemeId());
        assertEquals(1, changes.get());

        // An unknown id followed by a repeat of the current black theme must add nothing, so the
        // count stays at 1.
        controller.setThemeId("Theme_Pink");
        controller.setThemeId(PbMobileController.PB_THEME_ID_BLACK);
        ShadowLooper.idleMainLooper();
        assertEquals(PbMobileController.PB_THEME_ID_BLACK, controller.getThemeId());
        assertEquals(1, changes.get());
        controller.unRegisterThemeListener(receiver);
    }
}
