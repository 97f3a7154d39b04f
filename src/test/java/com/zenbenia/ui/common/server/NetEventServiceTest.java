package com.zenbenia.ui.common.server;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.EsTradeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection service that the start-up asks for: an account's complete trade data lifts the trade tab's
 * loading cover, and the server's logout of an account (after its password changed) logs it out in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NetEventServiceTest {
    private final EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
    private ServiceController<NetEventService> service;

    @Before
    public void logIn() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        service = Robolectric.buildService(NetEventService.class, shadowOf(app).getNextStartedService()).create();
        account.setCompanyNo("ZB");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        EsDataApi.tradeLogin(account, "111111");
        EsLoginAccountData.getInstance().addNewAccount(account);
        EsLoginAccountData.getInstance().setCurrentAccount(account);
        settle();
    }

    /** The service hears the engine on a background thread and acts on the main one. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void theTradeTabShowsTheAccountOnceItsTradeDataAreComplete() {
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
        EsTradeFragment trade = new EsTradeFragment();
        activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, trade).commitNow();
        assertEquals(View.GONE, trade.getView().findViewById(R.id.es_trade_loading_login_init).getVisibility());
        // closed as the system closes it, the tab leaves the engine's events of later tests
        activity.pause().stop().destroy();
    }

    @Test
    public void aPasswordChangeEndsTheSessionAndLogsTheAccountOut() throws InterruptedException {
        try {
            EsDataApi.forceChangePassword("ZB", "10001", "ZB01", "654321");
            settle();
            assertNull(EsLoginAccountData.getInstance().getLoginData("10001", "ZB", "ZB01"));
            // the app ended the engine's session with it
            assertEquals(-1, EsDataApi.tradeLogout("ZB01", "ZB", "10001"));
        } finally {
            // the password is shared by later tests: a new session puts it back
            EsDataApi.tradeLogin(account, "654321");
            EsDataApi.forceChangePassword("ZB", "10001", "ZB01", "111111");
            settle();
        }
    }

    @After
    public void logOut() throws InterruptedException {
        // the login and the connection service are shared by later tests: leave them as found
        service.destroy();
        EsDataApi.tradeLogout("ZB01", "ZB", "10001");
        EsLoginAccountData.getInstance().removeAccount(account);
        settle();
    }
}
