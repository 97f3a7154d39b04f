package com.zenbenia.ui.common.setting.trade;

import android.app.Application;
import android.widget.EditText;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TradeLogin;
import com.zenbenia.data.trade.bean.TradeLoginRsp;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the trading password from the settings: two different entries are refused; the same new
 * password twice changes it in the engine, so the next login needs it.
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
            assertEquals(0, EsDataApi.tradeLogin(account, "111111"));
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            ActivityController<EsPasswordActivity> controller = Robolectric.buildActivity(EsPasswordActivity.class).setup();
            EsPasswordActivity activity = controller.get();
            EditText first = activity.findViewById(R.id.es_activity_password_et_new);
            EditText second = activity.findViewById(R.id.es_activity_password_et_repeat);
            first.setText("654321");
            second.setText("654320");
            activity.findViewById(R.id.es_activity_password_tv_confirm).performClick();
            assertEquals(activity.getString(R.string.es_login_password_warning_not_equal), ShadowToast.getTextOfLatestToast());

            second.setText("654321");
            activity.findViewById(R.id.es_activity_password_tv_confirm).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());

            // the engine now takes only the new password
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EventBus.getDefault().register(this);
            TradeLogin again = new TradeLogin();
            again.setCompanyNo("ZB");
            again.setUserNo("10001");
            again.setAddrTypeNo("ZB01");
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
            EsDataApi.forceChangePassword("ZB", "10001", "ZB01", "111111");
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount(account);
            ShadowLooper.idleMainLooper();
        }
    }

    private int mLoginError = -1;

    @Subscribe
    public void onLogin(TradeEvent event) {
        if (event.getAction() == 97) {
            mLoginError = ((TradeLoginRsp) event.getData()).getErrorCode();
        }
    }
}
