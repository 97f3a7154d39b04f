/*
 * Gives the server address adapter two addresses, the loopback server's port and port 1 on
 * localhost. It turns on test mode and reads row text from freshly built views until the
 * measurements come back. The first row should show a time in ms marked current, and the second
 * should end in a timeout.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbmobile.settings.adapter.PbSystemAddressListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/** J27: the trade server list in test mode measures each server's connect time. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeServerSpeedTest {

    private static String rowText(PbSystemAddressListViewAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null)).getText().toString();
    }

    @Test
    public void reachableServerShowsItsTimeAndAClosedOneTimesOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the servers' replacement that the start command starts, and a port where nothing listens
        URI server = URI.create(PbLoopbackServer.startFor(app));
        ArrayList<String> addresses = new ArrayList<>(Arrays.asList("127.0.0.1:" + server.getPort(), "127.0.0.1:1"));
        PbSystemAddressListViewAdapter adapter = new PbSystemAddressListViewAdapter(app,
                new ArrayList<>(Arrays.asList("主站", "备站")), addresses, new ArrayList<>());
        // Test mode and the current index are set before any row is built; a row whose measurement
        // is still outstanding contains 测速中.
        adapter.isForTest = true;
        adapter.setCurrentIndex(0);

        assertTrue(rowText(adapter, 0).contains("测速中"));
        long end = System.currentTimeMillis() + 10000;
        // Only row 1, the closed port, is polled; row 0's timing is asserted afterwards without a
        // wait of its own. Idling lets posted results reach the adapter.
        while (rowText(adapter, 1).contains("测速中") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Expects two spaces between the name, address, time and the (当前) mark that
        // setCurrentIndex(0) gives the first row.
        assertTrue(rowText(adapter, 0), rowText(adapter, 0).matches("主站  127\\.0\\.0\\.1:\\d+  \\d+ms  \\(当前\\)"));
        assertTrue(rowText(adapter, 1), rowText(adapter, 1).endsWith("超时"));
    }
}
