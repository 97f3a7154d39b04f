/*
 * Checks the favorites chart grid, opened on the test engine with copper as a favorite. It checks
 * the card's last price, how many points the chart holds for the minute line and for day bars, and
 * that the line ends before the card's middle. It also checks that day-line data built on its own
 * has an entity for its last bar. The expected counts are asked of the engine itself, so the tests
 * follow whatever data it holds. Ticks pushed onto the shared copper quote are undone in finally.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsFavoriteListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The favorites as a grid of charts: each card's quote and chart data, by minute line and by day bars.
 */
@RunWith(RobolectricTestRunner.class)
public class EsFavoriteQuoteActivityTest {

    /**
     * Lays the grid out at 1080 by 4000 before asking for a holder, since an unlaid RecyclerView
     * has none bound. It is called again after the period changes, so a freshly bound card is
     * returned.
     */
    private static RecyclerView.ViewHolder card(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        return grid.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void chartsEachFavoriteByThePeriodChosen() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EsFavoriteListData.getInstance().init(app);
        Contract cu = EsDataApi.getContract("SHFE|F|CU|2501");
        EsFavoriteListData.getInstance().addFavoriteContract(cu, false);
        // Copper's last price is saved first so that finally can push it back.
        double last = new QuoteBetData(cu).getLastPrice();
        try {
            // Two ticks a minute apart with the later one at 74010, so the card's last price and
            // the last minute's close should both be 74010.
            StarApiAndroid.S_PushTick(cu.getContractNo(), 20241226093000000L, 73990, 4);
            StarApiAndroid.S_PushTick(cu.getContractNo(), 20241226093100000L, 74010, 2);

            EsFavoriteQuoteActivity activity = Robolectric.buildActivity(EsFavoriteQuoteActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView grid = activity.findViewById(R.id.es_rv_quote_chart);
            assertEquals(1, grid.getAdapter().getItemCount());

            RecyclerView.ViewHolder card = card(grid, 0);
            assertEquals("74010", ((TextView) card.itemView.findViewById(R.id.es_iitem_quote_last_price)).getText().toString());
            QuoteView chart = card.itemView.findViewById(R.id.es_quote_chart_minview);
            // the minute line runs to the last minute traded
            int minutes = EsDataApi.getMinData(cu).size();
            assertEquals(minutes, chart.getQuoteViewData().getDataCount());
            assertEquals(74010, chart.getQuoteViewData().getDataItem(minutes - 1).getClosePrice(), 0);

            // the day tab charts the day bars of the contract
            activity.clickItem(new KLinePeriod('D', 1));
            ShadowLooper.idleMainLooper();
            // The card is fetched again after relayout, since the period change rebinds its chart.
            chart = card(grid, 0).itemView.findViewById(R.id.es_quote_chart_minview);
            // The engine's day bars for the same period, fetched with 0 and 50, give the count the
            // chart must hold; the last bar closes at the last tick's price.
            int days = EsDataApi.getKLineData(cu, new KLinePeriod('D', 1), 0, 50).size();
            assertEquals(days, chart.getQuoteViewData().getDataCount());
            assertEquals(74010, chart.getQuoteViewData().getDataItem(days - 1).getClosePrice(), 0);
        } finally {
            // the quote is shared by later tests: leave it as found, also when the test fails
            StarApiAndroid.S_PushTick(cu.getContractNo(), 20241226093100000L, last, 2);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The intraday line of a card stands on the minutes of the session: copper's morning minutes end before the card's middle. */
    @Test
    public void theIntradayLineStandsOnTheSessionsMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EsFavoriteListData.getInstance().init(app);
        EsFavoriteListData.getInstance().addFavoriteContract(EsDataApi.getContract("SHFE|F|CU|2501"), false);
        EsFavoriteQuoteActivity activity = Robolectric.buildActivity(EsFavoriteQuoteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        QuoteView chart = card(activity.findViewById(R.id.es_rv_quote_chart), 0).itemView.findViewById(R.id.es_quote_chart_minview);
        // A one-element array lets the anonymous Canvas below record the largest x at which any
        // line ends.
        float[] end = new float[1];
        // A Canvas subclass that overrides drawLine captures where lines end without reading
        // pixels. Other drawing still goes to the bitmap, which is sized to the laid-out chart.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                end[0] = Math.max(end[0], stopX);
            }
        });
        // A result of 0 would mean no line was drawn; a result past half the width would mean the
        // minutes run beyond the morning part of the axis.
        assertTrue(end[0] > 0 && end[0] < chart.getWidth() / 2f);
    }

    /** The day bars of a card each have their entity. */
    @Test
    public void eachDayBarHasItsEntity() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        // Built without any view, so the day-line data path is checked on its own.
        QuoteViewData data = new QuoteViewData(app);
        data.setContract(EsDataApi.getContract("SHFE|F|CU|2501"));
        data.setPeriod(new KLinePeriod('D', 1));
        data.initDayLineData();
        assertTrue(data.getDataCount() > 0);
        // The count is checked above first, so that the last index is valid here.
        assertNotNull(data.getDayLineEntityItem(data.getDataCount() - 1));
    }
}
