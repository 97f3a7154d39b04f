package com.zenbenia.ui.trade.point;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.trade.TradeInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/**
 * Ladder: a tap in the buy column above the ask buys one lot, filled at the quote, and the long
 * quantity grows by one; a tap in the sell column under the bid closes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class EsTradeClickOrderActivityTest {

    @Test
    public void buysAndClosesFromTheLadder() throws Exception {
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
            EsDataApi.tradeLogin(account, "111111");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();
            EsSPHelperProxy.setIsShowClickPrompt(app, false);
            String contractNo = "CFFEX|F|IF|2501";
            TradeInstance.getInstance().setCurrentContract(EsDataApi.getQuoteContract(contractNo));
            double last = new QuoteBetData(EsDataApi.getQuoteContract(contractNo)).getLastPrice();

            ActivityController<EsTradeClickOrderActivity> controller =
                    Robolectric.buildActivity(EsTradeClickOrderActivity.class).setup();
            EsTradeClickOrderActivity ladder = controller.get();
            ShadowLooper.idleMainLooper();
            TextView longQty = ladder.findViewById(R.id.tv_es_trade_click_order_long_qty);
            int before = Integer.parseInt(longQty.getText().toString());
            ((EditText) ladder.findViewById(R.id.et_trade_click_order_lots)).setText("1");

            Method tap = EsTradeClickOrderActivity.class.getDeclaredMethod("onListItemClick", double.class, int.class);
            tap.setAccessible(true);
            tap.invoke(ladder, last + 2.0, 1);
            ShadowLooper.idleMainLooper();
            assertEquals(String.valueOf(before + 1), longQty.getText().toString());

            tap.invoke(ladder, last - 2.0, 3);
            ShadowLooper.idleMainLooper();
            assertEquals(String.valueOf(before), longQty.getText().toString());

            controller.destroy();
        } finally {
            // the login is shared by later tests: leave it as found, also when the test fails
            EsSPHelperProxy.setIsShowClickPrompt(app, true);
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10001");
            ShadowLooper.idleMainLooper();
        }
    }
}
