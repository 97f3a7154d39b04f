package com.galrero.pbmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrero.uimanager.data.PbGlobalData;

import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.sdk.functionnavi.FunctionNavigator;
import com.galrero.pbmobile.startup.PbStartupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** J1: the shell's jump into the galrero part before it has started runs its startup page (privacy, the permissions it asks for, the futures-company choice), which opens the main page. */
@RunWith(RobolectricTestRunner.class)
public class PbStartupToMainTest {

    private static final String[] KIT_SINGLETONS = {"com.galrero.pbkit.PbKitMain",
            "com.galrero.pbkit.config.system.PbBankConfigBean", "com.galrero.pbkit.config.system.PbFuturesConfigBean",
            "com.galrero.pbkit.config.system.PbFuturesOptionConfigBean", "com.galrero.pbkit.config.system.PbGoldConfigBean",
            "com.galrero.pbkit.config.system.PbIndexOptionConfigBean", "com.galrero.pbkit.config.system.PbOutsideConfigBean",
            "com.galrero.pbkit.config.system.PbOutsideDelayConfigBean", "com.galrero.pbkit.config.system.PbSpotConfigBean",
            "com.galrero.pbkit.config.system.PbStockConfigBean", "com.galrero.pbkit.config.system.PbStockIndexConfigBean",
            "com.galrero.pbkit.config.system.PbStockOptionConfigBean", "com.galrero.pbkit.upgrade.PbConfigCenterUtils",
            "com.galrero.uimanager.uicontroll.PbUIManager"};

    /**
     * The app, the kit and its market configs keep the application of the test that made them: make
     * them anew. A main page that an earlier test opened is no longer on the page stack. The UI
     * manager is made anew with the kit, whose start starts its loops, and its old loops end: one
     * reader of each queue, as in the app, where the kit starts once (with a kept manager each new
     * kit added three more, which took the module's pushes side by side and out of order).
     */
    @After
    public void freshKit() throws Exception {
        PbGlobalData.getInstance().setConfigCenterMsg(null);
        com.galrero.uimanager.uicontroll.PbUIManager.getInstance().stopLoop();
        for (String name : KIT_SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field initialized = PbMobileApplication.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field stack = com.galrero.pbmobile.PbActivityStack.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        stack.set(null, null);
    }

    @Test
    public void jumpBeforeStartRunsStartupToTheMainPage() throws Exception {
        freshKit();
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication()); // the servers, as the start command starts them
        PbMobileApplication.APP_STATUS = -1;

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new FunctionNavigator(host).jumpTo("pobo:pageId=801000");
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(PbStartupActivity.class.getName(), start.getComponent().getClassName());

        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, start).setup().visible().get();
        Intent next = agreeAllowAndChoose(startup);
        assertEquals(PbBaseMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PbMobileApplication.APP_STATUS);
        // the quotes log in once, so the main page opens once
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    /** An app older than the version on offer: once the startup's steps are done, the new version in a dialog as wide as its layout. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the texts measured as shown
    public void olderAppIsOfferedTheNewVersionInItsWholeDialog() throws Exception {
        freshKit();
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbMobileApplication.APP_STATUS = -1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()) // version 0.9 installed
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new FunctionNavigator(host).jumpTo("pobo:pageId=801000");
        PbStartupActivity startup = Robolectric.buildActivity(PbStartupActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        agreeAllowAndChooseCompany(startup);
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(300, offer.getWindow().getDecorView().getWidth()); // the layout's 300dp
        TextView update = offer.findViewById(R.id.btn_upgrade_pos);
        assertTrue(update.getPaint().measureText("立即更新") <= update.getWidth() - update.getTotalPaddingLeft() - update.getTotalPaddingRight());
    }

    /** The user's steps through the startup page, up to the page it opens next (the main page). */
    public static Intent agreeAllowAndChoose(PbStartupActivity startup) throws InterruptedException {
        agreeAllowAndChooseCompany(startup);
        return next(startup);
    }

    private static void agreeAllowAndChooseCompany(PbStartupActivity startup) throws InterruptedException {
        // the privacy screen of the config centre's first version: the user agrees
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, startup.findViewById(R.id.rlayout_privacy).getVisibility());
        startup.findViewById(R.id.btn_agree).performClick();
        // then the phone permissions that the common config's setting asks for: the user allows them
        ShadowActivity.PermissionsRequest asked = shadowOf(startup).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        shadowOf(startup).getNextStartedActivity(); // the system's permission prompt
        shadowOf(startup.getApplication()).grantPermissions(asked.requestedPermissions);
        startup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        Intent next = next(startup);
        // the futures-company chooser (the app ships a company list): the user picks the first one
        assertEquals(PbJgChooseActivity.class.getName(), next.getComponent().getClassName());
        PbJgChooseActivity chooser = Robolectric.buildActivity(PbJgChooseActivity.class, next).setup().get();
        chooser.onBackPressed(); // the start waits for a company: the list stays up to pick from
        assertFalse(chooser.isFinishing());
        ListView companies = (ListView) ((ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        companies.performItemClick(null, 0, 0);
        assertEquals("1699", PbJgManager.getInstance().getChosenJGID());
        shadowOf(startup).receiveResult(next, shadowOf(chooser).getResultCode(), null);
    }

    private static Intent next(PbStartupActivity startup) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(startup).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        return next;
    }
}
