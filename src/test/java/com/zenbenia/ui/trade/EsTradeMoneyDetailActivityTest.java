/*
 * Tests the funds page of a logged-in simulated trade account by reading its list rows as
 * title-to-value pairs. The first test reaches the page from the main screen's trade tab, checks
 * where each visible row's title and value sit, and compares three figures. The second test pauses
 * the page, places a buy and polls the engine until the withdrawable figure changes, then resumes
 * the page and expects the row to show the new figure. Both tests get their login from logIn, and
 * their finally blocks remove the account and log out so later tests find the login as it was.
 */
package com.zenbenia.ui.trade;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.data.trade.bean.MoneyData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The funds of the current account, opened from the trade tab's money bar: the engine's money record,
 * one row per figure, its title beside its value.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeMoneyDetailActivityTest {

    @Test
    public void showsTheMoneyOfTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        EsLoginAccountData.LoginAccount account = logIn();
        // Stays null if setup throws, so the finally block destroys the main screen only when it
        // was built.
        ActivityController<MainActivity> main = null;
        try {
            // the trade tab's money bar opens the funds
            main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivityTest.openTab(main.get(), 4);
            main.get().findViewById(R.id.linear_layout_trade_money_info).performClick();
            // Under Robolectric, startActivity only records the intent, so the test takes the next
            // started intent from the application's shadow and builds the activity from it.
            ActivityController<EsTradeMoneyDetailActivity> controller = Robolectric.buildActivity(
                    EsTradeMoneyDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
            RecyclerView list = controller.get().findViewById(R.id.listView_trade_money_detail);
            Map<String, String> rows = new HashMap<>();
            // Only rows attached to the list are read, so each asserted title must be among the
            // rows laid out on the first screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = row.findViewById(R.id.textView_trade_money_title);
                TextView value = row.findViewById(R.id.textView_trade_money_value);
                // A hidden title skips the layout check, but its text still goes into the map; a
                // repeated title overwrites the earlier entry.
                if (title.getVisibility() == View.VISIBLE) {
                    // the title beside its value, the whole value inside its row
                    assertTrue(title.getWidth() > 0 && value.getWidth() > 0 && title.getRight() <= value.getLeft());
                    // Row children report top and bottom in the row's own coordinates, so a value
                    // inside 0 to the row height is not clipped.
                    assertTrue(value.getTop() >= 0 && value.getBottom() <= row.getHeight());
                }
                rows.put(title.getText().toString(), value.getText().toString());
            }
            String[] titles = {controller.get().getString(R.string.es_trade_activity_money_detail_account_value),
                    controller.get().getString(R.string.es_trade_activity_money_detail_cash_withdrawable),
                    controller.get().getString(R.string.es_trade_activity_money_detail_currency)};
            // The account's figures before any order, shown with two decimals.
            assertEquals("300000.00", rows.get(titles[0]));
            assertEquals("300000.00", rows.get(titles[1]));
            assertEquals("CNY_CNY", rows.get(titles[2]));
            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10003");
            // Runs what the logout posted to the main looper while the main screen still exists.
            ShadowLooper.idleMainLooper();
            // the trade tab's answers to the logout arrive before it goes
            if (main != null) {
                main.destroy();
            }
        }
    }

    /** A buy placed while the funds are paused holds its margin out of the money: back on the page, the figure shows it. */
    @Test
    public void moneyThatChangedWhilePausedShowsOnResume() throws InterruptedException {
        EsLoginAccountData.LoginAccount account = logIn();
        String cu = "SHFE|F|CU|2501";
        ActivityController<EsTradeMoneyDetailActivity> controller = null;
        try {
            // Built without an intent, straight onto the page rather than through the main screen.
            controller = Robolectric.buildActivity(EsTradeMoneyDetailActivity.class).setup().visible();
            String title = controller.get().getString(R.string.es_trade_activity_money_detail_cash_withdrawable);
            assertEquals("300000.00", value(controller, title));

            // Pausing first means the money change arrives while the page is in the background, so
            // only the resume can bring it to the row.
            controller.pause();
            InsertOrder buy = new InsertOrder();
            buy.setCompanyNo("ZB");
            buy.setUserNo("10003");
            buy.setAddressNo("ZB01");
            buy.setContractNo(cu);
            buy.setDirect('B');
            buy.setOrderType('2');
            buy.setOrderPrice(new QuoteBetData(EsDataApi.getQuoteContract(cu)).getLimitDownPriceString());
            buy.setOrderQty(BigInteger.ONE);
            EsDataApi.openTradeOrder(buy);
            String withdrawable = "300000.00";
            // The engine updates money off the main thread, so the loop polls at most 100 times,
            // 10 ms apart, and stops once the figure leaves its starting value.
            for (int i = 0; i < 100 && withdrawable.equals("300000.00"); i++) {
                Thread.sleep(10);
                MoneyData money = EsDataApi.getMoneyData("ZB", "10003", "ZB01").get(0);
                // Formatted to two decimals so the figure can be compared with the row's text.
                withdrawable = String.format(Locale.getDefault(), "%.2f", money.getDataEx()[35].getValue());
            }
            // Fails if the engine did not change the figure within the polling window.
            assertNotEquals("300000.00", withdrawable);
            controller.resume();
            // Runs the work the resume posted before the row is read.
            ShadowLooper.idleMainLooper();
            assertEquals(withdrawable, value(controller, title));
        } finally {
            // Shared cleanup from the trade fragment tests for this account and contract, done
            // before the logout.
            EsTradeFragmentTest.closeAll("ZB", "10003", "ZB01", cu);
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10003");
            ShadowLooper.idleMainLooper();
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** The app started, and account ZB 10003 logged in as the current one. */
    private static EsLoginAccountData.LoginAccount logIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The steps keep this order: context, then the data API set up and started, then the UI
        // configuration, all before the login.
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10003");
        account.setAddrTypeNo("ZB01");
        EsDataApi.tradeLogin(account, "444444");
        EsLoginAccountData.getInstance().addNewAccount(account);
        EsLoginAccountData.getInstance().setCurrentAccount(account);
        // Drains what the login and the account change posted, so the caller starts from a
        // logged-in current account.
        ShadowLooper.idleMainLooper();
        return account;
    }

    /** The value in the row of that title. */
    private static String value(ActivityController<EsTradeMoneyDetailActivity> controller, String title) {
        RecyclerView list = controller.get().findViewById(R.id.listView_trade_money_detail);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares with the view's CharSequence directly, with no conversion to
            // String.
            if (title.contentEquals(((TextView) row.findViewById(R.id.textView_trade_money_title)).getText())) {
                return ((TextView) row.findViewById(R.id.textView_trade_money_value)).getText().toString();
            }
        }
        // Reached when no attached row carries the title, for example when it is scrolled out of
        // view.
        throw new AssertionError(title + " is not listed");
    }
}
