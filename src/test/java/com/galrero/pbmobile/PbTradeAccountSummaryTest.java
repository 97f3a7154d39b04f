/*
 * Logs a trade account in through the data manager, requests its funds, then reads the summary
 * grid adapter's first and fourth cells. Both must be formatted money amounts, and the first must
 * be no smaller than the second. Both waits share one 10-second deadline, and the account is
 * logged out in the finally block whatever the asserts do.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.StockInfoTitleGridAdapter;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: after a trade login the account summary shows the account's equity and free funds. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeAccountSummaryTest {

    /**
     * Builds a row with no recycled view and no parent, then reads its tv_value text; the adapter
     * is never attached to a list.
     */
    private static String value(StockInfoTitleGridAdapter adapter, int position) {
        View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.tv_value)).getText().toString();
    }

    @Test
    public void summaryShowsEquityAndFreeFundsOfTheLoggedInAccount() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbJYDataManager jy = PbJYDataManager.getInstance();
        // an earlier test may have left a login current: wait for this login's own account data
        PbTradeData earlier = jy.getCurrentTradeData();
        jy.Request_Login(1, 2, "880001", "111111");
        long end = System.currentTimeMillis() + 10000;
        // Ends once the current trade data is a new object or the deadline passes; on timeout,
        // data may still be null or the earlier login's.
        while ((jy.getCurrentTradeData() == null || jy.getCurrentTradeData() == earlier) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        PbTradeData data = jy.getCurrentTradeData();
        int cid = jy.getCurrentCid();
        try {
            jy.Request_Money(cid, 1, 2, null, null);
            // Reuses the same end time, so this wait gets only what the login left of the 10 s.
            while (data.GetMoney() == null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            StockInfoTitleGridAdapter adapter = new StockInfoTitleGridAdapter(activity);
            assertEquals(4, adapter.getCount());
            String equity = value(adapter, 0);
            String free = value(adapter, 3);
            assertTrue(equity, equity.matches("[\\d,]+\\.\\d\\d"));
            assertTrue(free, free.matches("[\\d,]+\\.\\d\\d"));
            // Commas are stripped before parsing, so "12,345.67" compares as 12345.67 against the
            // free funds.
            assertTrue(Double.parseDouble(equity.replace(",", "")) >= Double.parseDouble(free.replace(",", "")));
        } finally {
            jy.logoutAccount(cid);
        }
    }
}
