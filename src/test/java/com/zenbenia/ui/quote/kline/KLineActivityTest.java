package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.setting.stopLossOpen.EsStopLossOpenActivity;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.search.EsSearchActivity;
import com.zenbenia.ui.quote.search.EsSearchActivityTest;
import com.zenbenia.ui.trade.EsTradeFragmentTest;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;
import com.zenbenia.ui.quote.kline.view.EsKLineMinView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The K-line page of a contract opened from a quote list: the minute chart with its MACD, and the
 * day candles with their 5-day average, worked out from the engine's history; the panel's trades list
 * of the engine's ticks.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineActivityTest {

    /** Starts the engine stand-in as the app does; returns the application. */
    static Application startEngine() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        return app;
    }

    /** Runs the check in the day skin, then in the night one, and puts the system's choice of skin back. */
    public static void inBothSkins(Runnable check) {
        try {
            for (int mode : new int[]{AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES}) {
                AppCompatDelegate.setDefaultNightMode(mode);
                check.run();
            }
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    /** A long press at x (10: near the chart's left edge), a quarter down, once the chart has been drawn: its cross-hair shows. */
    private static void longPress(View chart, float x) {
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        ((android.view.GestureDetector.OnGestureListener) chart).onLongPress(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 4f, 0));
    }

    /** The K-line page's K-line, its period tab of that name tapped. */
    private static KLineView choosePeriod(KLineActivity activity, String period) {
        activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        KLineView kline = (KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView();
        ViewGroup tabs = (ViewGroup) kline.mPeriodTabView.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (period.contentEquals(((TextView) tabs.getChildAt(i).findViewById(R.id.es_kline_period_tab_name)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return kline;
    }

    private static void draw(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static int minCount(EsKLineMinView min) {
        int count = 0;
        while (min.getItem(count) != null) {
            count++;
        }
        return count;
    }

    /** The K-line page of 沪铜2501, opened as a quote list opens it (also for the indicator tests). */
    static ActivityController<KLineActivity> openCopper() {
        return open("SHFE|F|CU|2501");
    }

    static ActivityController<KLineActivity> open(String contractNo) {
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract(contractNo));
        EsUIApi.startEsKLineActivity(0, contracts);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void showsTheMinutesAndTheDayBarsOfTheContract() {
        Application app = startEngine();

        ActivityController<KLineActivity> controller = openCopper();
        KLineActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        KLineView kline = (KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView();

        // the minute chart first: one point a minute from the engine's ticks of the day
        activity.findViewById(R.id.es_kline_nav_button_min).performClick();
        ShadowLooper.idleMainLooper();
        EsKLineMinView min = kline.mKLineMinView;
        draw(root);
        List<HisQuoteData> minutes = new ArrayList<>();
        for (int i = 0; min.getItem(i) != null; i++) {
            HisQuoteData point = (HisQuoteData) min.getItem(i);
            if (point.isValidity()) {
                minutes.add(point);
            }
        }
        // as many as the engine has for the day (other runs may have pushed more ticks), from 09:01
        assertEquals(EsDataApi.getMinData(EsDataApi.getContract("SHFE|F|CU|2501")).size(), minCount(min));
        // MACD (12, 26, 9) of the last minute, worked out here from the closes
        double shortEma = minutes.get(0).getClosePrice();
        double longEma = shortEma;
        double dea = 0;
        double dif = 0;
        for (HisQuoteData point : minutes) {
            shortEma = (2 * point.getClosePrice() + 11 * shortEma) / 13;
            longEma = (2 * point.getClosePrice() + 25 * longEma) / 27;
            dif = shortEma - longEma;
            dea = (2 * dif + 8 * dea) / 10;
        }
        List<Double> macd = minutes.get(minutes.size() - 1).getMACDIndex();
        assertEquals(dif, macd.get(0), 1e-6);
        assertEquals(dea, macd.get(1), 1e-6);
        assertEquals(2 * (dif - dea), macd.get(2), 1e-6);

        // the K-line tab: the day candles and their MA5
        activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        draw(root);
        EsKLineDayView day = kline.mKLineDayView;
        int count = 0;
        while (day.getAdapterHisQuoteData(count) != null) {
            count++;
        }
        assertEquals(100, count);
        assertEquals(73570, day.getAdapterHisQuoteData(0).getClosePrice(), 0);
        double sum = 0;
        for (int i = count - 5; i < count; i++) {
            sum += day.getAdapterHisQuoteData(i).getClosePrice();
        }
        assertEquals(sum / 5, day.getAdapterKLineEntity(count - 1).getIndexValues("MA")[0], 1e-6);
        assertTrue(Double.isNaN(day.getAdapterKLineEntity(3).getIndexValues("MA")[0]));
        controller.pause().stop().destroy();
    }

    /**
     * A long press on the day and the minute charts: the cross-hair's panel (the price under the cross, the
     * bar's time, its figures) is drawn in colours that read on the panel's white, as the chart's other texts.
     */
    @Test
    public void theCrossHairsPanelTextsReadOnItsWhite() {
        Application app = startEngine();
        ActivityController<KLineActivity> controller = openCopper();
        try {
            KLineActivity activity = controller.get();
            List<String> light = new ArrayList<>();
            Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    // the minute chart's time axis (09:00 ... 15:00) and the day chart's Ticks key are not the panel's
                    if (android.graphics.Color.luminance(paint.getColor()) > 0.6 && !text.matches("\\d\\d:\\d\\d|Ticks")) {
                        light.add(text);
                    }
                }
            };
            for (int nav : new int[]{R.id.es_kline_nav_button_kline, R.id.es_kline_nav_button_min}) {
                activity.findViewById(nav).performClick();
                ShadowLooper.idleMainLooper();
                KLineView page = (KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView();
                View chart = nav == R.id.es_kline_nav_button_kline ? page.mKLineDayView : page.mKLineMinView;
                longPress(chart, 10);
                chart.draw(canvas);
            }
            assertTrue(light.toString(), light.isEmpty());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A long press on the day chart: the word of the cross-hair's Ticks key reads on its fill, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDayChartsTicksKeyReadsOnItsFillInBothSkins() {
        startEngine();
        inBothSkins(() -> {
            ActivityController<KLineActivity> controller = openCopper();
            KLineActivity activity = controller.get();
            activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
            ShadowLooper.idleMainLooper();
            View chart = ((KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view))
                    .getCurrentView()).mKLineDayView;
            longPress(chart, 10);
            int[] fillAndWord = new int[2];
            chart.draw(new Canvas(Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                    fillAndWord[0] = paint.getColor();
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (text.equals("Ticks")) {
                        fillAndWord[1] = paint.getColor();
                    }
                }
            });
            controller.pause().stop().destroy();
            assertTrue(Integer.toHexString(fillAndWord[1]) + " on " + Integer.toHexString(fillAndWord[0]),
                    ColorUtils.calculateContrast(fillAndWord[1], fillAndWord[0]) >= 4.5);
        });
    }

    /** The chosen key of the bottom bar (Panel) reads on the page, in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenBottomKeyReadsOnItsFillInBothSkins() {
        startEngine();
        inBothSkins(() -> {
            ActivityController<KLineActivity> controller = openCopper();
            TextView panel = controller.get().findViewById(R.id.es_kline_nav_button_pannel);
            panel.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(panel.isSelected());
            PbMarketDetailTest.assertReadsOnItsFill(panel);
            controller.pause().stop().destroy();
        });
    }

    /** The full-screen key in the chart's corner reads on the chart's white. */
    @Test
    public void theFullScreenKeyReadsOnTheChart() {
        Application app = startEngine();
        ActivityController<KLineActivity> controller = openCopper();
        ViewGroup page = (ViewGroup) ((FlipperAndScrollView) controller.get().findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView();
        TextView key = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView && app.getString(R.string.es_icon_landscape)
                    .contentEquals(((TextView) page.getChildAt(i)).getText())) {
                key = (TextView) page.getChildAt(i);
            }
        }
        controller.pause().stop().destroy();
        assertTrue(ColorUtils.calculateContrast(key.getCurrentTextColor(), app.getColor(R.color.es_kline_view_background_color)) >= 4.5);
    }

    /**
     * In the night skin the K-line page keeps its white: its period tabs and the panel's Quote / Trades keys read on it,
     * and its title on the bar that takes the colour of the contract's move.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsOfTheKLinePageReadInTheNightSkin() {
        Application app = startEngine();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ActivityController<KLineActivity> controller = openCopper().visible();
        try {
            KLineActivity activity = controller.get();
            for (int[] navAndTab : new int[][]{{R.id.es_kline_nav_button_kline, R.id.es_kline_period_tab_name},
                    {R.id.es_kline_nav_button_pannel, R.id.es_kline_pannel_view_tv_quote}}) {
                activity.findViewById(navAndTab[0]).performClick();
                ShadowLooper.idleMainLooper();
                View root = activity.getWindow().getDecorView();
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                TextView tab = activity.findViewById(navAndTab[1]);
                int[] at = new int[2];
                tab.getLocationInWindow(at);
                assertTrue(tab.getText().toString(),
                        ColorUtils.calculateContrast(tab.getCurrentTextColor(), shot.getPixel(at[0] + 1, at[1] + 1)) >= 4.5);
            }
            // the bar above, drawn in the colour of the move (沪铜2501 rises)
            PbMarketDetailTest.assertReadsOnItsFill(activity.findViewById(R.id.es_kline_toolbar_title));
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            controller.pause().stop().destroy();
        }
    }

    /** In the night skin the K-line page keeps its white: the panel's trades read on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTradesOfThePanelReadInTheNightSkin() {
        startEngine();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ActivityController<KLineActivity> controller = openCopper().visible();
        try {
            KLineActivity activity = controller.get();
            activity.findViewById(R.id.es_kline_nav_button_pannel).performClick();
            activity.findViewById(R.id.es_kline_pannel_view_tv_match_detail).performClick();
            ShadowLooper.idleMainLooper();
            ViewGroup row = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.es_kline_pannel_view_detail_view)).getChildAt(0);
            for (int i = 0; i < row.getChildCount(); i++) {
                PbMarketDetailTest.assertReadsOnItsFill((TextView) row.getChildAt(i));
            }
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            controller.pause().stop().destroy();
        }
    }

    /** A spread above its previous settlement (沪铜2501-2502 at -90 on -100): the panel's Change % rises with its Change. */
    @Test
    public void aSpreadsChangePercentRisesWithItsChange() {
        startEngine();
        ActivityController<KLineActivity> controller = open("SHFE|S|CU|2501-2502");
        try {
            controller.get().findViewById(R.id.es_kline_nav_button_pannel).performClick();
            ShadowLooper.idleMainLooper();
            List<String> texts = PbMarketDetailTest.drawnTexts(controller.get().findViewById(R.id.es_kline_pannel_view_bet_info_view));
            int change = texts.indexOf(controller.get().getString(R.string.es_kline_activity_bet_dialog_Chg));
            assertEquals("10", texts.get(change + 1));
            assertEquals("10.00%", texts.get(change + 3));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** A contract chosen while the panel shows its trades: the panel's quote tab, tapped then, shows that contract's prices. */
    @Test
    public void thePanelsQuoteTabShowsTheContractChosenWhileItsTradesShowed() {
        startEngine();
        ActivityController<KLineActivity> controller = openCopper();
        try {
            KLineActivity activity = controller.get();
            activity.findViewById(R.id.es_kline_nav_button_pannel).performClick();
            activity.findViewById(R.id.es_kline_pannel_view_tv_match_detail).performClick();
            ShadowLooper.idleMainLooper();
            // 豆粕2505 chosen, as the contract search sets it
            EsKLineData.getInstance().setContract(EsDataApi.getQuoteContract("DCE|F|M|2505"));
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.es_kline_pannel_view_tv_quote).performClick();
            ShadowLooper.idleMainLooper();
            List<String> texts = PbMarketDetailTest.drawnTexts(activity.findViewById(R.id.es_kline_pannel_view_bet_info_view));
            assertTrue(texts.toString(), texts.contains("2772"));
            assertFalse(texts.toString(), texts.contains("73880"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** 沪铜2501's 1-minute K-line: a long press on its last bar reads a Change from the bar before, with its Change %. */
    @Test
    public void aMinuteBarsChangeIsMeasuredFromTheBarBefore() {
        Application app = startEngine();
        int period = EsKLineData.getInstance().getSelectedPeriodIndex();
        ActivityController<KLineActivity> controller = openCopper().visible();
        try {
            KLineActivity activity = controller.get();
            View chart = choosePeriod(activity, "1" + EsUIApi.convertKLinePeriodType(app, 'M')).mKLineDayView;
            longPress(chart, chart.getWidth() - 10); // past the few bars of the day: the last one is chosen
            List<String> texts = PbMarketDetailTest.drawnTexts(chart);
            double close = Double.parseDouble(texts.get(texts.indexOf(activity.getString(R.string.es_quote_price_close)) + 1));
            double change = Double.parseDouble(texts.get(texts.indexOf(activity.getString(R.string.es_quote_price_change)) + 1));
            assertTrue(change + " on " + close, Math.abs(change) < close / 10);
            assertTrue(texts.get(texts.indexOf(activity.getString(R.string.es_quote_price_amount_increase)) + 1).matches("-?\\d+\\.\\d\\d%"));
        } finally {
            // the period chosen is kept for the next K-line page: leave it as found
            EsKLineData.getInstance().setSelectedPeriodIndex(period);
            controller.pause().stop().destroy();
        }
    }

    /** The minute chart's time axis runs from the session's open to its close (沪铜: 09:00 to 15:00), readable. */
    @Test
    public void theMinuteChartsTimeAxisEndsAtTheClose() {
        Application app = startEngine();
        ActivityController<KLineActivity> controller = openCopper();
        KLineActivity activity = controller.get();
        activity.findViewById(R.id.es_kline_nav_button_min).performClick();
        ShadowLooper.idleMainLooper();
        EsKLineMinView min = ((KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view))
                .getCurrentView()).mKLineMinView;
        List<String> texts = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();
        min.draw(new Canvas(Bitmap.createBitmap(min.getWidth(), min.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                colours.add(paint.getColor());
            }
        });
        assertTrue(texts.toString(), texts.contains("09:00") && texts.contains("15:00"));
        // the labels read on the chart's white
        assertTrue(android.graphics.Color.luminance(colours.get(texts.indexOf("09:00"))) < 0.6);
        assertFalse(texts.toString(), texts.contains("13:30"));
        controller.pause().stop().destroy();
    }

    @Test
    public void theTradesPanelListsTheTicksNewestFirst() throws InterruptedException {
        Application app = startEngine();
        double last = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501")).getLastPrice();
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
        EsUIApi.startEsKLineActivity(0, contracts);
        ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        try {
            KLineActivity activity = controller.get();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.es_kline_nav_button_pannel).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.es_kline_pannel_view_tv_match_detail).performClick();
            RecyclerView trades = activity.findViewById(R.id.es_kline_pannel_view_detail_view);
            assertTrue(trades.getAdapter().getItemCount() >= 5);

            // a new trade comes first in the list
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73970, 13);
            // the page hears of it on a background subscriber, then on the main looper
            View row = null;
            for (int i = 0; i < 200 && (row == null || !"13".contentEquals(
                    ((TextView) row.findViewById(R.id.es_kline_detail_item_tv_qty)).getText())); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
                trades.measure(0, 0);
                trades.layout(0, 0, 1080, 2000);
                row = trades.findViewHolderForAdapterPosition(0).itemView;
            }
            assertEquals("09:30:00", ((TextView) row.findViewById(R.id.es_kline_detail_item_tv_time)).getText().toString());
            assertEquals("73970", ((TextView) row.findViewById(R.id.es_kline_detail_item_tv_price)).getText().toString());
            assertEquals("13", ((TextView) row.findViewById(R.id.es_kline_detail_item_tv_qty)).getText().toString());
        } finally {
            // the quote is shared by later tests: leave its price as found
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, last, 1);
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
        }
    }

    /**
     * The minute chart's bid and ask table, drawn at a phone's size: its depth bars lie under the level texts in
     * colours of their own; the toolbar's title stands out from the bar's price colour.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDepthBarsLeaveTheLevelTextsReadable() {
        Application app = startEngine();
        List<Contract> contracts = new ArrayList<>();
        contracts.add(EsDataApi.getContract("SHFE|F|CU|2501"));
        EsUIApi.startEsKLineActivity(0, contracts);
        ActivityController<KLineActivity> controller = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        try {
            ShadowLooper.idleMainLooper();
            EsKLineMinView min = ((KLineView) ((FlipperAndScrollView) controller.get()
                    .findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView()).mKLineMinView;
            Bitmap bitmap = Bitmap.createBitmap(min.getWidth(), min.getHeight(), Bitmap.Config.ARGB_8888);
            min.draw(new Canvas(bitmap));
            // the bars reach the table's right edge, where no text is drawn
            int buyText = app.getColor(R.color.es_kline_main_draw_price_up_green);
            int sellText = app.getColor(R.color.es_priceDownColor);
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(bitmap.getWidth() - 2, y);
                assertFalse("a depth bar in its text's colour at y " + y, pixel == buyText || pixel == sellText);
            }
            View toolbar = controller.get().findViewById(R.id.es_kline_toolbar);
            assertNotEquals(((ColorDrawable) toolbar.getBackground()).getColor(),
                    ((TextView) toolbar.findViewById(R.id.es_kline_toolbar_title)).getCurrentTextColor());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The 15-minute K-line of the quote list's first contract: its bars end on the quarter hours of each session. */
    @Test
    public void theFifteenMinuteBarsFollowTheClockOfTheSession() {
        Application app = startEngine();
        // after the data's trades of 09:00 to 09:03 (and those of other tests, up to 10:00), one at 10:36 at the last price
        double last = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501")).getLastPrice();
        StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226103600000L, last, 1);
        ShadowLooper.idleMainLooper();
        int period = EsKLineData.getInstance().getSelectedPeriodIndex();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<KLineActivity> controller = null;
        try {
            MainActivityTest.openTab(main.get(), 1);
            RecyclerView quotes = main.get().getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                    .getView().findViewById(R.id.quote_recycle_view);
            quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
            controller = Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
            ShadowLooper.idleMainLooper();
            KLineView kline = choosePeriod(controller.get(), "15" + EsUIApi.convertKLinePeriodType(app, 'M'));

            List<String> ends = new ArrayList<>();
            for (int i = 0; kline.mKLineDayView.getAdapterHisQuoteData(i) != null; i++) {
                ends.add(kline.mKLineDayView.getAdapterHisQuoteData(i).getDateTimeStamp().substring(8, 12));
            }
            assertEquals("0915", ends.get(0));
            assertEquals("1045", ends.get(ends.size() - 1));
            for (String end : ends) {
                assertEquals(end, 0, Integer.parseInt(end.substring(2)) % 15);
            }
        } finally {
            // the period chosen is kept for the next K-line page: leave it as found
            EsKLineData.getInstance().setSelectedPeriodIndex(period);
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            main.destroy();
        }
    }

    private static void swipe(View view, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A contract searched from the K-line page joins the favourites, and the page then flips through them:
     * a swipe down from it shows the favourite before it, whatever list the page was opened from.
     */
    @Test
    public void aContractSearchedFromTheKLineFlipsBackToTheFavouriteBeforeIt() throws InterruptedException {
        Application app = startEngine();
        EsFavoriteListData.getInstance().init(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.openTab(main.get(), 1);
        RecyclerView quotes = main.get().getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                .getView().findViewById(R.id.quote_recycle_view);
        quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
        ActivityController<KLineActivity> kline = Robolectric.buildActivity(KLineActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper();
        KLineActivity activity = kline.get();
        View flipper = activity.findViewById(R.id.view_flipper_and_scroll_view);
        // the first two rows of the list become favourites by the page's own key
        activity.findViewById(R.id.es_kline_toolbar_right_second).performClick();
        swipe(flipper, 900, 500);
        String second = EsKLineData.getInstance().getContract().getContractNo();
        activity.findViewById(R.id.es_kline_toolbar_right_second).performClick();

        activity.findViewById(R.id.es_kline_toolbar_right_first).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        EsSearchActivity search = Robolectric.buildActivity(EsSearchActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EsSearchActivityTest.search(search, "豆粕");
        RecyclerView results = search.findViewById(R.id.es_search_activity_rv_result);
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_search_main).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EsKLineData.getInstance().getContract().getContractNo().startsWith("DCE|F|M|"));

        swipe(flipper, 500, 900);
        assertEquals(second, EsKLineData.getInstance().getContract().getContractNo());
        kline.pause().stop().destroy();
        main.destroy();
    }

    /** A sideways swipe that starts on the K-line chart and drifts down off it belongs to the chart: the tab stays. */
    @Test
    public void aSidewaysSwipeFromTheChartKeepsTheKLineTab() {
        startEngine();
        ActivityController<KLineActivity> controller = openCopper().visible();
        try {
            KLineActivity activity = controller.get();
            activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
            ShadowLooper.idleMainLooper();
            FlipperAndScrollView flipper = activity.findViewById(R.id.view_flipper_and_scroll_view);
            View kline = flipper.getCurrentView();
            int x = kline.getWidth() - 10;
            int y = kline.getHeight() / 2;
            int dy = kline.getHeight() - y + 20;
            int dx = Math.max(400, dy);
            long now = SystemClock.uptimeMillis();
            flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 4; step++) {
                flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE,
                        x - dx * step / 4f, y + dy * step / 4f, 0));
            }
            flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - dx, y + dy, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(EsKLineData.VIEW_PAGE_ITEM_KLINE_POSITION, EsKLineData.getInstance().getTabCurrentIndex());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The K-line tools menu's stop key is named as the page it opens (its stop-loss open order). */
    @Test
    public void theToolsMenusStopKeyNamesThePageItOpens() {
        Application app = startEngine();
        ActivityController<KLineActivity> kline = openCopper();
        kline.get().findViewById(R.id.es_kline_toolbar_right_first).performClick();
        TextView stop = (TextView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(3);
        stop.performClick();
        ActivityController<EsStopLossOpenActivity> page = Robolectric.buildActivity(EsStopLossOpenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(((TextView) page.get().findViewById(R.id.toolbar_title)).getText().toString(), stop.getText().toString());
        page.pause().stop().destroy();
        kline.pause().stop().destroy();
    }

    /** The stop-loss open page's quote panel names its last figure as the quote lists name it: the lots of the last trade (2). */
    @Test
    public void theStopLossOpenPanelsLastFigureIsNamedTheLastTradesLots() {
        Application app = startEngine();
        StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L,
                new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice(), 2);
        ActivityController<KLineActivity> kline = open("DCE|F|M|2505");
        kline.get().findViewById(R.id.es_kline_toolbar_right_first).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(3).performClick();
        ActivityController<EsStopLossOpenActivity> page = Robolectric.buildActivity(EsStopLossOpenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("2", ((TextView) page.get().findViewById(R.id.textView_trade_panel_totalQty_vertical)).getText().toString());
        assertEquals(EstarFieldTransformation.getSingleQuoteTitle(app, "lastQty"),
                ((TextView) page.get().findViewById(R.id.textView_trade_panel_totalQtyTitle_vertical)).getText().toString());
        page.pause().stop().destroy();
        kline.pause().stop().destroy();
    }

    /** The tools menu's Position ranking from COMEX gold, an exchange the rankings lack, ranks the first exchange's commodity. */
    @Test
    public void theToolsMenusRankingsFromAnOuterMarketShowTheFirstExchange() {
        Application app = startEngine();
        ActivityController<KLineActivity> kline = open("COMEX|F|GC|2502");
        kline.get().findViewById(R.id.es_kline_toolbar_right_first).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(4).performClick();
        ActivityController<com.zenbenia.ui.quote.champion.EsChampionListActivity> page = Robolectric.buildActivity(
                com.zenbenia.ui.quote.champion.EsChampionListActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("白糖", ((TextView) page.get().findViewById(R.id.es_champion_list_tv_commodity)).getText().toString());
        assertEquals(4, ((RecyclerView) page.get().findViewById(R.id.es_champion_list_rv_position)).getAdapter().getItemCount());
        page.pause().stop().destroy();
        kline.pause().stop().destroy();
    }

    /**
     * On a K-line turned sideways, the price warning's keyboard is whole on the screen: a price with 0 in it is typed and
     * confirmed; the dialog's title, fields and their frames' titles read on its white card, in the day and the night skin.
     */
    @Test
    @Config(qualifiers = "land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSidewaysKLineTakesAPriceWarningTypedOnItsKeyboard() {
        Application app = startEngine();
        inBothSkins(() -> {
            ActivityController<KLineActivity> kline = openCopper();
            kline.visible();
            kline.get().findViewById(R.id.es_kline_full_toolbar_right_first).performClick();
            ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
            Dialog warning = ShadowDialog.getLatestDialog();
            for (int text : new int[]{R.id.es_base_custom_dialog_title, R.id.es_price_warn_et_contract_name,
                    R.id.es_base_custom_dialog_cancel}) {
                PbMarketDetailTest.assertReadsOnItsFill(warning.findViewById(text));
            }
            EsTradeFragmentTest.assertFrameTitleReads(warning.findViewById(R.id.es_price_warn_price_ceiling));
            warning.findViewById(R.id.es_price_warn_et_price_ceiling)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowLooper.idleMainLooper();
            Rect shown = new Rect();
            for (int key : new int[]{R.id.button_trade_keyboard_key7, R.id.button_trade_keyboard_key0,
                    R.id.ImageView_trade_keyboard_keyDone}) {
                View view = warning.findViewById(key);
                assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
                view.performClick();
            }
            assertEquals("70", ((TextView) warning.findViewById(R.id.es_price_warn_et_price_ceiling)).getText().toString());
            warning.dismiss();
            kline.pause().stop().destroy();
        });
    }
}
