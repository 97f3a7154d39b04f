/*
 * Checks cloud certification of a signed-in user against the loopback server, and the login
 * address chosen when the config centre names none. Both tests change the shared PbGlobalData
 * singleton. The fields capture the company id and login account present when the test instance is
 * built, and stop() restores them and clears the stored token after each test. The login test
 * polls a callback result while idling Robolectric's main looper, so work posted there can run and
 * deliver the outcome.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicReference;

/** Cloud certification against the servers' replacement, with a user of its data file. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudCertifyTest {
    /**
     * Captured before any test body runs; JUnit 4 builds a new instance for each test method, so
     * these hold the values from before that method.
     */
    private final PbGlobalData gd = PbGlobalData.getInstance();
    private final String jgId = gd.getJGID();
    private final String loginName = gd.getLoginName();
    private final int loginType = gd.getLoginType();

    /** The certification and the account this test used are put back. */
    @After
    public void stop() {
        gd.clearCloudCertifyTokenInfo();
        gd.setJGID(jgId);
        // The password is put back as empty, because only the name and the type were captured.
        gd.setLoginInfo(loginName, loginType, "", false, false);
    }

    @Test
    public void loginKeepsTheServersToken() throws Exception {
        gd.setContext(RuntimeEnvironment.getApplication());
        // Cleared first so the assertions below can only see a token stored by this login.
        gd.clearCloudCertifyTokenInfo();
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        gd.setJGID("1699");
        gd.setLoginInfo("13800000000", 1, "pw1", false, false);

        AtomicReference<String> result = new AtomicReference<>();
        PbCloudCertifyManager.getInstance().startLoginCloudCertify(new PbCloudCertifyManager.ICloudCertifyLogin() {
            public void loginSuccess() {
                result.set("ok");
            }

            public void loginFail(String userId) {
                result.set("fail " + userId);
            }

            public void serverDataErr() {
                result.set("data error");
            }

            public void requestFail(String error) {
                result.set("request " + error);
            }
        });
        // Polls for up to ten seconds, idling the main looper on each pass. The result stays null
        // until one of the four callbacks fires, and a timeout fails the first assertion with
        // null.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("ok", result.get());
        assertTrue(PbLoopbackServer.isToken(gd.getCloudCertifyToken()));
        // The expected user id is the login name with a u- prefix.
        assertEquals("u-13800000000", gd.getCloudCertifyUserId());
        assertTrue(!gd.isCloudCertifyTokenExpired());
    }

    /** A config centre without the certification's address: the built-in one is reached over https. */
    @Test
    public void builtInLoginAddressIsHttps() throws Exception {
        gd.setContext(RuntimeEnvironment.getApplication());
        JSONObject config = gd.getConfigCenterJson();
        gd.setConfigCenterMsg(new JSONObject());
        try {
            // The private constructor gives a new instance instead of the singleton, so the
            // address is worked out with the emptied config centre in place.
            Constructor<PbCloudCertifyManager> fresh = PbCloudCertifyManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            assertTrue(fresh.newInstance().getCloudCertifyURL().startsWith("https://"));
        } finally {
            // Restored in finally so that a failed assertion does not leave an empty config centre
            // for later tests.
            gd.setConfigCenterMsg(config);
        }
    }
}
