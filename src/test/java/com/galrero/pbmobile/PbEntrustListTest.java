/*
 * Logs in a trading account, places a two-lot order at 3001 on rb2701, refreshes the day's order
 * list and reads it back through the entrust data manager, then cancels the order and logs out.
 * Replies arrive on other threads, so each step first snapshots or clears the current data and
 * then polls with waitFor until a fresh value appears.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** J18: an order placed below the market rests, and the order list shows it as a buy to open. */
@RunWith(RobolectricTestRunner.class)
public class PbEntrustListTest {

    /**
     * Polls every 5 ms for at most 10 s and returns without failing on timeout, so a missed reply
     * shows up afterwards as a null or a failed assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    @Test
    public void restingOrderIsListedWithItsNamePriceAndSide() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // an earlier test may have left a login current: wait for this login's own account data
        PbTradeData earlier = jy.getCurrentTradeData();
        jy.Request_Login(1, 2, "880001", "111111");
        // Comparing against the snapshot keeps an account that an earlier test left current from
        // ending the wait.
        waitFor(() -> jy.getCurrentTradeData() != null && jy.getCurrentTradeData() != earlier);
        PbTradeData data = jy.getCurrentTradeData();
        int cid = jy.getCurrentCid();
        try {
            jy.Request_Order(cid, 1, 2, (short) 2000, "rb2701", 0, 3001, 2);
            // Clearing the order list first means the wait below ends only on the reply to this
            // query, not on an older list.
            data.SetDRWT(null);
            jy.Request_DRWT(cid, 1, 2);
            waitFor(() -> data.GetDRWT() != null);

            JSONArray rows = EntrustDataManager.getInstance().updateEntrustData();
            assertNotNull(rows);
            JSONObject row = null;
            for (Object o : rows) {
                JSONObject r = (JSONObject) o;
                // Rows match on the contract under key "63" and on a price starting with 3001, so
                // a formatted "3001.0" still matches; if several rows match, the last one is kept.
                if ("rb2701".equals(r.getAsString("63")) && r.getAsString(EntrustDataManager.Consts.PRICE).startsWith("3001")) {
                    row = r;
                }
            }
            assertNotNull(row);
            assertEquals("买开", row.get(EntrustDataManager.Consts.TRADEDIRECTION).toString());
            assertEquals("2", row.getAsString(EntrustDataManager.Consts.ENTRUSTQUANTITY));
            assertTrue(row.getAsString(EntrustDataManager.Consts.ENTRUSTNAME).length() > 0);

            // the order is cancelled again, so the account is left as it was
            data.SetDRWT(null);
            // The row's value under key "65" is what identifies the order to cancel.
            jy.Request_Cancel(cid, 1, 2, row.getAsString("65"));
            jy.Request_DRWT(cid, 1, 2);
            waitFor(() -> data.GetDRWT() != null);
        } finally {
            // Logging out in finally runs even when an assertion fails, so the session does not
            // carry into later tests.
            jy.logoutAccount(cid);
        }
    }
}
