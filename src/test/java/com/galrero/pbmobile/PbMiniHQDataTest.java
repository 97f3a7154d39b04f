/*
 * Starts the quote service, then reads through the mini HQ bridge the name table of market 2000 as
 * a JSON array of code and name items, and one contract's detail as a JSON object.
 */
package com.galrero.pbmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: a host page reads the name table and a contract's quote through the mini HQ bridge. */
@RunWith(RobolectricTestRunner.class)
public class PbMiniHQDataTest {

    @Test
    public void hostReadsNameTableAndContractDetail() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbHQandTrade bridge = new PbHQandTrade();

        JSONArray names = (JSONArray) JSONValue.parse(bridge.getNameTable(2000));
        boolean hasCopper = false;
        for (Object o : names) {
            JSONObject item = (JSONObject) o;
            // The flag is ORed across every item, so one matching code and name pair anywhere in
            // the table is enough.
            hasCopper |= "cu2701".equals(item.getAsString("code")) && "沪铜2701".equals(item.getAsString("name"));
        }
        assertTrue(hasCopper);

        JSONObject detail = (JSONObject) JSONValue.parse(bridge.getHQDetail("2000", "cu2701"));
        assertEquals("沪铜2701", detail.getAsString("name"));
        // A blank market id yields an empty string instead of JSON.
        assertEquals("", bridge.getHQDetail("", "cu2701"));
    }
}
