/*
 * Robolectric tests that drive the chart-settings page and the K-line page together, checking that
 * settings changes reach the chart. Parameters, unticked indicators and deleted or moved periods
 * are saved through the shared EsKLineData singleton and read back when a K-line page is opened.
 * Indicator values are recomputed by hand from the day view's bars and compared with what the
 * view's entities hold after taps cycle the main, child and volume panes. EsKLineData keeps keys,
 * parameters and periods between tests, so tests that change them restore them in finally blocks.
 * The helpers reach private view state by reflection and tap at the centres of the panes' rects.
 */
package com.zenbenia.ui.quote.kline;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.common.setting.EsSettingFragmentTest;
import com.zenbenia.ui.common.setting.quote.kline.EsChartSettingActivity;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineParam;
import com.zenbenia.ui.quote.kline.draw.IndexDraw;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The indicators the K-line page switches to by a tap on a pane (BOLL on the candles, KDJ, RSI, WR
 * and CR below them, MV in the volume pane), worked out here by hand from the engine's day bars; those
 * that chart settings turn off are skipped, and its parameters and periods are the K-line's.
 */
@RunWith(RobolectricTestRunner.class)
public class KLineIndicatorTest {

    /**
     * Reads a private field of the day view by its name through reflection. The tests use it for
     * the pane rects, the child draw and the JSON of enabled indicators, so renaming any of those
     * fields makes getDeclaredField throw NoSuchFieldException.
     */
    private static Object field(EsKLineDayView day, String name) throws Exception {
        Field field = EsKLineDayView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(day);
    }

    /**
     * Sends one ACTION_UP at the centre of the named pane's rect straight to onSingleTapUp,
     * bypassing gesture detection. The view must already have been drawn, since drawing is what
     * places the rects.
     */
    private static void tap(EsKLineDayView day, String rect) throws Exception {
        Rect r = (Rect) field(day, rect);
        long now = SystemClock.uptimeMillis();
        day.onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    /**
     * Builds a parameter list in the given order, every entry labelled N. For example, params("5",
     * "2.0") gives BOLL a period of 5 and a width of 2 deviations.
     */
    private static ArrayList<KLineParam> params(String... values) {
        ArrayList<KLineParam> params = new ArrayList<>();
        for (String value : values) {
            params.add(new KLineParam("N", value));
        }
        return params;
    }

    /** The K-line page of 沪铜2501 on its K-line tab, drawn once. */
    private static ActivityController<KLineActivity> openKLine() {
        ActivityController<KLineActivity> controller = KLineActivityTest.openCopper();
        KLineActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Switches from the page's first tab to the K-line tab; idling the looper then runs
        // whatever the click posted.
        activity.findViewById(R.id.es_kline_nav_button_kline).performClick();
        ShadowLooper.idleMainLooper();
        // Drawing the whole window onto an offscreen bitmap lays out the panes, so their rects
        // exist before any tap.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return controller;
    }

    private static EsKLineDayView dayView(KLineActivity activity) {
        // The flipper's current child is the KLineView shown, and its day view holds the bars and
        // indicator values the tests read.
        return ((KLineView) ((FlipperAndScrollView) activity.findViewById(R.id.view_flipper_and_scroll_view)).getCurrentView()).mKLineDayView;
    }

    /**
     * Settings' chart settings, parameter configure: MA's first average set to 3 bars, SAR unticked and the week
     * period deleted. The K-line then draws MA over 3 bars, skips SAR on a tap and offers no week.
     */
    @Test
    public void theChartSettingsParametersIndicatorsAndPeriodsAreTheKLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clicking the chart-settings row starts an activity; its intent is taken from the shadow
        // application and used to build the settings page.
        EsSettingFragmentTest.settings().findViewById(R.id.es_fragment_login_rl_char_setting).performClick();
        ActivityController<EsChartSettingActivity> settings =
                Robolectric.buildActivity(EsChartSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ActivityController<KLineActivity> controller = null;
        // The singleton is taken before the try so that the finally block can put its MA
        // parameters, periods and main key back even when an assertion fails.
        EsKLineData data = EsKLineData.getInstance();
        try {
            EsChartSettingActivity page = settings.get();
            page.findViewById(R.id.es_activity_chart_setting_rl_parameter_configure).performClick();
            ViewGroup indexes = page.findViewById(R.id.es_activity_chart_setting_ll_indexes);
            // The first row of the index list is MA. Child 0 is its name and child 1 its values,
            // where zeros fill the unused slots.
            ViewGroup ma = (ViewGroup) indexes.getChildAt(0);
            assertEquals("MA", ((TextView) ma.getChildAt(0)).getText().toString());
            assertEquals("5,10,20,0,0,0,0,0", ((TextView) ma.getChildAt(1)).getText().toString());
            // Clicking the values opens a dialog whose second child is the field for the first
            // average. Setting it to 3 and confirming changes only that value.
            ma.getChildAt(1).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText("3");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("3,10,20,0,0,0,0,0", ((TextView) ma.getChildAt(1)).getText().toString());
            // The third row is SAR; clicking its name unticks it.
            ViewGroup sar = (ViewGroup) indexes.getChildAt(2);
            assertEquals("SAR", ((TextView) sar.getChildAt(0)).getText().toString());
            sar.getChildAt(0).performClick();
            ViewGroup periods = page.findViewById(R.id.es_activity_chart_setting_ll_periods);
            // The fifth period row is the week. Its child 2 is the delete key, and deleting it
            // leaves eight rows.
            ViewGroup week = (ViewGroup) periods.getChildAt(4);
            assertEquals(page.getString(R.string.es_kline_period_unit_week), ((TextView) week.getChildAt(0)).getText().toString());
            ((TextView) week.getChildAt(2)).performClick();
            assertEquals(8, periods.getChildCount());

            controller = openKLine();
            EsKLineDayView day = dayView(controller.get());
            int last = 0;
            // Probes the adapter until it returns null, so last ends as the index of the newest
            // bar.
            while (day.getAdapterHisQuoteData(last + 1) != null) {
                last++;
            }
            // Average of the last three closes, each divided by 3 as it is added; closes 10, 11
            // and 12 give 11.
            double mean = 0;
            for (int i = last - 2; i <= last; i++) {
                mean += day.getAdapterHisQuoteData(i).getClosePrice() / 3;
            }
            assertEquals(mean, day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_MA)[0], 1e-6);
            // One tap from MA lands on BOLL. With EMA off by default, that shows the unticked SAR
            // was skipped.
            tap(day, "mMainRect");
            assertEquals(EsKLineData.KEY_BOLL, data.getMainParamsKey());
            ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.es_kline_tab_view)).getChildAt(0);
            // The tab strip mirrors the settings: eight periods and no week among them.
            assertEquals(8, tabs.getChildCount());
            for (int i = 0; i < tabs.getChildCount(); i++) {
                assertNotEquals(page.getString(R.string.es_kline_period_unit_week),
                        ((TextView) tabs.getChildAt(i).findViewById(R.id.es_kline_period_tab_name)).getText().toString());
            }
        } finally {
            settings.pause().stop().destroy();
            data.saveKLineParam(app, EsKLineData.KEY_MA, data.getDefaultInfo(EsKLineData.KEY_MA));
            data.resetPeriod(app);
            if (controller != null) {
                // Cycles the main key back to MA so that the next test starts from the default
                // main indicator.
                while (!EsKLineData.KEY_MA.equals(data.getMainParamsKey())) {
                    data.getNextMainParamsKey();
                }
                controller.pause().stop().destroy();
            }
        }
    }

    /** Chart settings' period keys (a period's Up and Delete, and Default periods) read on the page in the day and the night skin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChartSettingsPeriodKeysReadInBothSkins() {
        // Runs the body once in the day skin and once in the night skin.
        KLineActivityTest.inBothSkins(() -> {
            EsSettingFragmentTest.settings().findViewById(R.id.es_fragment_login_rl_char_setting).performClick();
            ActivityController<EsChartSettingActivity> settings = Robolectric.buildActivity(EsChartSettingActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            EsChartSettingActivity page = settings.get();
            page.findViewById(R.id.es_activity_chart_setting_rl_parameter_configure).performClick();
            // ButterKnife's click debounce re-arms on the main looper, for the next click
            ShadowLooper.idleMainLooper();
            // The second period row; its children 1 and 2 are the up and delete keys checked
            // below.
            ViewGroup minute = (ViewGroup) ((ViewGroup) page.findViewById(R.id.es_activity_chart_setting_ll_periods)).getChildAt(1);
            PbMarketDetailTest.assertReadsOnItsFill((TextView) minute.getChildAt(1));
            PbMarketDetailTest.assertReadsOnItsFill((TextView) minute.getChildAt(2));
            PbMarketDetailTest.assertReadsOnItsFill(page.findViewById(R.id.es_activity_chart_setting_tv_reset_period));
            settings.pause().stop().destroy();
        });
    }

    /**
     * MACD's short period typed as 12.5 on the keyboard: the minute chart reads it as a whole number, so
     * the field takes digits only, and the minute chart draws.
     */
    @Test
    public void aWholeNumberParameterTakesOnlyDigitsAndTheMinuteChartDraws() {
        Application app = RuntimeEnvironment.getApplication();
        EsSettingFragmentTest.settings().findViewById(R.id.es_fragment_login_rl_char_setting).performClick();
        ActivityController<EsChartSettingActivity> settings =
                Robolectric.buildActivity(EsChartSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ActivityController<KLineActivity> controller = null;
        try {
            EsChartSettingActivity page = settings.get();
            page.findViewById(R.id.es_activity_chart_setting_rl_parameter_configure).performClick();
            ViewGroup indexes = page.findViewById(R.id.es_activity_chart_setting_ll_indexes);
            ViewGroup macd = null;
            for (int i = 0; i < indexes.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) indexes.getChildAt(i);
                // Scans every row and keeps the last one whose title is MACD; there is no early
                // break.
                macd = "MACD".contentEquals(((TextView) row.getChildAt(0)).getText()) ? row : macd;
            }
            macd.getChildAt(1).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's second child is the short-period field. It is cleared first so that the
            // typed text stands alone.
            EditText shortPeriod = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
            shortPeriod.setText("");
            // Types through an input connection as a keyboard does. The dot does not get in, so
            // 12.5 becomes 125, as the next assertion shows.
            shortPeriod.onCreateInputConnection(new EditorInfo()).commitText("12.5", 1);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The values are the short, long and signal periods; only the first changed.
            assertEquals("125,26,9", ((TextView) macd.getChildAt(1)).getText().toString());

            controller = KLineActivityTest.openCopper();
            View root = controller.get().getWindow().getDecorView();
            // Opens the minute tab and draws it. The test passes if drawing with a period of 125
            // throws nothing.
            controller.get().findViewById(R.id.es_kline_nav_button_min).performClick();
            ShadowLooper.idleMainLooper();
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            settings.pause().stop().destroy();
            // Restores MACD's default parameters so the long short period does not leak into later
            // tests.
            EsKLineData.getInstance().saveKLineParam(app, EsKLineData.KEY_MACD,
                    EsKLineData.getInstance().getDefaultInfo(EsKLineData.KEY_MACD));
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapsOnThePanesSwitchToIndicatorsWorkedOutFromTheDayBars() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the data engine for the application, then idles the main looper so its startup
        // work finishes before the page opens.
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EsKLineData data = EsKLineData.getInstance();
        ActivityController<KLineActivity> controller = null;
        try {
            // periods of 5 so that the six day bars of the engine give values
            data.saveKLineParam(app, EsKLineData.KEY_BOLL, params("5", "2.0"));
            data.saveKLineParam(app, EsKLineData.KEY_KDJ, params("5", "3", "3"));
            data.saveKLineParam(app, EsKLineData.KEY_WR, params("5"));
            data.saveKLineParam(app, EsKLineData.KEY_MV, params("3", "5"));
            data.saveKLineParam(app, EsKLineData.KEY_CR, params("3", "2", "0", "0", "0"));
            controller = openKLine();
            KLineActivity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            EsKLineDayView day = dayView(activity);
            // Counts the day bars by probing until the adapter returns null.
            int count = 0;
            while (day.getAdapterHisQuoteData(count) != null) {
                count++;
            }
            // One array per field, indexed like the adapter, so the formulas below can reach back
            // over earlier bars.
            double[] high = new double[count];
            double[] low = new double[count];
            double[] close = new double[count];
            double[] volume = new double[count];
            for (int i = 0; i < count; i++) {
                HisQuoteData bar = day.getAdapterHisQuoteData(i);
                volume[i] = bar.getVolume().doubleValue();
                high[i] = bar.getHighPrice();
                low[i] = bar.getLowPrice();
                close[i] = bar.getClosePrice();
            }
            int last = count - 1;

            // the main pane: MA, (EMA is off by default) SAR, then BOLL(5, 2): mean and 2 deviations of the last 5 closes
            tap(day, "mMainRect");
            // Redraws between the two taps so the pane is laid out again for the indicator now
            // shown.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            tap(day, "mMainRect");
            assertEquals(EsKLineData.KEY_BOLL, data.getMainParamsKey());
            double mean = 0;
            for (int i = last - 4; i <= last; i++) {
                mean += close[i] / 5;
            }
            // Population variance: each squared distance is divided by 5, not by 4.
            double variance = 0;
            for (int i = last - 4; i <= last; i++) {
                variance += (close[i] - mean) * (close[i] - mean) / 5;
            }
            double[] boll = day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_BOLL);
            assertEquals(mean, boll[0], 1e-6);
            assertEquals(mean + 2 * Math.sqrt(variance), boll[1], 1e-6);
            // Bar 3 has only four closes before and including it, so BOLL(5) gives no value there
            // and its middle line is NaN.
            assertTrue(Double.isNaN(day.getAdapterKLineEntity(3).getIndexValues(EsKLineData.KEY_BOLL)[0]));

            // PUBU's six values fill two rows of the pane's title: each is drawn once, whole on the chart
            tap(day, "mMainRect");
            ArrayList<String> pubu = new ArrayList<>();
            // A canvas that records, instead of drawing, each PUBU label whose trimmed text ends
            // inside the view's width. The name is cut at the colon.
            day.draw(new Canvas(Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (text.startsWith("PUBU") && x + paint.measureText(text.trim()) <= day.getViewWidth()) {
                        pubu.add(text.substring(0, text.indexOf(':')));
                    }
                }
            });
            assertEquals("[PUBU4, PUBU6, PUBU9, PUBU13, PUBU18, PUBU24]", pubu.toString());

            // the child pane: MACD, (KD is off) KDJ(5, 3, 3) from K = D = 50, drawn on the pane's own scale
            tap(day, "mChildRect");
            assertEquals(EsKLineData.KEY_KDJ, data.getChildParamsKey());
            // Once KDJ is chosen, the child pane is drawn by an IndexDraw.
            assertTrue(field(day, "mChildDraw") instanceof IndexDraw);
            // K and D start at 50, and bar 4 is the first with five bars behind it. An RSV of 80
            // then gives K = (80 + 100) / 3 = 60 and D = (60 + 100) / 3 = 53.33.
            double k = 50;
            double d = 50;
            double hh = 0;
            double ll = 0;
            for (int i = 4; i <= last; i++) {
                // Highest high and lowest low of the five bars ending at i. After the loop they
                // hold the last bar's values, which WR reuses below.
                hh = Math.max(Math.max(high[i], high[i - 1]), Math.max(Math.max(high[i - 2], high[i - 3]), high[i - 4]));
                ll = Math.min(Math.min(low[i], low[i - 1]), Math.min(Math.min(low[i - 2], low[i - 3]), low[i - 4]));
                k = ((close[i] - ll) / (hh - ll) * 100 + 2 * k) / 3;
                d = (k + 2 * d) / 3;
            }
            double[] kdj = day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_KDJ);
            assertEquals(k, kdj[0], 1e-6);
            assertEquals(d, kdj[1], 1e-6);
            // J is 3K − 2D.
            assertEquals(3 * k - 2 * d, kdj[2], 1e-6);

            // RSI(7): smoothed rises over smoothed moves of the close
            tap(day, "mChildRect");
            // Seeded with the first change, then smoothed with weight 1/7. Changes of +1 then −1
            // give up = 6/7 and move = 1, so RSI = 85.7.
            double up = Math.max(close[1] - close[0], 0);
            double move = Math.abs(close[1] - close[0]);
            for (int i = 2; i <= last; i++) {
                up = (Math.max(close[i] - close[i - 1], 0) + 6 * up) / 7;
                move = (Math.abs(close[i] - close[i - 1]) + 6 * move) / 7;
            }
            assertEquals(up / move * 100, day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_RSI)[0], 1e-6);

            // (SLOWKD is off) WR(5): the close's distance under the 5-bar high, over the 5-bar range
            tap(day, "mChildRect");
            // Uses hh and ll from the KDJ loop, the high and low of the last five bars.
            assertEquals((hh - close[last]) / (hh - ll) * 100,
                    day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_WR)[0], 1e-6);

            // MV and CR (off by default, turned on here): MV(3, 5) the volume's averages over the
            // volume pane; (BIAS) CR(3) the highs over and lows under the previous bar's middle, its
            // MA1 the average of CR over 2 bars shifted 2 / 2.5 + 1 = 1 bar on
            JSONObject json = (JSONObject) field(day, "mJson");
            json.put(EsKLineData.KEY_MV, true);
            json.put(EsKLineData.KEY_CR, true);
            // One tap on the volume pane moves from CJL to MV.
            tap(day, "mVolumeRect");
            assertEquals(EsKLineData.KEY_MV, data.getVolumeParamsKey());
            double[] mv = day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_MV);
            assertEquals((volume[last] + volume[last - 1] + volume[last - 2]) / 3, mv[0], 1e-6);
            assertEquals((volume[last] + volume[last - 1] + volume[last - 2] + volume[last - 3] + volume[last - 4]) / 5,
                    mv[1], 1e-6);
            // From WR, the first tap gives BIAS and the second gives CR.
            tap(day, "mChildRect");
            tap(day, "mChildRect");
            assertEquals(EsKLineData.KEY_CR, data.getChildParamsKey());
            // CR starts at bar 3: its three bars reach back to bar 1, whose previous bar is bar 0.
            double[] cr = new double[count];
            for (int i = 3; i <= last; i++) {
                double rise = 0;
                double fall = 0;
                for (int j = i - 2; j <= i; j++) {
                    // The middle of the previous bar. For example, high 12 and low 10 give 11; a
                    // bar with high 13 and low 10.5 then adds 2 to rise and 0.5 to fall.
                    double mid = (high[j - 1] + low[j - 1]) / 2;
                    rise += Math.max(0, high[j] - mid);
                    fall += Math.max(0, mid - low[j]);
                }
                cr[i] = rise / fall * 100;
            }
            double[] crValues = day.getAdapterKLineEntity(last).getIndexValues(EsKLineData.KEY_CR);
            // Only CR and MA1 come back, since the last three CR periods were set to 0.
            assertEquals(2, crValues.length);
            assertEquals(cr[last], crValues[0], 1e-6);
            // MA1 over 2 bars, shifted one bar back, so it averages the two CR values before the
            // last.
            assertEquals((cr[last - 1] + cr[last - 2]) / 2, crValues[1], 1e-6);
            // Draws the window with CR in the child pane and MV in the volume pane; this must not
            // throw.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            // Cycles the three pane keys back to MA, MACD and CJL, then saves them so the stored
            // choice matches.
            while (!EsKLineData.KEY_MA.equals(data.getMainParamsKey())) {
                data.getNextMainParamsKey();
            }
            while (!EsKLineData.KEY_MACD.equals(data.getChildParamsKey())) {
                data.getNextChildParamsKey();
            }
            while (!EsKLineData.KEY_CJL.equals(data.getVolumeParamsKey())) {
                data.getNextVolumeParamsKey();
            }
            data.saveCurrentParamsKey(app);
            for (String key : new String[]{EsKLineData.KEY_BOLL, EsKLineData.KEY_KDJ, EsKLineData.KEY_WR,
                    EsKLineData.KEY_MV, EsKLineData.KEY_CR}) {
                // Puts back the default parameters of every indicator this test changed.
                data.saveKLineParam(app, key, data.getDefaultInfo(key));
            }
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** 豆粕2505's day K-line tapped on to SMA: its five averages, that just fit the chart's width, are each drawn once. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTitleThatJustFitsDrawsEachValueOnce() throws Exception {
        Application app = KLineActivityTest.startEngine();
        EsKLineData data = EsKLineData.getInstance();
        // Opens the page for the contract code given as it stands.
        ActivityController<KLineActivity> controller = KLineActivityTest.open("DCE|F|M|2505");
        try {
            controller.get().findViewById(R.id.es_kline_nav_button_kline).performClick();
            ShadowLooper.idleMainLooper();
            EsKLineDayView day = dayView(controller.get());
            PbMarketDetailTest.drawnTexts(day); // drawn once, so that its panes have their places for the taps
            // Taps the main pane until SMA is the chosen main indicator.
            while (!EsKLineData.KEY_SMA.equals(data.getMainParamsKey())) {
                tap(day, "mMainRect");
            }
            ArrayList<String> sma = PbMarketDetailTest.drawnTexts(day);
            // Keeps only the SMA labels, each cut at its colon, so duplicates or a missing average
            // show in the list.
            sma.removeIf(text -> !text.startsWith(EsKLineData.KEY_SMA));
            sma.replaceAll(text -> text.substring(0, text.indexOf(':')));
            assertEquals("[SMA5, SMA10, SMA20, SMA40, SMA60]", sma.toString());
        } finally {
            while (!EsKLineData.KEY_MA.equals(data.getMainParamsKey())) {
                data.getNextMainParamsKey();
            }
            data.saveCurrentParamsKey(app);
            controller.pause().stop().destroy();
        }
    }

    /** On a narrow screen 沪铜2501's MACD values overrun the child pane's title: each is still drawn once, whole on the chart. */
    @Test
    @Config(qualifiers = "w160dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void macdValuesPastTheRowsEndTakeASecondRow() {
        KLineActivityTest.startEngine();
        ActivityController<KLineActivity> controller = openKLine();
        try {
            EsKLineDayView day = dayView(controller.get());
            // MACD is the default child indicator, so no tap is needed.
            assertEquals(EsKLineData.KEY_MACD, EsKLineData.getInstance().getChildParamsKey());
            ArrayList<String> macd = new ArrayList<>();
            day.draw(new Canvas(Bitmap.createBitmap(day.getWidth(), day.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    // Records DIF, DEA and MACD labels only when their trimmed text ends inside
                    // the view's width.
                    if (text.matches("(DIF|DEA|MACD):.*") && x + paint.measureText(text.trim()) <= day.getViewWidth()) {
                        macd.add(text.substring(0, text.indexOf(':')));
                    }
                }
            });
            assertEquals("[DIF, DEA, MACD]", macd.toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The year, the last period, chosen on the K-line, then in chart settings the day period deleted, then the
     * year moved up: each time the K-line opens again on the year, its tab marked, with its bars.
     */
    @Test
    public void aPeriodDeletedBeforeTheChosenOneOrTheChosenOneMovedUpKeepsTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        EsKLineData data = EsKLineData.getInstance();
        EsSettingFragmentTest.settings();
        ActivityController<KLineActivity> controller = openKLine();
        try {
            ViewGroup tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.es_kline_tab_view)).getChildAt(0);
            // The last tab is the year; choosing it stores it as the selected period.
            tabs.getChildAt(tabs.getChildCount() - 1).performClick();
            ShadowLooper.idleMainLooper();
            for (int step = 0; step < 2; step++) {
                // The K-line page is destroyed before the settings change and reopened after, so
                // each opening reads the stored periods afresh.
                controller.pause().stop().destroy();
                EsSettingFragmentTest.settings().findViewById(R.id.es_fragment_login_rl_char_setting).performClick();
                ActivityController<EsChartSettingActivity> settings =
                        Robolectric.buildActivity(EsChartSettingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
                ViewGroup periods = settings.get().findViewById(R.id.es_activity_chart_setting_ll_periods);
                // the day's delete key, then the year's up key
                ViewGroup row = (ViewGroup) periods.getChildAt(step == 0 ? 0 : periods.getChildCount() - 1);
                row.getChildAt(step == 0 ? row.getChildCount() - 1 : 1).performClick();
                settings.pause().stop().destroy();

                controller = openKLine();
                tabs = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.es_kline_tab_view)).getChildAt(0);
                // After the deletion the year is still the last tab. After moving it up it is
                // second from last, and it must still be selected.
                View year = tabs.getChildAt(tabs.getChildCount() - 1 - step);
                assertEquals(app.getString(R.string.es_kline_period_unit_year),
                        ((TextView) year.findViewById(R.id.es_kline_period_tab_name)).getText().toString());
                assertTrue(year.isSelected());
                assertTrue(dayView(controller.get()).getAdapterHisQuoteData(0) != null);
            }
        } finally {
            // Restores the default periods and selects the first one, so later tests open on the
            // day.
            data.resetPeriod(app);
            data.setSelectedPeriodIndex(0);
            controller.pause().stop().destroy();
        }
    }
}
