/*
 * Loads the option data for the first underlying and checks that the call and put rows come out
 * paired by strike. The kit is initialised, the quote engine started and the global data loaded
 * before the manager is used. The underlying list is built, then the option list is loaded, and
 * the call side, put side and strike list are read.
 */
package com.galrero.pbmobile.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrero.pbkit.PbKitMain;
import com.galrero.pbmobile.hq.qiquan.PbHqQiQuanDataManager;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: the option T-quote lists the engine's calls and puts of the underlying by strike. */
@RunWith(RobolectricTestRunner.class)
public class PbOptionTQuoteTest {

    @Test
    public void tQuoteListsCallsAndPutsOfTheUnderlyingByStrike() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // the startup's data step, which loads the option markets' configuration
        PbGlobalData.getInstance().initAppPrivate(RuntimeEnvironment.getApplication());

        // Built with new, so the underlying and option lists start empty for this test.
        PbHqQiQuanDataManager data = new PbHqQiQuanDataManager();
        // The underlying list is built before loadListData, which fills the rows for the current
        // underlying checked below.
        data.initBiaoDiList();
        assertEquals(1, data.getBiaoDiDataList().size());
        assertEquals("cu2701", data.getCurrentBiaodiInfo().code);

        data.loadListData(true);
        // The call and put differ only in C or P before the same strike 72000, so the first row of
        // each side is the same strike.
        assertEquals("cu2701C72000", data.getQiQuanUpData().get(0).ContractID);
        assertEquals("cu2701P72000", data.getQiQuanDownData().get(0).ContractID);
        // Uses contains, so the check passes whatever other text the first strike entry holds
        // around 72000.
        assertTrue(data.getXQJDataList().get(0).contains("72000"));
    }
}
