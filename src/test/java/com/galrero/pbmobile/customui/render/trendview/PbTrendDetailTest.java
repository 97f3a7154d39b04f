package com.galrero.pbmobile.customui.render.trendview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.wudangview.IPChengJiao;
import com.galrero.pbmobile.customui.render.wudangview.PbFFWuDangView;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.uimanager.data.PbCJListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J8: the contract's minute trend and its ticks panel follow a tick the quote engine takes. */
@RunWith(RobolectricTestRunner.class)
public class PbTrendDetailTest {

    @Test
    public void trendAndTicksShowTheEnginesLatestTrade() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // m2701 is a contract no other test reads, since the engine keeps the tick for the whole run
        PbHQService.pushTick((short) 2001, "m2701", 2900, 12);
        PbStockRecord meal = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(meal, (short) 2001, "m2701", 0));

        PbHqDetailDataManager dataManager = new PbHqDetailDataManager();
        dataManager.setOptionRecord(meal);
        dataManager.onTrendReturn();
        assertTrue(dataManager.onDealDataReturn());
        dataManager.updateCJDataArray();

        PbFFTrendView trend = new PbFFTrendView(RuntimeEnvironment.getApplication(), new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return null;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return dataManager.getTrendDataArray();
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return dataManager.getTrendDaysDataArray();
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return meal.getCodeInfo();
            }

            @Override
            public PbStockRecord getStockRecord() {
                return dataManager.getPbOptionRecord();
            }

            @Override
            public String getDescription() {
                return null;
            }
        });
        trend.layout(0, 0, 1080, 900);
        trend.updateData();
        trend.draw(new Canvas(Bitmap.createBitmap(1080, 900, Bitmap.Config.ARGB_8888)));

        ArrayList<PbTrendRecord> points = trend.mTrendDataFiveArray;
        PbTrendRecord last = points.get(points.size() - 1);
        assertEquals(2900000, last.now);
        // the price axis is centred on the previous settlement and reaches the traded price
        float[] range = trend.getPriceRange();
        assertTrue(range[0] < 2886 && range[1] >= 2900);
        assertTrue(trend.getYFromPrice(last.now) < trend.getYFromPrice(2886000));

        PbFFWuDangView panel = new PbFFWuDangView(RuntimeEnvironment.getApplication(), false);
        panel.setIPChengjiao(new IPChengJiao() {
            @Override
            public ArrayList<PbCJListData> getDeals() {
                return dataManager.getCJDataArray();
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return dataManager.getPbOptionRecord();
            }
        });
        panel.updateData(true);
        ArrayList<String[]> lines = panel.getPankouLines();
        // one price level each side, then the newest tick first
        assertEquals("卖1", lines.get(0)[0]);
        assertEquals("买1", lines.get(1)[0]);
        assertEquals("2900", lines.get(2)[1]);
        assertEquals("12", lines.get(2)[2]);
        ShadowLooper.idleMainLooper();
    }
}
