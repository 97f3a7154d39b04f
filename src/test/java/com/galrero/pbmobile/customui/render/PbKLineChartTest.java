/*
 * Checks the day K-line view end to end under Robolectric. The quote engine fills a stock record
 * for a contract, and a detail data manager turns it into bars. An anonymous IPKlineData hands
 * those bars to PbFFKLineView, and after layout, updateData and one draw the test reads back the
 * bars, MA lines, visible count, current record and price range. A second test calls
 * getCeilSubValue directly on a flat series. The MA parameters live in the shared index manager,
 * so the first test replaces them and restores the saved copy afterwards.
 */
package com.galrero.pbmobile.customui.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** J9: the day K-line of a contract from the quote engine, with its moving averages computed and scaled. */
@RunWith(RobolectricTestRunner.class)
public class PbKLineChartTest {

    @Test
    public void dayKLineShowsTheEngineBarsAndTheirMovingAverages() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbStockRecord record = new PbStockRecord();
        // getHQData must succeed so the record holds the contract's quote before any K-line is
        // built from it.
        assertTrue(PbHQDataManager.getInstance().getHQData(record, (short) 2000, "cu2701", 0));
        // the indicator settings page stores user parameters; short periods fit the engine's few bars
        ArrayList<String> userParams = new ArrayList<>(PbIndexManager.getInstance().getIndexBean("MA").UserParams);
        // With periods 2, 3, 5 and 10 over three bars, only the first two averages have enough
        // bars, so ma[2] is expected to be 0 at the last bar.
        PbIndexManager.getInstance().saveUserParams("MA", new ArrayList<>(Arrays.asList("2", "3", "5", "10")));
        // The copy taken above is written back in finally, so the shared MA parameters return to
        // their previous values even when an assertion fails.
        try {
            checkDayKLine(record);
        } finally {
            PbIndexManager.getInstance().saveUserParams("MA", userParams);
        }
    }

    /** A sub index whose shown values are all equal (MACD of an unmoving price) still has a range to scale its pane by. */
    @Test
    public void flatSubIndexKeepsARange() {
        PbFFKLineView view = new PbFFKLineView(RuntimeEnvironment.getApplication(), null, null);
        // With three values shown, all equal to 5, the maximum and minimum coincide, and the
        // assertion needs first to be strictly above second, so the view has to widen a zero span.
        view.m_iShowNum = 3;
        PbIndexManager indexes = PbIndexManager.getInstance();
        android.util.Pair<Double, Double> range = view.getCeilSubValue(new double[][]{{5, 5, 5}},
                indexes.createIndexImpl(indexes.getIndexBean("MACD")));
        assertTrue(range.first > range.second);
    }

    private void checkDayKLine(PbStockRecord record) {
        PbHqDetailDataManager dataManager = new PbHqDetailDataManager();
        dataManager.setOptionRecord(record);
        // The test stops here unless the detail manager accepts the day K-line for view type 0.
        assertTrue(dataManager.onKLineReturn(0));
        IPKlineData klineData = new IPKlineData() {
            @Override
            public ArrayList<PbKLineRecord> getKLineRecords() {
                return dataManager.getKLineDataArray(0);
            }

            @Override
            public int getCycle() {
                return dataManager.getHQKLineDefineOfViewType(0);
            }

            @Override
            public int getViewType() {
                return 0;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return dataManager.getPbOptionRecord().getCodeInfo();
            }

            @Override
            public PbStockRecord getStockRecord() {
                return dataManager.getPbOptionRecord();
            }

            @Override
            public String getDescription() {
                return null;
            }
        };
        PbFFKLineView view = new PbFFKLineView(RuntimeEnvironment.getApplication(), klineData, null);
        // The view gets a 1080x1200 size before updateData and is drawn once onto a bitmap of the
        // same size, so the values read back below come from a sized, painted view.
        view.layout(0, 0, 1080, 1200);
        view.updateData();
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888)));

        ArrayList<PbKLineRecord> bars = klineData.getKLineRecords();
        // two history bars and today's bar from the quote
        assertEquals(3, bars.size());
        assertEquals(72050000, bars.get(1).close);
        int last = bars.size() - 1;
        double[][] ma = view.getMainIndexData();
        // Worked trace: with three bars, last is 2, so ma[0] at index 2 is (close2 + close1) / 2
        // and ma[1] is (close0 + close1 + close2) / 3, each within 0.001.
        assertEquals((bars.get(last).close + bars.get(last - 1).close) / 2.0, ma[0][last], 0.001);
        assertEquals((bars.get(0).close + bars.get(1).close + bars.get(2).close) / 3.0, ma[1][last], 0.001);
        assertEquals(0, ma[2][last], 0);

        // every bar is on screen and the price axis spans the bars' lows and highs
        assertEquals(3, view.m_iShowNum);
        // the titles show the last bar's values
        assertSame(bars.get(last), view.getCurrentRecord());
        float[] range = view.getPriceRange();
        assertTrue(range[0] <= 71400 && range[1] >= 72300);
        // Runs any tasks posted to the main looper so none are left pending when the test ends.
        ShadowLooper.idleMainLooper();
    }
}
