package com.galrero.pbmobile.stockdetail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.customui.render.klineview.IPKlineData;
import com.galrero.pbmobile.customui.render.klineview.PbFFKLineView;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.stockdetail.data.PbHqDetailDataManager;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.tools.PbViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** J12: a line-trade order starts at the latest price on the chart; dragging its line sets the trigger. */
@RunWith(RobolectricTestRunner.class)
public class PbLineTradeOnChartTest {

    @Test
    public void draggingTheLineTradeLineSetsTheTriggerPriceAndOperator() {
        PbKitMain.getInstance().init(RuntimeEnvironment.getApplication());
        PbKitMain.getInstance().startHQ();
        // the startup's data step, which loads the futures markets and their main contracts
        PbMineHQDataManager.getInstance().setContextAndData(RuntimeEnvironment.getApplication());
        PbStockRecord copper = new PbStockRecord();
        assertTrue(PbHQDataManager.getInstance().getHQData(copper, (short) 2000, "cu2701", 0));
        PbHqDetailDataManager dataManager = new PbHqDetailDataManager();
        dataManager.setOptionRecord(copper);
        dataManager.onKLineReturn(0);
        // cu2701 is its variety's main contract, traded as itself (so line orders have a contract)
        assertTrue(dataManager.isMainContract());
        assertEquals("cu2701", dataManager.getMappedStockForTrade().ContractID);
        PbFFKLineView kLine = new PbFFKLineView(RuntimeEnvironment.getApplication(), new IPKlineData() {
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
                return copper.getCodeInfo();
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
        kLine.layout(0, 0, 1080, 1200);
        kLine.updateData();

        PbLineTradeModel model = PbLineTradeUtil.createEmptyLineTradeModel(copper.getCodeInfo(), copper);
        // the latest price as the engine holds it now (an earlier test may have ticked the contract)
        String latest = PbViewTools.getStringByFieldID(copper, 5);
        assertEquals(latest, model.value);
        kLine.setIpLineTrade(new PbLineTradeDataInjector() {
            int mode;

            @Override
            public PbLineTradeModel getLineTradeData() {
                return model;
            }

            @Override
            public int getEditMode() {
                return mode;
            }

            @Override
            public void resetLineTradeData() {
            }

            @Override
            public void setLineTradePrice(float price) {
                PbLineTradeUtil.setTradePrice(model, PbLineTradeUtil.getDefaultWTPrice(),
                        PbViewTools.getStringByFloatPrice(price, copper.PriceDecimal));
                PbLineTradeUtil.setOperator(model, copper);
            }

            @Override
            public void setEditMode(int editMode) {
                mode = editMode;
            }
        });
        kLine.draw(new Canvas(Bitmap.createBitmap(1080, 1200, Bitmap.Config.ARGB_8888)));

        float x = kLine.getCordiXFromIndex(1);
        long now = SystemClock.uptimeMillis();
        // a press away from the line is not taken by the line
        assertFalse(kLine.checkDown(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, kLine.getYFromPrice(71500000), 0), null));
        // press on the line at the latest price, drag to the height of 71500 and lift
        assertTrue(kLine.checkDown(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, kLine.getYFromPrice(copper.HQRecord.nLastPrice), 0), null));
        assertTrue(kLine.checkMove(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, kLine.getYFromPrice(71500000), 0), null));
        assertTrue(kLine.checkUp(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, kLine.getYFromPrice(71500000), 0), null));

        assertEquals("71500", model.value);
        // below the latest price the order triggers when the price falls to it
        assertEquals("<=", model.operator);
        ShadowLooper.idleMainLooper();
    }
}
