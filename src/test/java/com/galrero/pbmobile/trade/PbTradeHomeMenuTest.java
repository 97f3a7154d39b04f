package com.galrero.pbmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.menu.PbMenuItemText;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.trade.home.PbTradeHomeFragment;
import com.galrero.pbmobile.trade.login.PbTradeLoginUIController;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.uicontroll.PbUIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * J16: with a futures account logged in, the trade tab shows the trade home: its money grid (following the
 * account's fills after a return to the tab or to the account page), and its menu
 * opening the funds page and a "more" web page.
 */
@RunWith(RobolectricTestRunner.class)
public class PbTradeHomeMenuTest {

    /** Taps the menu entry; returns the page it starts. */
    private static Intent open(PbBaseMainActivity main, String entry) throws InterruptedException {
        View item = PbBankTransferTest.findByText(main.getWindow().getDecorView(), entry);
        while (!(item instanceof PbMenuItemText)) {
            item = (View) item.getParent();
        }
        item.performClick();
        PbBankTransferTest.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The value under the trade home's 可用资金. */
    private static String available(PbBaseMainActivity main) {
        View label = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "可用资金");
        return ((TextView) ((ViewGroup) label.getParent()).getChildAt(1)).getText().toString();
    }

    /** Back from the account page without picking an account, the money grid still follows the account's fills. */
    @Test
    public void moneyGridFollowsAFillAfterTheAccountPageIsLeftAlone() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1;
        com.galrero.uimanager.data.PbGlobalData.getInstance().initNavigatorFromAppCfg(false);
        ActivityController<PbBaseMainActivity> page = null;
        PbJYDataManager jy = PbJYDataManager.getInstance();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class).putExtra("pageId", 902000);
            page = Robolectric.buildActivity(PbBaseMainActivity.class, intent).setup();
            PbBaseMainActivity main = page.get();
            PbBankTransferTest.waitUntil(() -> "50000.00".equals(available(main)));
            main.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_user).performClick();
            page.pause();
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 0, 3526, 1); // fills at 3525: its margin is 3525.00
            page.resume();
            PbBankTransferTest.waitUntil(() -> "46475.00".equals(available(main)));
        } finally {
            jy.Request_Order(cid, 0, 0, (short) 2000, "rb2701", 1, 3524, 1);
            PbBankTransferTest.waitUntil(() -> jy.Request_Position(cid, 1, 2) >= 0 && !String.valueOf(jy.getCurrentTradeData().GetHoldStock()).contains("rb2701"));
            if (page != null) {
                page.pause().stop();
                PbTradeLoginUIController.getInstance().removeListener(page.get());
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
            jy.logoutAccount(cid);
        }
    }

    @Test
    public void tradeHomeShowsTheMoneyAndItsMenuOpensTheFundsPage() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        int cid = PbBankTransferTest.login("880002", "222222");
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        PbMobileApplication.APP_STATUS = 1; // the galrero part has started, with its tabs
        com.galrero.uimanager.data.PbGlobalData.getInstance().initNavigatorFromAppCfg(false);
        ActivityController<PbBaseMainActivity> page = null;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbBaseMainActivity.class);
            intent.putExtra("pageId", 902000);
            page = Robolectric.buildActivity(PbBaseMainActivity.class, intent).setup();
            PbBaseMainActivity main = page.get();
            ShadowLooper.idleMainLooper();
            assertEquals(PbTradeHomeFragment.class, main.getSupportFragmentManager()
                    .findFragmentById(com.galrero.pbmobile.R.id.flayout_content_main).getClass());
            // the money grid: each label has its own value under it (the account's 50000.00 is all available)
            View label = PbBankTransferTest.findByText(main.getWindow().getDecorView(), "可用资金");
            ViewGroup cell = (ViewGroup) label.getParent();
            assertEquals(0, cell.indexOfChild(label));
            PbBankTransferTest.waitUntil(() -> "50000.00".equals(available(main)));

            // left for the quote tab and back, the grid follows a fill of the order page (its margin leaves 可用资金), then its close
            View tabs = main.findViewById(com.galrero.pbmobile.R.id.pb_main_bottom_menu);
            PbBankTransferTest.findByText(tabs, "行情").performClick();
            PbBankTransferTest.findByText(tabs, "交易").performClick();
            Intent started = open(main, "委托下单");
            page.pause();
            View order = Robolectric.buildActivity(PbTradeDetailActivity.class, started).setup().get().getWindow().getDecorView();
            PbTradeOrderPageTest.order(order, "rb2701", "最新价", "1", "买入开仓");
            PbBankTransferTest.waitUntil(() -> PbBankTransferTest.findByText(order, "委托已发送") != null);
            page.resume();
            PbBankTransferTest.waitUntil(() -> available(main).matches("4\\d{4}\\.\\d\\d"));
            // and after the account page, where the same account is picked again
            main.findViewById(com.galrero.pbmobile.R.id.img_public_head_right_user).performClick();
            page.pause();
            ViewGroup accounts = Robolectric.buildActivity(PbTradeAccountSwitchActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
            android.widget.ListView list = (android.widget.ListView) ((ViewGroup) accounts.getChildAt(0)).getChildAt(1);
            list.performItemClick(list.getChildAt(0), 0, 0);
            page.resume();
            page.pause();
            PbBankTransferTest.findByText(order, "平仓").performClick();
            PbTradeOrderPageTest.order(order, "rb2701", "最新价", "1", "卖出平仓");
            page.resume();
            PbBankTransferTest.waitUntil(() -> "50000.00".equals(available(main)));

            assertEquals(PbTradeMoneyActivity.class.getName(), open(main, "资金查询").getComponent().getClassName());
            // a "more" page: the trade web page that the entry names
            PbTradeMoreActivity more = Robolectric.buildActivity(PbTradeMoreActivity.class, open(main, "条件单")).setup().get();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(shadowOf((android.webkit.WebView) more.findViewById(com.galrero.pbmobile.R.id.pbwv)).getLastLoadedUrl()
                    .endsWith("web1/modules/yuntz/index.html#/condition"));
        } finally {
            if (page != null) {
                // destroying the main page would exit the app: it leaves the page stack and stops
                // listening to trade logins
                page.pause().stop();
                PbTradeLoginUIController.getInstance().removeListener(page.get());
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
            PbJYDataManager.getInstance().logoutAccount(cid);
        }
    }
}
