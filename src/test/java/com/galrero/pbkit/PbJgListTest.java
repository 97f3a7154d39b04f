/*
 * Checks the futures-company list held by PbJgManager and what choosing a company changes. The
 * first test loads the list bundled in the app's assets at version 1. It then requests the list
 * from the loopback server and waits for the callback to report a local update. After that,
 * version 2 and its new entry 1800 are visible, and applying 1800 sets the global company id and
 * public account. The second test registers a private push subscription for the certified user and
 * checks that saving a chosen company removes it.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The futures-company list: bundled list, then a newer one from the servers' replacement. */
@RunWith(RobolectricTestRunner.class)
public class PbJgListTest {

    @Test
    public void newerServerListReplacesTheBundledOne() throws Exception {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        PbJgManager jg = PbJgManager.getInstance();
        // Loaded first so the server request starts from a known version 1.
        jg.copyFromAsset(RuntimeEnvironment.getApplication());
        assertEquals(1, jg.getVersion());

        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        AtomicReference<String> result = new AtomicReference<>();
        // The callback's message text is the signal. Only the update message passes, so a reply
        // that keeps version 1 fails at the first assertion.
        jg.requestJGList((id, msg) -> result.set(msg));
        long end = System.currentTimeMillis() + 10000;
        // Polled for up to ten seconds, with the main looper idled so that posted callbacks run.
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("更新本地期货公司列表", result.get());
        assertEquals(2, jg.getVersion());
        assertEquals("新期货", jg.getJGItem("1800").jgName);

        // Applies company 1800's base info to the global data: the id 1800 and pub1800 as its
        // account.
        jg.processJGBaseInfo("1800");
        assertEquals("1800", gd.getJGID());
        assertEquals("pub1800", gd.getJGAccount());
    }

    /** Choosing a company takes the signed-in user's private pushes off with the user's own token. */
    @Test
    public void choosingACompanyUnsubscribesTheUsersPushes() {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        JSONObject user = new JSONObject();
        user.put("token", "t1");
        user.put("userId", "u1");
        // Token t1 and user u1 match the subscription's auth_token and user_id below. This ties
        // the subscription to the signed-in user whose token is used to take it off.
        gd.setCloudCertifyTokenInfo(user, false);
        JSONObject subscription = new JSONObject();
        subscription.put("user_id", "u1");
        subscription.put("auth_token", "t1");
        PbYunTZRequestService push = (PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ");
        // The subscription is keyed by this JSON string, and the same string is passed to
        // isSubscribed afterwards.
        push.PrivateSubscribeOrUnSubscribe(0, 0, 1, subscription.toString());

        PbJgManager.getInstance().saveChosenJGID("1699", false);
        assertFalse(push.isSubscribed(subscription.toString()));
    }
}
