/*
 * Opens the main activity on page 805001, switches to the trade tab, and logs in to account 880005
 * twice. The first login has no info-collection interface in PbLocalDataAccess and must bring up
 * the refusal text. The second has the proxy interface set, and the trade home fragment must then
 * take the content frame. The collector, the application status and the current cid are saved
 * first and put back in finally. The current cid is cleared before the page opens.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.thirdsdkinterface.PbInfoCollectionInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** A CTP counter's login carries the terminal info of the collector that the startup hands on, and is refused without it. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeTerminalInfoTest {

    /**
     * Collects every EditText under root, drops the hidden ones, and takes the first two shown as
     * account and password. This relies on those two coming first in view order; with fewer than
     * two shown fields, get(1) throws.
     */
    private static void login(View root) {
        ArrayList<EditText> fields = PbTradeOrderPageTest.views(root, EditText.class, new ArrayList<>());
        fields.removeIf(e -> !e.isShown());
        fields.get(0).setText("880005");
        fields.get(1).setText("555555");
        PbBankTransferTest.findByText(root, "登录").performClick();
    }

    @Test
    public void ctpLoginNeedsTheStartupsCollector() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        PbLocalDataAccess local = PbLocalDataAccess.getInstance();
        PbInfoCollectionInterface earlier = local.getInfoCollectionInterface();
        int earlierCid = jy.getCurrentCid();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started
        // No account is current while the main page is built and the trade tab is chosen.
        jy.clearCurrentCid();
        ActivityController<PbBaseMainActivity> page = null;
        try {
            page = Robolectric.buildActivity(PbBaseMainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 805001)).setup();
            PbBaseMainActivity main = page.get();
            ShadowLooper.idleMainLooper();
            View root = main.getWindow().getDecorView();
            PbMainNavigatorItem tab = new PbMainNavigatorItem();
            tab.mPageId = 802000;
            // Only mPageId is set on the navigator item; that is the field onBottomPanelClick is
            // given here to pick the trade page.
            main.onBottomPanelClick(tab); // the 交易 tab
            ShadowLooper.idleMainLooper();

            // With the collector removed, the login must be refused on the client side with the
            // text waited for below.
            local.setInfoCollectionInterface(null);
            login(root);
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(root, "未采集到终端信息，无法登录") != null);

            // as PbStartupUIController.initContext hands it on
            local.setInfoCollectionInterface(PbThirdSDKProxyFactory.getInstance().getProxyInstance(PbInfoCollectionInterface.class));
            login(root);
            // Success is seen only as the fragment in flayout_content_main becoming a
            // PbTradeHomeFragment.
            PbBankTransferTest.waitUntil(() -> main.getSupportFragmentManager()
                    .findFragmentById(com.galrero.pbmobile.R.id.flayout_content_main) instanceof PbTradeHomeFragment);
        } finally {
            PbTradeOrderPageTest.close(page);
            local.setInfoCollectionInterface(earlier);
            PbMobileApplication.APP_STATUS = status;
            // A current cid of 0 or more means the second login stuck, so only then is it logged
            // out. The login type is reset and the earlier cid restored in either case.
            if (jy.getCurrentCid() >= 0) {
                jy.logoutAccount(jy.getCurrentCid());
            }
            jy.resetGotoLoginType();
            jy.setCurrentCid(earlierCid);
        }
    }
}
