package com.zenbenia.ui.trade;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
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

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The funds of the current account: the engine's money record, one row per figure.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeMoneyDetailActivityTest {

    @Test
    public void showsTheMoneyOfTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10003");
        account.setAddrTypeNo("ZB01");
        try {
            EsDataApi.tradeLogin(account, "444444");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            ActivityController<EsTradeMoneyDetailActivity> controller =
                    Robolectric.buildActivity(EsTradeMoneyDetailActivity.class).setup();
            RecyclerView list = controller.get().findViewById(R.id.listView_trade_money_detail);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 5000);
            Map<String, String> rows = new HashMap<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.put(((TextView) row.findViewById(R.id.textView_trade_money_title)).getText().toString(),
                        ((TextView) row.findViewById(R.id.textView_trade_money_value)).getText().toString());
            }
            String[] titles = {controller.get().getString(R.string.es_trade_activity_money_detail_account_value),
                    controller.get().getString(R.string.es_trade_activity_money_detail_cash_withdrawable),
                    controller.get().getString(R.string.es_trade_activity_money_detail_currency)};
            assertEquals("300000.00", rows.get(titles[0]));
            assertEquals("300000.00", rows.get(titles[1]));
            assertEquals("CNY_CNY", rows.get(titles[2]));
            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10003");
            ShadowLooper.idleMainLooper();
        }
    }
}
