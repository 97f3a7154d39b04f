/*
 * Builds the "my quotes" market list from the kit's application context and checks its order,
 * types and first name. Each market is flattened to "id:hqType " so that one string comparison
 * checks all entries in order.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** J5: "my quotes" lists the checked default markets that the institution supports. */
@RunWith(RobolectricTestRunner.class)
public class PbMineHQMarketsTest {

    @Test
    public void myQuotesListsTheCheckedSupportedMarkets() {
        // The kit is initialised first because the data manager below takes its context from the
        // kit.
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbMineHQDataManager mine = PbMineHQDataManager.getInstance();
        mine.setContextAndData(PbKitMain.getInstance().getContext());

        // The list is read only after setContextAndData has loaded the settings.
        ArrayList<PbMineHQModel> markets = mine.getMineHQUserSettingInfos();
        StringBuilder shown = new StringBuilder();
        for (PbMineHQModel m : markets) {
            shown.append(m.id).append(':').append(m.hqType).append(' ');
        }
        // The trailing space comes from the space appended after each entry, so four markets give
        // four spaces.
        assertEquals("2000:1 2001:1 607:7 3000:5 ", shown.toString());
        assertEquals("上期所", markets.get(0).shortName);
    }
}
