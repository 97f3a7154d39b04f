/*
 * Drives trade logins, orders, cancels and queries through PbJYDataManager and checks the money,
 * position and order rows that come back. Requests are asynchronous. waitFor polls a condition for
 * up to ten seconds, and replies land in the account's PbTradeData, where rows are read by numeric
 * field ids. Each test that logs in logs out in finally, because the manager's list of logged-in
 * accounts outlives a single test. The failed-login test only checks that this list keeps its
 * size.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A trade login through the kit, an order, and the money and positions that follow. */
@RunWith(RobolectricTestRunner.class)
public class PbKitTradeTest {

    /**
     * Only sleeps and never idles the main looper, so the condition has to be met by work done off
     * the main thread.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Evaluated once more so that a timeout ends in an assertion failure rather than a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject firstRow(JSONObject reply) {
        // Assumes a non-empty data array; an empty or missing one throws instead of failing an
        // assertion.
        return (JSONObject) ((JSONArray) reply.get("data")).get(0);
    }

    @Test
    public void loginOrderMoneyAndPositions() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();

        jy.Request_Login(1, 2, "880001", "111111");
        // Matches the account number, not just a non-null value, so the data read next belongs to
        // this login.
        waitFor(() -> jy.getCurrentTradeData() != null && "880001".equals(jy.getCurrentTradeData().getZjzh()));
        PbTradeData data = jy.getCurrentTradeData();
        assertEquals("880001", data.getZjzh());
        // The cid names this login in every later request and in the logout.
        int cid = jy.getCurrentCid();
        try {
            // buy 3 rb2701 at a limit of 3530: the engine's last price is 3525, so it fills there
            jy.Request_Order(cid, 1, 2, (short) 2000, "rb2701", 0, 3530, 3);
            jy.Request_Money(cid, 1, 2, null, null);
            jy.Request_Position(cid, 1, 2);
            // Waits for both replies, since the three requests above are answered asynchronously.
            waitFor(() -> data.GetMoney() != null && data.GetHoldStock() != null);

            // 1,000,000 - the margin: 3525 * 3 lots * 10 * 10%
            assertEquals("989425.00", firstRow(data.GetMoney()).getAsString("94"));
            JSONObject position = firstRow(data.GetHoldStock());
            assertEquals("rb2701", position.getAsString("63"));
            // Field 135 is the held quantity, 3.00, and field 137 the average price, 3525.00, both
            // with two decimals.
            assertEquals("3.00", position.getAsString("135"));
            assertEquals("3525.00", position.getAsString("137"));
        } finally {
            jy.logoutAccount(cid);
        }
    }

    @Test
    public void unfilledOrderFreezesMoneyUntilCancelled() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        jy.Request_Login(1, 2, "880002", "222222");
        waitFor(() -> jy.getCurrentTradeData() != null && "880002".equals(jy.getCurrentTradeData().getZjzh()));
        PbTradeData data = jy.getCurrentTradeData();
        int cid = jy.getCurrentCid();
        try {
            // a buy limit below the last price (3525) stays working and freezes its margin, 3500 * 10 * 10%
            jy.Request_Order(cid, 1, 2, (short) 2000, "rb2701", 0, 3500, 1);
            // Today's orders give the working order's status, field 156 (0 here), and its id,
            // field 65, which the cancel uses.
            jy.Request_DRWT(cid, 1, 2);
            waitFor(() -> data.GetDRWT() != null);
            JSONObject order = firstRow(data.GetDRWT());
            assertEquals("0", order.getAsString("156"));
            jy.Request_Money(cid, 1, 2, null, null);
            waitFor(() -> data.GetMoney() != null);
            // The account starts at 50000, so freezing 3500 leaves 46500.
            assertEquals("46500.00", firstRow(data.GetMoney()).getAsString("94"));

            // Cleared so the wait below sees the money reply sent after the cancel, not the one
            // already read.
            data.SetMoney(null);
            jy.Request_Cancel(cid, 1, 2, order.getAsString("65"));
            jy.Request_Money(cid, 1, 2, null, null);
            waitFor(() -> data.GetMoney() != null);
            // After the cancel the frozen 3500 is released and the full 50000 shows again.
            assertEquals("50000.00", firstRow(data.GetMoney()).getAsString("94"));
        } finally {
            jy.logoutAccount(cid);
        }
    }

    @Test
    public void wrongPasswordOpensNoAccount() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        int before = jy.getAlreadyLoginUserArray().size();
        int req = jy.Request_Login(1, 2, "880002", "bad");
        assertTrue(req > 0);
        // A fixed 200 ms pause instead of waitFor, because nothing is expected to change on a
        // failed login.
        Thread.sleep(200);
        assertEquals(before, jy.getAlreadyLoginUserArray().size());
        // No login has cid 999, so the lookup returns null.
        assertNull(jy.getUserByCid(999));
        assertNotNull(jy.getLoginList());
    }
}
