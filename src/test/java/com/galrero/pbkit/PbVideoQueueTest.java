/*
 * Starts the loopback servers, binds a main-looper handler that records each UI message as its
 * functionNO and position, and drives the queue manager's login and logout. A login without phone
 * or name returns -3, and a full one returns 0. Its replies reach the handler only once the main
 * looper runs, so the test idles it twice, the second time one second ahead, before reading the
 * recorded list.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.qualerex.data.PbQualerexManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Video witness: login to the video service, then queueing for an agent with position updates. */
@RunWith(RobolectricTestRunner.class)
public class PbVideoQueueTest {

    @Test
    public void loginQueuesTheUserForAnAgent() throws Exception {
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication()); // the servers, as the start command starts them
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> ui = new ArrayList<>();
        PbQualerexManager manager = PbQualerexManager.getInstance();
        // Each message becomes "functionNO:position", so a message that carries no position is
        // recorded as "...:null".
        manager.setUIHandler(new Handler(Looper.getMainLooper(), msg -> {
            ui.add(msg.getData().getString("functionNO") + ":" + msg.getData().getString("position"));
            return true;
        }), activity);

        // no user data at all is refused before any login
        assertEquals(-3, manager.qualerexLogin("{\"queueId\":\"B002\"}"));
        assertEquals(0, manager.qualerexLogin("{\"queueId\":\"B002\",\"phone\":\"13800000000\",\"name\":\"张三\"}"));
        ShadowLooper.idleMainLooper();
        // Advancing the clock by a second lets delayed queue updates, such as the position, be
        // delivered to the handler.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ui.toString(), ui.contains("101003:null"));
        assertTrue(ui.toString(), ui.contains("101006:1"));
        // Logging out leaves the manager singleton with no live session for a later test.
        manager.qualerexLogout();
    }
}
