package com.galrero.pbmobile.stockdetail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.loopback.PbLoopbackServer;
import com.galrero.pbkit.cloud.PbCloudCertifyManager;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A line-trade order of a bound trade account is kept by the cloud-trade service, listed for its contract and cancelled there. */
@RunWith(RobolectricTestRunner.class)
public class PbCloudConditionOrderTest {

    @Test
    public void lineTradeOrderIsKeptListedAndCancelled() throws Exception {
        PbMobileApplication.initApp(RuntimeEnvironment.getApplication());
        PbLoopbackServer.startFor(RuntimeEnvironment.getApplication());
        PbGlobalData gd = PbGlobalData.getInstance();
        int cid = -1;
        try {
            // signed in to the cloud, logged in to trade, the account bound to the service
            gd.setLoginInfo("13800000000", 1, "pw1", false, false);
            PbCloudCertifyManager.getInstance().startLoginCloudCertify(null);
            PbBankTransferTest.waitUntil(() -> !gd.isGuestLogin());
            cid = PbBankTransferTest.login("880001", "111111");
            PbBindAccountManager.getInstance().startBindingAccount();

            PbStockRecord copper = new PbStockRecord();
            assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
            PbLineTradeModel order = PbLineTradeUtil.createEmptyLineTradeModel(copper.getCodeInfo(), copper);
            order.value = "71500";
            order.operator = "<=";
            AtomicReference<String> sent = new AtomicReference<>();
            PbLineTradeUtil.commitLineTradeRequest(true, order, (ok, message) -> sent.set(ok + message));
            PbBankTransferTest.waitUntil(() -> sent.get() != null);
            assertEquals("true", sent.get());

            AtomicReference<PbLineTradeModel> kept = new AtomicReference<>();
            PbLineTradeUtil.getUntriggerLineTrades(copper.getCodeInfo(), (ok, model) -> kept.set(model));
            PbBankTransferTest.waitUntil(() -> kept.get() != null);
            assertEquals("71500", kept.get().value);
            assertEquals("<=", kept.get().operator);

            sent.set(null);
            PbLineTradeUtil.deleteLineTrade(kept.get().id, (ok, message) -> sent.set(ok + message));
            PbBankTransferTest.waitUntil(() -> sent.get() != null);
            assertEquals("true", sent.get());
            boolean[] listed = new boolean[1];
            PbLineTradeUtil.getUntriggerLineTrades(copper.getCodeInfo(), (ok, model) -> {
                listed[0] = ok;
                kept.set(model);
            });
            PbBankTransferTest.waitUntil(() -> listed[0]);
            assertNull(kept.get());
        } finally {
            PbJYDataManager.getInstance().logoutAccount(cid);
            PbBindAccountManager.getInstance().clearBindUserInfo();
            gd.clearCloudCertifyTokenInfo();
        }
    }
}
