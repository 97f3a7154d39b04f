package com.zenbenia.ui.login;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.server.NetEventService;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail of a logged-in account, opened from the settings tab: its currency is chosen from the engine's money records, and logging
 * out ends the account's session and removes it from the logged-in accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class EsAccountDetailActivityTest {

    @Test
    public void choosesTheCurrencyAndLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        // the connection service the start-up asks for; its sounds are short
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceController<NetEventService> service = Robolectric.buildService(NetEventService.class,
                shadowOf(app).getNextStartedService()).create();
        ActivityController<MainActivity> main = null;
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setCompanyName("正本期货");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        account.setAddrTypeName("主站");
        try {
            EsDataApi.tradeLogin(account, "111111");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            // the settings tab shows the account; its detail opens from there
            main = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivityTest.openTab(main.get(), 7);
            main.get().findViewById(R.id.es_textView_loginDetail).performClick();
            EsAccountDetailActivity detail = Robolectric.buildActivity(EsAccountDetailActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().visible().get();
            // the currency row and the rows into the trade tab each show their title, and can be tapped
            for (int row : new int[]{R.id.activity_account_detail_ll_choose_currency, R.id.activity_account_detail_rl_buy_into,
                    R.id.activity_account_detail_rl_sell_out, R.id.activity_account_detail_rl_delegate,
                    R.id.activity_account_detail_rl_hold_position}) {
                ViewGroup layout = detail.findViewById(row);
                assertTrue(layout.getWidth() > 0 && layout.getHeight() > 0);
                assertTrue(((TextView) layout.getChildAt(0)).getText().length() > 0);
            }

            // the currency chooser lists the account's money records and answers the chosen one
            detail.findViewById(R.id.activity_account_detail_ll_choose_currency).performClick();
            Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;
            EsChooseCurrentNoActivity chooser = Robolectric.buildActivity(EsChooseCurrentNoActivity.class, choose).setup().get();
            ListView list = chooser.findViewById(R.id.listView_choose_current);
            assertEquals(1, list.getAdapter().getCount());
            TextView currency = list.getAdapter().getView(0, null, list).findViewById(R.id.item_tv_choose_currentno);
            assertEquals("CNY", currency.getText().toString());
            chooser.back();
            assertEquals(101, shadowOf(chooser).getResultCode());
            assertTrue(shadowOf(chooser).getResultIntent().getStringExtra("currencyNo").endsWith("_CNY"));

            ShadowLooper.idleMainLooper();
            detail.findViewById(R.id.tv_account_detail_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ed_base_custom_dialog_setting).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(detail.isFinishing());
            assertNull(EsLoginAccountData.getInstance().getLoginData("10001", "ZB", "ZB01"));
        } finally {
            // the login and the connection service are shared by later tests: leave them as found, also when the test fails
            service.destroy();
            if (main != null) {
                main.destroy();
            }
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount(account);
            ShadowLooper.idleMainLooper();
        }
    }
}
