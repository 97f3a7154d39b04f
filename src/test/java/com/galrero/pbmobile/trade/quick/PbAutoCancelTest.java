/*
 * Logs in account 880002 through PbJYDataManager and places a buy limit on rb2701 below the last
 * price, so the order stays working with status "0". The new order's number is read from the day's
 * order list. The order is then handed to PbAutoCancelTransactionManager as a quick order under
 * login type "8", with the quick-order auto-cancel time set to 1 s, and the day's orders are
 * polled until the order shows status "3". The saved preference value and the login are put back
 * in finally.
 */
package com.galrero.pbmobile.trade.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/** J14: a quick order still working when its auto-cancel time is up is cancelled at the trade engine. */
@RunWith(RobolectricTestRunner.class)
public class PbAutoCancelTest {

    /**
     * Scans the "data" array of the day-order reply for the entry whose field "65" equals wtbh and
     * returns that entry's field "156". With no reply yet or no match it returns null, which
     * awaitStatus treats as not there yet.
     */
    private static String statusOf(PbTradeData data, String wtbh) {
        JSONObject drwt = data.GetDRWT();
        for (Object o : drwt == null ? new JSONArray() : (JSONArray) drwt.get("data")) {
            if (wtbh.equals(((JSONObject) o).getAsString("65"))) {
                return ((JSONObject) o).getAsString("156");
            }
        }
        return null;
    }

    /** Asks the engine for the day's orders until the order shows the status (10 s at most). */
    private static void awaitStatus(Supplier<String> status, String expected) throws InterruptedException {
        // Sends a fresh day-order request on each of up to 200 rounds, 50 ms apart. The assert
        // after the loop then reports the last status seen.
        for (int i = 0; i < 200 && !expected.equals(status.get()); i++) {
            PbJYDataManager.getInstance().Request_DRWT(-1, 1, 2);
            Thread.sleep(50);
        }
        assertEquals(expected, status.get());
    }

    @Test
    public void workingQuickOrderIsCancelledWhenItsTimeIsUp() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        // The current value is kept so finally can restore it; 10 is returned only when nothing is
        // saved.
        int delay = prefs.getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10);
        jy.Request_Login(1, 2, "880002", "222222");
        // The login reply arrives on another thread, so this waits up to 10 s until the current
        // trade data belongs to 880002.
        for (int i = 0; i < 200 && (jy.getCurrentTradeData() == null || !"880002".equals(jy.getCurrentTradeData().getZjzh())); i++) {
            Thread.sleep(50);
        }
        PbTradeData data = jy.getCurrentTradeData();
        int cid = jy.getCurrentCid();
        try {
            assertEquals(cid, (int) jy.getCidArrayFromLoginType("8").get(0));
            // a buy limit below the last price (3525) stays working
            data.SetDRWT(null);
            jy.Request_Order(cid, 1, 2, (short) 2000, "rb2701", 0, 3500, 1);
            jy.Request_DRWT(cid, 1, 2);
            for (int i = 0; i < 200 && data.GetDRWT() == null; i++) {
                Thread.sleep(50);
            }
            JSONArray orders = (JSONArray) data.GetDRWT().get("data");
            // The last entry of the list is taken to be the order just placed.
            String wtbh = ((JSONObject) orders.get(orders.size() - 1)).getAsString("65");
            assertEquals("0", statusOf(data, wtbh));

            // the quick-order way (KJFS) with its own auto-cancel time: 1 s
            prefs.saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 1);
            PbEntrustNum entrust = new PbEntrustNum();
            entrust.wtbh = wtbh;
            entrust.loginType = "8";
            entrust.isKJFS = true;
            // Owner 1 and receiver 2 are the same pair the requests in this test use.
            PbAutoCancelTransactionManager.getInstance().setOwnerAndReceiver(1, 2).emmitToCancelQueue(entrust);
            awaitStatus(() -> statusOf(data, wtbh), "3");
        } finally {
            prefs.saveInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", delay);
            jy.logoutAccount(cid);
        }
    }
}
