/*
 * Drives the main page's trade tab through a refused login, a good login, logout from the trade
 * home's menu and a second login, checking at each step which fragment fills the main content
 * frame. The two helpers find that fragment and fill the first two visible text fields before
 * tapping 登录. Shared state (the app status, the current account id, the login target) is saved
 * first and put back in the finally block, so later tests see the singletons as they were.
 */
package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginFragment;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J15/J16: a wrong password is told, a good one shows the trade home at once; its menu logs out, and the account logs in again. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLogoutTest {

    /**
     * Each wait checks this fragment's type and visibility, so a fragment that is attached but not
     * yet shown does not pass.
     */
    private static androidx.fragment.app.Fragment shown(PbBaseMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(com.galrero.pbmobile.R.id.flayout_content_main);
    }

    private static void login(PbBaseMainActivity main, String password) {
        View root = main.getWindow().getDecorView();
        ArrayList<EditText> fields = PbTradeOrderPageTest.views(root, EditText.class, new ArrayList<>());
        // Hidden fields are dropped, so index 0 takes the account and index 1 the password of the
        // form on screen.
        fields.removeIf(e -> !e.isShown());
        fields.get(0).setText("880002");
        fields.get(1).setText(password);
        PbBankTransferTest.findByText(root, "登录").performClick();
    }

    @Test
    public void loginShowsTheHomeAndItsMenuLogsOut() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int earlierCid = jy.getCurrentCid();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        // The earlier id is kept above so that the finally block can restore it.
        jy.clearCurrentCid();
        // If building the activity throws, page[0] stays null, and close skips a null controller.
        ActivityController<PbBaseMainActivity>[] page = new ActivityController[1];
        try {
            page[0] = Robolectric.buildActivity(PbBaseMainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 805001)).setup();
            PbBaseMainActivity main = page[0].get();
            // Runs the tasks the setup posted, so the page is laid out before the tab is tapped.
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            com.galrero.uimanager.data.PbMainNavigatorItem tab = new com.galrero.uimanager.data.PbMainNavigatorItem();
            tab.mPageId = 802000;
            main.onBottomPanelClick(tab); // the 交易 tab
            ShadowLooper.idleMainLooper();

            login(main, "000000");
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "账号或密码错误") != null);
            // Once the error shows, the 正在登录… text must be gone.
            assertTrue(PbBankTransferTest.findByText(root, "正在登录…") == null);
            // the error's toast takes the place of the one that told of the login
            for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // Only the latest toast stays uncancelled: with two toasts, the first gives true
                // on both sides (not latest, cancelled) and the second gives false on both.
                assertEquals(toast != org.robolectric.shadows.ShadowToast.getLatestToast(), shadowOf(toast).isCancelled());
            }

            login(main, "222222");
            PbBankTransferTest.waitUntil(() -> shown(main) instanceof PbTradeHomeFragment && shown(main).isVisible());
            assertTrue(PbBankTransferTest.findByText(root, "委托下单").isShown());

            View item = PbBankTransferTest.findByText(root, "退出登录");
            // Climbs from the label to its PbMenuItemText row, which is the view that is clicked.
            while (!(item instanceof PbMenuItemText)) {
                item = (View) item.getParent();
            }
            item.performClick();
            PbBankTransferTest.waitUntil(() -> shown(main) instanceof PbTradeLoginFragment && shown(main).isVisible());
            // Logging out leaves no current trade data.
            assertEquals(null, jy.getCurrentTradeData());

            login(main, "222222");
            PbBankTransferTest.waitUntil(() -> shown(main) instanceof PbTradeHomeFragment && shown(main).isVisible());
        } finally {
            PbTradeOrderPageTest.close(page[0]);
            PbMobileApplication.APP_STATUS = status;
            // A negative id means no account is current, so there is nothing to log out.
            if (jy.getCurrentCid() >= 0) {
                jy.logoutAccount(jy.getCurrentCid());
            }
            jy.resetGotoLoginType();
            jy.setCurrentCid(earlierCid);
        }
    }
}
