/*
 * Shows a tick window for the K-line chart of copper SHFE|F|CU|2501, driven through touch events
 * on the chart's flipper. A long press on the last candle puts the cross there, and a tap under
 * the candles at the cross opens the popup. The popup's minute chart must then hold exactly the
 * minutes that EsDataApi.getMinData returns, titled with the last minute's close. The chart is
 * drawn into an offscreen bitmap between steps so that layout and cross state exist before they
 * are read.
 */
package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;
import com.zenbenia.ui.quote.kline.view.EsKLineMinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tick window of the K-line chart: a long press puts the cross on a candle, and its tick
 * button opens that day's minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class EsKLineHisTickPopUpWindowTest {

    private static void draw(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Takes the down time from the caller, so a DOWN and its UP share it and form one gesture. The
     * event time is always the current uptime.
     */
    private static void touch(View view, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void showsTheMinutesOfTheDayUnderTheCross() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
        EsUIApi.startEsKLineActivity(0, contracts);
        ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        KLineActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        draw(root);

        FlipperAndScrollView flipper = activity.findViewById(R.id.view_flipper_and_scroll_view);
        KLineView kline = (KLineView) flipper.getCurrentView();
        // a long press on the latest day's candle
        EsKLineDayView latest = kline.mKLineDayView;
        int bars = 0;
        // Counts bars until the adapter returns null past the end. The last candle's index is
        // therefore bars - 1.
        while (latest.getAdapterHisQuoteData(bars) != null) {
            bars++;
        }
        // Converts the bar's chart x into view coordinates, where the touch lands.
        float lastX = latest.translateXToX(latest.getX(bars - 1));
        // Measured from the flipper's top: past the period tab and 30 px into the day view.
        float y = kline.mPeriodTabView.getHeight() + 30;
        long down = SystemClock.uptimeMillis();
        touch(flipper, MotionEvent.ACTION_DOWN, down, lastX, y);
        // Advances the main looper's clock by a second while the finger is down, long enough for
        // the press to count as a long press and put the cross on the candle.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        touch(flipper, MotionEvent.ACTION_UP, down, lastX, y);
        draw(root);
        EsKLineDayView day = kline.mKLineDayView;
        int selected = day.getSelectIndex();
        assertTrue(day.canDrawCross());

        // a tap on the cross's tick button, under the candles at the cross
        float mainBottom = day.getDimension(R.dimen.x296) + day.getHeight() - day.getHisTicKViewHigh();
        float x = day.translateXToX(day.getX(selected));
        float buttonY = kline.mPeriodTabView.getHeight() + mainBottom + day.getDimension(R.dimen.x50) / 2;
        down = SystemClock.uptimeMillis();
        touch(flipper, MotionEvent.ACTION_DOWN, down, x, buttonY);
        touch(flipper, MotionEvent.ACTION_UP, down, x, buttonY);
        ShadowLooper.idleMainLooper();

        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertEquals("EsKLineHisTickPopUpWindow", window.getClass().getSimpleName());
        assertTrue(window.isShowing());
        // the bar under the cross is the latest day: its minutes, titled with the last one
        EsKLineMinView minutes = window.getContentView().findViewById(R.id.es_kline_his_tick_view);
        // The cross sits on the latest day, so the window must show exactly the engine's current
        // minute data, counted item by item until getItem returns null.
        List<HisQuoteData> expected = EsDataApi.getMinData(EsDataApi.getContract("SHFE|F|CU|2501"));
        int count = 0;
        while (minutes.getItem(count) != null) {
            count++;
        }
        assertEquals(expected.size(), count);
        HisQuoteData last = expected.get(expected.size() - 1);
        TextView close = window.getContentView().findViewById(R.id.es_kline_his_tick_title_last_price);
        // The close is cast to long, which drops any fraction: a close of 73810.0 reads "Close
        // 73810".
        assertEquals("Close " + (long) last.getClosePrice(), close.getText().toString());
        // Dismissing the popup and destroying the chart keep them from leaking into later tests.
        window.dismiss();
        controller.pause().stop().destroy();
    }
}
