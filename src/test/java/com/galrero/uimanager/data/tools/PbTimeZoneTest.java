/*
 * Checks PbTimeZone.shiftDate on dates given as yyyymmdd with an hour bias, and PbSTD.GetValue's
 * 1-based, delimiter-separated field picking.
 */
package com.galrero.uimanager.data.tools;

import static org.junit.Assert.assertEquals;

import com.galrero.commutils.strbuf.PbSTD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Day shifts of time-zone conversion and the field picking the configuration readers rely on. */
@RunWith(RobolectricTestRunner.class)
public class PbTimeZoneTest {

    @Test
    public void negativeHourBiasMovesBackTheDaysItReaches() {
        // A bias of -3 or -24 hours moves one day back, -25 moves two, and +25 moves one day
        // forward.
        assertEquals(20261213, PbTimeZone.shiftDate(20261214, -3));
        assertEquals(20261213, PbTimeZone.shiftDate(20261214, -24));
        assertEquals(20261212, PbTimeZone.shiftDate(20261214, -25));
        assertEquals(20261215, PbTimeZone.shiftDate(20261214, 25));
    }

    @Test
    public void fieldsAreCountedFromOne() {
        assertEquals("权益", PbSTD.GetValue("权益,93,0", 1, ','));
        assertEquals("93", PbSTD.GetValue("权益,93,0", 2, ','));
        // Field 4 of a three-field string gives an empty string, not null.
        assertEquals("", PbSTD.GetValue("权益,93,0", 4, ','));
    }
}
