/*
 * A single Robolectric test signs a user in to the cloud certification against the loopback
 * server, opens the main page on page id 805001 and clicks its 个人资料 item. It checks that the
 * started intent targets PbUserCenterActivity with the userInfo url. It then builds that activity
 * and checks that its WebView loaded the same path as a local file URL. The finally block restores
 * the phone number, cloud token, app status and top page.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J26: for a signed-in user the mine tab's 个人资料 opens the user centre on its user-info page. */
@RunWith(RobolectricTestRunner.class)
public class PbMinePageTest {

    @Test
    public void signedInUserOpensTheUserCentre() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbGlobalData global = PbGlobalData.getInstance();
        // The phone number is kept so finally can write it back with type 0 and an empty password.
        String phone = global.getPhoneNum();
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        ActivityController<PbBaseMainActivity> page = null;
        try {
            // the user signs in at the certification replacement that the start command starts
            PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
            global.setLoginInfo("13800000000", 1, "pw1", false, false);
            // No callback is passed, so sign-in is detected by polling until the cloud token is
            // non-empty.
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            PbBankTransferTest.waitUntil(() -> !android.text.TextUtils.isEmpty(global.getCloudCertifyToken()));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class);
            intent.putExtra("pageId", 805001);
            page = Robolectric.buildActivity(PbBaseMainActivity.class, intent).setup();
            PbBaseMainActivity main = page.get();
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            assertEquals(View.VISIBLE, PbBankTransferTest.findByText(root, "个人资料").getVisibility());

            View account = PbBankTransferTest.findByText(root, "个人资料");
            // The text view itself is not the item clicked; the loop walks up the parents to the
            // enclosing PbMenuItemText first.
            while (!(account instanceof PbMenuItemText)) {
                account = (View) account.getParent();
            }
            account.performClick();
            Intent[] started = new Intent[1];
            // peekNextStartedActivity leaves the intent queued; the one-element array lets the
            // lambda hand the intent out, since captured locals must be effectively final.
            PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(main).peekNextStartedActivity()) != null);
            assertEquals(PbUserCenterActivity.class.getName(), started[0].getComponent().getClassName());
            assertEquals("web1/modules/mine/index.html#/userInfo", started[0].getStringExtra("url"));
            PbUserCenterActivity centre = Robolectric.buildActivity(PbUserCenterActivity.class, started[0]).setup().get();
            String loaded = shadowOf((android.webkit.WebView) centre.findViewById(com.galrero.pbmobile.R.id.pbwv)).getLastLoadedUrl();
            // The relative url is expected to resolve to a file URL under pbres; the loaded value
            // serves as the assertion message on failure.
            assertTrue(loaded, loaded.startsWith("file://") && loaded.endsWith("/pbres/web1/modules/mine/index.html#/userInfo"));
        } finally {
            if (page != null) {
                // destroying the main page would exit the app: it only leaves the page stack
                page.pause().stop();
                // As the page is not destroyed, it is also taken off the trade login controller's
                // listeners so it gets no calls after the test.
                com.galrero.pbmobile.trade.login.PbTradeLoginUIController.getInstance().removeListener(page.get());
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            global.clearCloudCertifyTokenInfo();
            global.setLoginInfo(phone, 0, "", false, false);
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }
}
