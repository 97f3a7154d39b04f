package com.zenbenia.ui.common.setting;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab: without an account it offers the login; once an account trades it shows it, its
 * detail opens with that account, and the trading rows open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class EsSettingFragmentTest {

    @Test
    public void showsTheLoginStateAndOpensThePages() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        ShadowLooper.idleMainLooper();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        EsSettingFragment fragment = new EsSettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.es_fragment_login_tv_login).getVisibility());
        root.findViewById(R.id.es_fragment_login_tv_login).performClick();
        assertEquals("com.zenbenia.ui.login.EsLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // an account of the data file logs in and becomes the current one
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setCompanyName("正本期货");
        account.setUserNo("10001");
        account.setAddrTypeNo("ZB01");
        try {
            assertEquals(0, EsDataApi.tradeLogin(account, "111111"));
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            EventBus.getDefault().post(new EsEventMessage(3, 8));
            ShadowLooper.idleMainLooper();

            assertEquals(View.GONE, root.findViewById(R.id.es_fragment_login_tv_login).getVisibility());
            assertEquals("正本期货（10001）",
                    ((TextView) root.findViewById(R.id.es_textView_loginDetail)).getText().toString());
            root.findViewById(R.id.es_textView_loginDetail).performClick();
            Intent detail = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.login.EsAccountDetailActivity", detail.getComponent().getClassName());
            assertEquals("10001", detail.getStringExtra("userNo"));
            ShadowLooper.idleMainLooper();
            root.findViewById(R.id.es_fragment_login_rl_condition_order).performClick();
            assertEquals("com.zenbenia.ui.common.setting.condition.EsConditionalOrderActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            EsLoginAccountData.getInstance().removeAccount(account);
            ShadowLooper.idleMainLooper();
        }
    }
}
