/*
 * A single Robolectric test starts the quote engine, opens the system address page and checks that
 * its list holds one server entry, the loopback address marked as the current IPv4 one.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The system address page lists the quote engine's servers, the one in use marked. */
@RunWith(RobolectricTestRunner.class)
public class PbSystemAddressTest {

    @Test
    public void quoteServersAreListedWithTheConnectedOneMarked() {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // started
        try {
            ActivityController<PbSystemAddressActivity> page = Robolectric.buildActivity(PbSystemAddressActivity.class).setup();
            ListView list = page.get().findViewById(R.id.lv_system_hq_address);
            // getView is called with no recycled view and cast to TextView, so each row of this
            // adapter is expected to be a plain text view.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("127.0.0.1  (当前 IPv4)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
            page.pause().stop().destroy(); // off the app's activity stack
        } finally {
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
