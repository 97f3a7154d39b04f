/*
 * Checks that, once the kit starts quotes, the name table and quote records come from the quote
 * engine. It also checks that a pushed tick reaches both the listener and the stored record. The
 * listener uses two latches: its first call opens reply, and any later call also opens push. This
 * lets the test wait first for the subscription answer and then for the tick's push. The listener
 * is removed in finally so it does not outlive this test. A contract the engine does not know
 * leaves the record unfilled, showing the default empty price.
 */
package com.galrero.pbkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Names and quotes reach the kit from the quote engine's data and its pushed ticks. */
@RunWith(RobolectricTestRunner.class)
public class PbKitQuoteTest {

    @Test
    public void namesAndQuotesComeFromTheEngineAndPushedTicks() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();

        // Market 2000 holds two contracts in the engine's name table.
        ArrayList<PbNameTableItem> shfe = PbHQDataManager.getInstance().getNameTableArray((short) 2000);
        assertEquals(2, shfe.size());
        assertEquals("沪铜2701", PbHQDataManager.getInstance().getNameTableItem((short) 2000, "cu2701").ContractName);

        CopyOnWriteArrayList<String> pushed = new CopyOnWriteArrayList<>();
        CountDownLatch reply = new CountDownLatch(1);
        CountDownLatch push = new CountDownLatch(1);
        PbHQListener listener = new PbHQListener() {
            @Override
            public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int moduleId, int reservId, int size, JSONObject data) {
                for (PbCodeInfo c : codes) {
                    pushed.add(c.MarketID + "|" + c.ContractID);
                }
                // Checked before reply is counted down, so the first call only opens reply and
                // every later call also opens push.
                if (reply.getCount() == 0) {
                    push.countDown();
                }
                reply.countDown();
            }
        };
        PbHQController.getInstance().addHQListener(listener);
        try {
            // Subscribes to cu2701 in market 2000. Codes are listed under key 1, with the market
            // at key 2 and the contract at key 3. A positive return is taken as the request id.
            int req = PbHQController.getInstance().HQSubscribe(1, 2, 0, "{\"1\":[{\"2\":\"2000\",\"3\":\"cu2701\"}]}");
            assertTrue(req > 0);
            assertTrue(reply.await(10, TimeUnit.SECONDS));

            PbStockRecord record = new PbStockRecord();
            // Fills the record from stored quote data and returns true for a known contract.
            assertTrue(PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0));
            // Field 5 is the last price, 72150, and field 6 is the volume, 200.
            assertEquals("72150", PbViewTools.getStringByFieldID(record, 5));
            assertEquals("200", PbViewTools.getStringByFieldID(record, 6));
            // change against the previous settlement 72050
            assertEquals("+100", PbViewTools.getStringByFieldID(record, 32));

            // A tick at 72400 with 30 more lots: fields 5 and 3 both become 72400, and the volume
            // goes from 200 to 230.
            PbHQService.pushTick((short) 2000, "cu2701", 72400, 30);
            assertTrue(push.await(10, TimeUnit.SECONDS));
            assertTrue(pushed.contains("2000|cu2701"));
            PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0);
            assertEquals("72400", PbViewTools.getStringByFieldID(record, 5));
            assertEquals("72400", PbViewTools.getStringByFieldID(record, 3));
            assertEquals("230", PbViewTools.getStringByFieldID(record, 6));
        } finally {
            PbHQController.getInstance().removeHQListener(listener);
        }
    }

    @Test
    public void unknownContractsAreNotFilled() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbStockRecord record = new PbStockRecord();
        assertFalse(PbHQDataManager.getInstance().getHQData(record, (short) 2000, "zz9999", 0));
        // A record that was never filled formats field 5 as VIEW_DEFAULT_EMPTY_PRICE.
        assertEquals(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE, PbViewTools.getStringByFieldID(record, 5));
    }
}
