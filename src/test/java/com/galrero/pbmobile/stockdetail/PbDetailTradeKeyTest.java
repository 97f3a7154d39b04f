/*
 * A single Robolectric test signs in a trade account, waits for its tradable contract list and
 * opens the cu2701 detail page through a UI command from the main page. It clicks every shown 交易
 * key and builds the order page from the intent that click started. The order page must show the
 * contract's name and code in one text. The finally block destroys the detail page, closes the
 * main page, logs the account out and restores the app status.
 */
package com.galrero.pbmobile.stockdetail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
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

/** J13: a contract page's 交易 key opens the order page on that contract. */
@RunWith(RobolectricTestRunner.class)
public class PbDetailTradeKeyTest {

    @Test
    public void tradeKeyOpensTheOrderPageOnTheContract() throws Exception {
        // the app starts in this test's application, whose activity callbacks tell the page in front
        new com.galrero.pbmobile.PbStartupToMainTest().freshKit();
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        int status = PbMobileApplication.APP_STATUS;
        PbMobileApplication.APP_STATUS = 1;
        // The returned id is the one logoutAccount takes in finally.
        int cid = PbBankTransferTest.login("880001", "111111");
        // the account's tradable contracts (6016), which the order page takes its contract from
        PbBankTransferTest.waitUntil(() -> PbJYDataManager.getInstance().getCurrentTradeData().getCanTradeOptionList() != null
                && !PbJYDataManager.getInstance().getCurrentTradeData().getCanTradeOptionList().isEmpty());
        ActivityController<PbMarketDetailActivity> detail = null;
        // the main page, which builds the contract search list as it opens
        ActivityController<PbBaseMainActivity> main = Robolectric.buildActivity(PbBaseMainActivity.class).setup();
        try {
            Activity list = main.get();
            Intent intent = new Intent();
            intent.putExtra("market", (short) 2000);
            intent.putExtra("code", "cu2701");
            // Command 801001 is run with the main page as its source and an intent carrying market
            // and code, so the detail page's intent is recorded on the main page's shadow.
            PbUIManager.getInstance().execUICommand(new PbUICommand(801001, list, intent, false));
            ShadowLooper.idleMainLooper();
            detail = Robolectric.buildActivity(PbMarketDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().visible();
            Activity page = detail.get();
            // Every shown TextView reading 交易 has its parent clicked, since the key is the
            // container around the text; more than one match would click more than once.
            for (TextView key : com.galrero.pbmobile.trade.PbTradeOrderPageTest.views(page.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
                if (key.isShown() && "交易".contentEquals(key.getText())) {
                    ((View) key.getParent()).performClick();
                }
            }
            Intent[] started = new Intent[1];
            // peekNextStartedActivity leaves the intent queued while the one-element array carries
            // it out of the lambda.
            PbBankTransferTest.waitUntil(() -> (started[0] = shadowOf(page).peekNextStartedActivity()) != null);
            Activity order = Robolectric.buildActivity(PbTradeDetailActivity.class, started[0]).setup().get();
            ShadowLooper.idleMainLooper();
            // Name and code are joined by two spaces in the text the order page shows.
            assertTrue(PbBankTransferTest.findByText(order.getWindow().getDecorView(), "沪铜2701  cu2701").isShown());
        } finally {
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            com.galrero.pbmobile.trade.PbTradeOrderPageTest.close(main);
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbMobileApplication.APP_STATUS = status;
        }
    }
}
