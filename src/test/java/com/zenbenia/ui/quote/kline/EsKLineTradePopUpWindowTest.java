package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.app.Dialog;
import android.widget.PopupWindow;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.trade.bean.OrderData;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Quick trade from the K-line chart: the toolbar's trade key opens the panel, and Buy at the default
 * price (the counter price) sends a one-lot buy at the ask.
 */
@RunWith(RobolectricTestRunner.class)
public class EsKLineTradePopUpWindowTest {

    @Test
    public void buysAtTheCounterPriceFromTheChart() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        EsUIApi.initConfiguration(app);
        EsLoginAccountData.LoginAccount account = new EsLoginAccountData.LoginAccount();
        account.setCompanyNo("ZB");
        account.setUserNo("10004");
        account.setAddrTypeNo("ZB01");
        ActivityController<KLineActivity> controller = null;
        try {
            EsDataApi.tradeLogin(account, "555555");
            EsLoginAccountData.getInstance().addNewAccount(account);
            EsLoginAccountData.getInstance().setCurrentAccount(account);
            ShadowLooper.idleMainLooper();

            List<Contract> contracts = new ArrayList<>();
            contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
            EsUIApi.startEsKLineActivity(0, contracts);
            controller = Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            KLineActivity activity = controller.get();
            activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
            ShadowLooper.idleMainLooper();

            activity.findViewById(R.id.es_kline_toolbar_right_third).performClick();
            ShadowLooper.idleMainLooper();
            PopupWindow window = shadowOf(app).getLatestPopupWindow();
            assertTrue(window instanceof EsKLineTradePopUpWindow && window.isShowing());
            window.getContentView().findViewById(R.id.es_kline_buy_button).performClick();
            ShadowLooper.idleMainLooper();
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm != null && confirm.isShowing()) {
                confirm.findViewById(R.id.ed_base_custom_dialog_setting).performClick();
                ShadowLooper.idleMainLooper();
            }

            List<OrderData> orders = EsDataApi.getOrderData("ZB", "10004", "ZB01", '\0', '\0', "", -1, true);
            assertEquals(1, orders.size());
            OrderData order = orders.get(0);
            assertEquals("SHFE|F|CU|2501", order.getContractNo());
            assertEquals('B', order.getDirect());
            assertEquals(new QuoteBetData(EsDataApi.getContract("SHFE|F|CU|2501")).getSellPrice(), order.getOrderPrice(), 1e-6);
        } finally {
            // the login is shared by later tests (no other test trades on this account)
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            EsLoginAccountData.getInstance().removeAccount(account);
            EsDataApi.tradeLogout("ZB01", "ZB", "10004");
            ShadowLooper.idleMainLooper();
        }
    }
}
