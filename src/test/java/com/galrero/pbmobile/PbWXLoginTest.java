/*
 * Covers two sign-in paths. WeChat authorisation is started with a main-looper handler that keeps
 * each message's data bundle. The first reply must carry function 203001 and error -100001, and an
 * answer with a foreign state must then yield 203002 with the same error. The one-key test empties
 * the config centre JSON and clears the cached JVerify address, so getJVerifyURL must fall back to
 * its built-in one; it then restores both.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.thirdLogin.PbJVerifyManager;
import com.galrero.pbmobile.thirdLogin.PbWXLoginManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J29: WeChat sign-in asks for WeChat; an answer with a foreign state is refused. */
@RunWith(RobolectricTestRunner.class)
public class PbWXLoginTest {

    @Test
    public void signInWithoutWeChatIsRefusedAndAForeignAnswerIsRejected() {
        Application app = RuntimeEnvironment.getApplication();
        PbKitMain.getInstance().init(app);
        final ArrayList<Bundle> replies = new ArrayList<>();
        // Keeps every message's bundle in arrival order, whatever its what; the asserts read the
        // first and the last.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        };
        PbWXLoginManager.getInstance().authorLogin(app, handler);
        ShadowLooper.idleMainLooper();
        assertEquals(203001, replies.get(0).getInt("functionNO"));
        assertEquals("-100001", replies.get(0).getString("errorCode"));

        // an authorisation answer whose state this app never sent
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "abc";
        resp.state = "not-ours";
        // Called directly, as if the WeChat SDK had delivered the answer; errCode 0 and a code are
        // set so that only the state differs.
        PbWXLoginManager.getInstance().onResp(resp);
        ShadowLooper.idleMainLooper();
        Bundle last = replies.get(replies.size() - 1);
        assertEquals(203002, last.getInt("functionNO"));
        assertEquals("-100001", last.getString("errorCode"));
    }

    /** One-key sign-in with no auth address in the config centre: the built-in one is reached over https. */
    @Test
    public void oneKeyBuiltInAuthAddressIsHttps() {
        PbGlobalData gd = PbGlobalData.getInstance();
        gd.setContext(RuntimeEnvironment.getApplication());
        JSONObject config = gd.getConfigCenterJson();
        // An empty object, not null: a config centre present but holding no auth address.
        gd.setConfigCenterMsg(new JSONObject());
        String kept = PbJVerifyManager.getInstance().JVerifyURL;
        // Clearing the cached field forces getJVerifyURL to derive the address again instead of
        // returning a stored one.
        PbJVerifyManager.getInstance().JVerifyURL = null;
        try {
            assertTrue(PbJVerifyManager.getInstance().getJVerifyURL().startsWith("https://"));
        } finally {
            // The old address and config are restored even if the assert fails, so later tests in
            // the same process see them unchanged.
            PbJVerifyManager.getInstance().JVerifyURL = kept;
            gd.setConfigCenterMsg(config);
        }
    }
}
