/*
 * Robolectric tests that follow the contracts of the default self-selected group into the
 * multi-column view, first through its data manager and then through its screens. The first test
 * adds two contracts and registers a quote listener that releases a latch on any push. It then
 * asks the data manager for a push and compares the first bean's price with the record the quote
 * engine holds. The second test opens the quote page, switches to the 自选 tab and its grid, and
 * waits for the first cell's trend. It then switches the cell to day K-lines and taps it to open
 * the detail page. Each test puts the shared singletons back in its finally block.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.hq.PbHQListener;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.customui.render.trendview.PbFFTrendView;
import com.galrero.pbmobile.home.PbBaseMainActivity;
import com.galrero.pbmobile.hq.PbStockAndOptionPagesTest;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.selfstock.multicolumn.data.BasicInfoBean;
import com.galrero.pbmobile.selfstock.multicolumn.data.SelfStockDataManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.trade.PbBankTransferTest;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import net.minidev.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J13: the self-selected contracts of a group reach the multi-column view with their quotes. */
@RunWith(RobolectricTestRunner.class)
public class PbSelfStockMultiColumnTest {

    @Test
    public void groupContractsShowWithTheirQuotesInTheMultiColumnView() throws Exception {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        self.init();
        int plate = PbSelfGroup.PLATE_ID_DEFAULT_SELF;
        ArrayList<PbCodeInfo> add = new ArrayList<>();
        add.add(new PbCodeInfo((short) 2000, "cu2701"));
        add.add(new PbCodeInfo((short) 2000, "rb2701"));
        // The return is taken as the count of contracts added, so both must be absent from the
        // default group beforehand; the finally block removes them, so a rerun starts from the
        // same state.
        assertEquals(2, self.addToSelf(plate, -1, null, add));

        SelfStockDataManager data = new SelfStockDataManager(RuntimeEnvironment.getApplication());
        CountDownLatch reply = new CountDownLatch(1);
        // The latch is released by any quotation push, whatever its codes, so it only shows that
        // the engine answered after the request.
        PbHQListener listener = new PbHQListener() {
            @Override
            public void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int moduleId, int reservId, int size, JSONObject d) {
                reply.countDown();
            }
        };
        // The listener is registered before the push is requested so a quick reply is not missed,
        // and removed in finally so later tests do not keep counting down on it.
        PbHQController.getInstance().addHQListener(listener);
        try {
            List<BasicInfoBean> beans = data.getSelfStock(plate);
            assertEquals(2, beans.size());
            assertTrue(data.requestHQPush() > 0);
            assertTrue(reply.await(10, TimeUnit.SECONDS));
            // beans was fetched before this update and is read after it, so the check relies on
            // updateItemPush(0) refreshing the element that getSelfStock returned, and on the
            // group keeping the order of adding, cu2701 first.
            data.updateItemPush(0);
            assertEquals("cu2701", beans.get(0).contractId);
            // the latest price as the engine holds it now (an earlier test may have ticked the contract)
            PbStockRecord copper = new PbStockRecord();
            // getHQData returns false when the engine holds no record for the contract; both sides
            // go through getStringByFieldID with field 5, so the comparison is between equally
            // formatted strings.
            assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
            assertEquals(PbViewTools.getStringByFieldID(copper, 5), beans.get(0).currentPrice);
        } finally {
            PbHQController.getInstance().removeHQListener(listener);
            self.removeContractInGroup(add.get(0), plate);
            self.removeContractInGroup(add.get(1), plate);
        }
    }

    /**
     * 自选's grid button shows the group, one contract here, as a grid of its trend, then of the K-line of the cycle
     * tapped; a tapped cell opens the contract's detail page.
     */
    @Test
    public void gridShowsTheChartOfTheChosenCycleAndATapOpensTheDetail() throws Exception {
        // The app status and the top page id are saved so finally can write them back after the
        // pages below have run.
        int status = PbMobileApplication.APP_STATUS;
        int top = PbUIManager.getInstance().getTopPageId();
        ActivityController<PbBaseMainActivity> page = null;
        ActivityController<MultiColumnSelfStockActivity> grid = null;
        PbCodeInfo copper = new PbCodeInfo((short) 2000, "cu2701");
        try {
            page = PbStockAndOptionPagesTest.openQuotePage();
            ArrayList<PbCodeInfo> add = new ArrayList<>();
            add.add(copper);
            PbNewSelfDataManager.getInstance().addToSelf(PbSelfGroup.PLATE_ID_DEFAULT_SELF, -1, null, add);
            ((ViewGroup) page.get().findViewById(R.id.pb_main_bottom_menu)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            page.get().findViewById(R.id.iv_switch_multi_column).performClick();
            // Robolectric records rather than starts the intent the switch button sends, so it is
            // fetched from the quote page's shadow and used to build the grid with the same
            // extras.
            grid = Robolectric.buildActivity(MultiColumnSelfStockActivity.class, shadowOf(page.get()).getNextStartedActivity()).setup().visible();
            RecyclerView cells = grid.get().findViewById(R.id.rv_multicolumn);
            // The first cell's chart is cast to a trend view, so the grid is expected to open in
            // trend mode before any cycle is chosen.
            PbFFTrendView trend = (PbFFTrendView) chart(cells);
            PbBankTransferTest.waitUntil(() -> trend.ipData.getTrendData() != null && !trend.ipData.getTrendData().isEmpty());
            assertEquals("沪铜2701", ((TextView) cells.getChildAt(0).findViewById(R.id.tv_contract_name_line1)).getText().toString());

            RadioButton day = grid.get().findViewById(R.id.mul_rb_ri_kline);
            assertEquals("日K", day.getText().toString());
            day.performClick();
            // chart is called again on each poll because tapping the cycle swaps the cell's chart
            // view; the wait ends only once a K-line view with records has replaced the trend, and
            // its cycle for 日K is then expected to be 0.
            PbBankTransferTest.waitUntil(() -> chart(cells) instanceof PbFFKLineView && !((PbFFKLineView) chart(cells)).getKLineRecords().isEmpty());
            assertEquals(0, ((PbFFKLineView) chart(cells)).getCycle());

            View cell = cells.getChildAt(0);
            long now = SystemClock.uptimeMillis();
            // A down and an up 50 ms later, both 10 px inside the first cell, go through the
            // RecyclerView rather than performClick, so the tap passes through the list's own
            // touch handling; the one-second idle lets delayed handlers start the detail page.
            cells.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.getLeft() + 10, cell.getTop() + 10, 0));
            cells.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cell.getLeft() + 10, cell.getTop() + 10, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Intent detail = shadowOf(grid.get()).getNextStartedActivity();
            assertEquals(PbMarketDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("cu2701", detail.getStringExtra("code"));
        } finally {
            if (grid != null) {
                // The grid is fully destroyed, while the quote page is only taken off the activity
                // stack.
                grid.pause().stop().destroy();
            }
            PbNewSelfDataManager.getInstance().removeContractInGroup(copper, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
            if (page != null) {
                PbActivityStack.getInstance().removeActivity(page.get());
            }
            PbMobileApplication.APP_STATUS = status;
            PbUIManager.getInstance().registerTop(top);
        }
    }

    /** The chart of the grid's first cell, once laid out. */
    private static View chart(RecyclerView cells) {
        // Idling first lets pending binding and layout finish; null is returned while the list has
        // no children, which the instanceof check in the K-line wait treats as not ready.
        ShadowLooper.idleMainLooper();
        return cells.getChildCount() == 0 ? null : ((ViewGroup) cells.getChildAt(0).findViewById(R.id.time_trend_chart)).getChildAt(0);
    }
}
