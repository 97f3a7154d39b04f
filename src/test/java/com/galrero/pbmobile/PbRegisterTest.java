package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.galrero.h5browser.engine.impl.PbEngine;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.home.PbH5WebActivity;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * J29: without a saved sign-in the user is a visitor; asking to register opens the app's own
 * sign-in page (one-key sign-in is not available in this build), which signs the user in.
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

    /**
     * 我的's menu asks a visitor to sign in first; the sign-in page, with 我的 gone behind it, tells
     * a wrong password, then signs in, says so and closes.
     */
    @Test
    public void visitorSignsInFromTheMinePage() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication()); // the servers, as the start command starts them
        PbGlobalData global = PbGlobalData.getInstance();
        global.clearCloudCertifyTokenInfo();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        ActivityController<PbBaseMainActivity> mine = Robolectric.buildActivity(PbBaseMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 805001)).setup();
        PbMobileApplication.initApp(mine.get()); // the page in front (an earlier test's app tracked its own)
        try {
            View message = PbBankTransferTest.findByText(mine.get().getWindow().getDecorView(), "消息中心");
            while (!(message instanceof PbMenuItemText)) {
                message = (View) message.getParent();
            }
            message.performClick();
            PbBankTransferTest.waitUntil(() -> shadowOf(mine.get()).peekNextStartedActivity() != null);
            Intent started = shadowOf(mine.get()).getNextStartedActivity();
            assertTrue(started.getStringExtra("url").contains("web1/modules/reg/index.html#/login"));
            ActivityController<PbH5WebActivity> signIn = Robolectric.buildActivity(PbH5WebActivity.class, started).setup();
            PbH5WebActivity page = signIn.get();
            mine.pause().stop(); // 我的 goes behind the sign-in page
            // the page's 登录, as its script calls it
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            PbEngine pbE = (PbEngine) shadowOf(web).getJavascriptInterface("pbE");
            pbE.cloudCertify("13800000000", "wrong");
            PbBankTransferTest.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            pbE.cloudCertify("13800000000", "pw1");
            PbBankTransferTest.waitUntil(page::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            signIn.pause().stop().destroy();
        } finally {
            global.clearCloudCertifyTokenInfo();
            global.setLoginInfo("", 0, "", false, false);
            PbMobileApplication.APP_STATUS = status;
            // destroying the main page would exit the app: it only leaves the page stack
            PbTradeLoginUIController.getInstance().removeListener(mine.get());
            PbActivityStack.getInstance().removeActivity(mine.get());
        }
    }
}
