/*
 * Two Robolectric tests drive the password-change screen against the test data engine, after
 * setting up the app, data API and UI configuration and logging in account 10001 with password
 * 111111 as the current account. The first checks the mismatch toast, then listens for login
 * responses to confirm that only the new password logs in. The second runs the change from the
 * settings tab and waits until the logged-out account leaves the Trade tab to the quotes. Each
 * finally block forces the password back and logs out.
 */
package com.zenbenia.ui.common.setting.trade;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.trade.EsTradeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing the trading password from the settings: two different entries are refused; the same new
 * password twice changes it in the engine, so the next login needs it. The server then ends the account's
 * session, and the Trade tab, left with no account, hands over to the quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class EsPasswordActivityTest {

    @Test
    public void changesThePasswordOfTheCurrentAccount() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        try {
            // The login call must return 0 here. The account is then registered and made current,
            // since that current account is the one the password screen changes.
            assertEquals(0, EsDataApi.tradeLogin(account, "111111"));
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            // Runs work posted to the main looper so the login's effects are in place before the
            // screen is built.
            ShadowLooper.idleMainLooper();

            ActivityController<EsPasswordActivity> controller = Robolectric.buildActivity(EsPasswordActivity.class).setup();
            EsPasswordActivity activity = controller.get();
            EditText first = activity.findViewById(R.id.es_activity_password_et_new);
            EditText second = activity.findViewById(R.id.es_activity_password_et_repeat);
            first.setText("654321");
            second.setText("654320");
            activity.findViewById(R.id.es_activity_password_tv_confirm).performClick();
            assertEquals(activity.getString(R.string.es_login_password_warning_not_equal), ShadowToast.getTextOfLatestToast());

            // Once the repeat matches, the confirm goes through, and the looper run lets the
            // change finish the activity.
            second.setText("654321");
            activity.findViewById(R.id.es_activity_password_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());

            // the engine now takes only the new password
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            // Registering before the logins lets onLogin record the error code of each login
            // response.
            EventBus.getDefault().register(this);
            TradeLogin again = new TradeLogin();
            again.setCompanyNo("ZB");
            again.setUserNo("10001");
            again.setAddrTypeNo("ZB01");
            // The old password 111111 must now give a nonzero code and 654321 must give 0. A
            // looper run follows each login so its response event reaches onLogin before the
            // check.
            EsDataApi.tradeLogin(again, "111111");
            ShadowLooper.idleMainLooper();
            assertNotEquals(0, mLoginError);
            EsDataApi.tradeLogin(again, "654321");
            ShadowLooper.idleMainLooper();
            assertEquals(0, mLoginError);
            controller.destroy();
        } finally {
            // the login and the password are shared by later tests: leave them as found, also when the test fails
            EventBus.getDefault().unregister(this);
            // Forces 111111 whatever the password now is, then logs out and drops the account from
            // the logged-in list.
            EsDataApi.forceChangePassword("ZB", "10001", "ZB01", "111111");
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount(account);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theTradeTabOfTheAccountLoggedOutByItsNewPasswordLeavesForTheQuotes() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        // the connection service that the start-up asks for, which hears the server end the account's session
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The service is built from the intent the start-up queued, and it is only created, not
        // started.
        ServiceController<NetEventService> service = Robolectric.buildService(NetEventService.class,
                shadowOf(app).getNextStartedService()).create();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Stays null until the password screen is opened, so the finally block destroys it only if
        // that point was reached.
        ActivityController<EsPasswordActivity> page = null;
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        try {
            EsDataApi.tradeLogin(account, "111111");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            // A short pause, then a looper run, so that login work arriving during the pause is
            // handled before the tabs open.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            MainActivityTest.openTab(main, 4);
            // Keeps the Trade fragment's view so this same view can be checked as hidden after the
            // logout.
            View trade = main.getSupportFragmentManager().findFragmentByTag(EsTradeFragment.class.getName()).getView();
            assertTrue(trade.isShown());
            // Settings' password row: the new password ends the session, and the app logs the account out
            MainActivityTest.openTab(main, 7);
            main.findViewById(R.id.es_fragment_login_rl_about_trade).performClick();
            // The password screen is built from the intent that the settings row started, since
            // Robolectric does not launch started activities itself.
            page = Robolectric.buildActivity(EsPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            ((TextView) page.get().findViewById(R.id.es_activity_password_et_new)).setText("654321");
            ((TextView) page.get().findViewById(R.id.es_activity_password_et_repeat)).setText("654321");
            page.get().findViewById(R.id.es_activity_password_tv_confirm).performClick();
            // Polls until the current account is cleared, for at most 100 rounds of 20 ms, about 2
            // seconds. Each round runs the main looper so the posted logout work is carried out.
            for (int i = 0; i < 100 && EsLoginAccountData.getInstance().getCurrentAccount() != null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // with no account the Trade tab hands over to the quotes (there are no favorites)
            MainActivityTest.openTab(main, 4);
            assertFalse(trade.isShown());
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName()).getView().isShown());
        } finally {
            // the login and the password are shared by later tests: leave them as found, also when the test fails
            EsLoginAccountData.getInstance().removeAccount(account);
            // The server ended the session while the password was 654321, so the account logs in
            // again with that password before it is forced back to 111111 and logged out. The 100
            // ms pause and the looper run let these steps settle.
            EsDataApi.tradeLogin(account, "654321");
            EsDataApi.forceChangePassword("ZB", "10001", "ZB01", "111111");
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (page != null) {
                page.destroy();
            }
            controller.destroy();
            service.destroy();
        }
    }

    /**
     * Error code from the latest login response. It stays -1 until the first such event arrives.
     */
    private int mLoginError = -1;

    @Subscribe
    public void onLogin(TradeEvent event) {
        // Only events with action 97 are read, and their data is cast to a login response. Other
        // trade events are ignored.
        if (event.getAction() == 97) {
            mLoginError = ((TradeLoginRsp) event.getData()).getErrorCode();
        }
    }
}
