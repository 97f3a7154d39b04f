/*
 * Checks that a horizontal line drawn on one contract's K-line survives leaving and returning to
 * that contract, and does not appear on another. The quote engine fills records for two contracts,
 * and kLineOf wraps a K-line view around a detail manager for one of them. PbLineDrawImpl adds a
 * drawing view over that K-line inside a frame, and synthetic touch events draw the line.
 * onStockExit writes the lines, clearing the shared line manager empties memory, and
 * onStockChanged reads them back. The After method clears the manager and saves the empty set for
 * the copper record.
 */
package com.galrero.pbmobile.customui.render.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** J11: a horizontal line drawn on a contract's K-line is saved with the contract and comes back with it. */
@RunWith(RobolectricTestRunner.class)
public class PbDrawLineTest {

    /**
     * Set inside the test and read by the After method, so it is kept as a field rather than a
     * local.
     */
    private PbStockRecord copper;

    /** The drawn lines are kept by the shared line manager and in the contract's file: leave none. */
    @After
    public void clearLines() {
        PbLineDataManager.getInstance().clearLines();
        PbLineDataManager.getInstance().saveLinesDataToLocal(copper);
    }

    /**
     * Builds a day K-line view for a record, with cycle and view type fixed at 0. The view is
     * sized to 1080x1200 and updated, so its index-to-x and price-to-y conversions can be used by
     * the caller.
     */
    private static PbFFKLineView kLineOf(PbStockRecord record) {
        PbHqDetailDataManager dataManager = new PbHqDetailDataManager();
        dataManager.setOptionRecord(record);
        dataManager.onKLineReturn(0);
        PbFFKLineView view = new PbFFKLineView(RuntimeEnvironment.getApplication(), new IPKlineData() {
            @Override
            public ArrayList<PbKLineRecord> getKLineRecords() {
                return dataManager.getKLineDataArray(0);
            }

            @Override
            public int getCycle() {
                return 0;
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
        }, null);
        view.layout(0, 0, 1080, 1200);
        view.updateData();
        return view;
    }

    @Test
    public void aLineDrawnOnAContractIsSavedAndRestoredWithThatContract() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        copper = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
        PbStockRecord rebar = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(rebar, (short) 2000, "rb2701", 0));

        PbFFKLineView kLine = kLineOf(copper);
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        frame.addView(kLine);
        PbLineDrawImpl lineDraw = new PbLineDrawImpl();
        lineDraw.onStockChanged(copper);
        // The drawing view is read below as the frame's child at index 1, after the K-line added
        // at index 0.
        lineDraw.addDrawView(frame, kLine, null);
        lineDraw.setEditMode(true);

        // pick the horizontal line tool and tap at the height of price 72000
        lineDraw.getDrawSelectionListener().onLineSelected(4);
        // The tap point comes from the view's own conversions: bar index 1 gives x and price
        // 72000000 gives y. The restored control point must report that same price.
        float x = kLine.getCordiXFromIndex(1);
        float y = kLine.getYFromPrice(72000000);
        PbDrawingView drawingView = (PbDrawingView) frame.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 10 ms apart, are expected to add exactly one line
        // item with the chosen tool.
        drawingView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        drawingView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, drawingView.getLineItems(false).size());

        // leaving the contract writes its lines to the local file; coming back reads them again
        lineDraw.onStockExit(copper, 0);
        lineDraw.setEditMode(false);
        // Clearing the shared manager after onStockExit means the line found below is read back
        // from what was saved, not kept in memory.
        PbLineDataManager.getInstance().clearLines();
        lineDraw.onStockChanged(copper);
        List restored = lineDraw.getDrawLines().getDrawLines(copper, 0);
        assertEquals(1, restored.size());
        PbLineItem line = (PbLineItem) restored.get(0);
        // The restored line must keep the tool type 4 chosen above, the copper contract code, and
        // the price passed to getYFromPrice as its first control point.
        assertEquals(4, line.lineType);
        assertEquals("cu2701", line.contractId);
        assertEquals(72000000, line.controlPoints.get(0).price);
        // the point keeps the date of the bar it was drawn on (the engine's 2026-12-11 bar)
        assertEquals(20261211, line.controlPoints.get(0).date);

        // another contract has none
        lineDraw.onStockChanged(rebar);
        List other = lineDraw.getDrawLines().getDrawLines(rebar, 0);
        // A null list and an empty list both count as no lines for the second contract.
        assertTrue(other == null || other.isEmpty());
        // Runs any tasks posted to the main looper so none are left pending when the test ends.
        ShadowLooper.idleMainLooper();
    }
}
