package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galrero.qualerex.data.PbQualerexManager;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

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
    public void loginQueuesTheUserForAnAgent() {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        JSONObject config = gd.getConfigCenterJson();
        gd.setConfigCenterMsg((JSONObject) JSONValue.parse(
                "{\"body\":{\"QualeRex\":{\"server\":\"127.0.0.1:1\",\"oemid\":\"oem\",\"queues\":\"A001,B002\"}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> ui = new ArrayList<>();
        PbQualerexManager manager = PbQualerexManager.getInstance();
        manager.setUIHandler(new Handler(Looper.getMainLooper(), msg -> {
            ui.add(msg.getData().getString("functionNO") + ":" + msg.getData().getString("position"));
            return true;
        }), activity);

        // no user data at all is refused before any login
        assertEquals(-3, manager.qualerexLogin("{\"queueId\":\"B002\"}"));
        assertEquals(0, manager.qualerexLogin("{\"queueId\":\"B002\",\"phone\":\"13800000000\",\"name\":\"张三\"}"));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ui.toString(), ui.contains("101003:null"));
        assertTrue(ui.toString(), ui.contains("101006:1"));
        manager.qualerexLogout();
        gd.setConfigCenterMsg(config); // the config centre is put back
    }
}
