package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * J29: without a saved sign-in the user is a visitor; asking to register opens the app's own
 * sign-in page (one-key sign-in is not available in this build).
 */
@RunWith(RobolectricTestRunner.class)
public class PbRegisterTest {

    @Test
    public void visitorCertifiesAsVisitorAndRegisterOpensTheSignInPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PbMobileApplication.initApp(host);
        PbGlobalData.getInstance().clearCloudCertifyTokenInfo();
        PbGlobalData.getInstance().setLoginInfo("", 0, "", false, false);

        final ArrayList<Integer> results = new ArrayList<>();
        PbRegisterManager.getInstance().setUIHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) {
                    results.add(msg.arg1);
                }
            }
        });
        PbRegisterManager.getInstance().doCloudCertify();
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertTrue(results.get(0) == -3 || results.get(0) == -2);
        assertTrue(PbRegisterManager.getInstance().isVisitorWithoutToken());

        PbRegisterManager.getInstance().showRegisterPage();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PbH5WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains("web1/modules/reg/index.html#/login"));
        PbRegisterManager.getInstance().setUIHandler(null);
    }
}
