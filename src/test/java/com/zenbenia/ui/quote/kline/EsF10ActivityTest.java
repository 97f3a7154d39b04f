package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.quote.EsQuoteFragment;
import com.zenbenia.ui.quote.option.EsOptionFragment;
import com.zenbenia.ui.quote.option.EsOptionFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contract information page, opened from the news tab of the K-line of the first quote row: each row
 * of the commodity's facts from the engine's data, the trading sessions under their own title.
 */
@RunWith(RobolectricTestRunner.class)
public class EsF10ActivityTest {

    /** A K-line page's F10 key, shown on its News tab: the contract details page that it opens. */
    private static EsF10Activity f10Of(KLineActivity kline) {
        ShadowLooper.idleMainLooper();
        kline.findViewById(R.id.es_kline_nav_button_news).performClick();
        ShadowLooper.idleMainLooper();
        kline.findViewById(R.id.es_kline_toolbar_right_third).performClick();
        EsF10Activity activity = Robolectric.buildActivity(EsF10Activity.class, shadowOf(kline.getApplication()).getNextStartedActivity())
                .setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCommodityOfTheContract() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<KLineActivity> kline = null;
        try {
            MainActivityTest.openTab(main.get(), 1);
            RecyclerView quoteList = main.get().getSupportFragmentManager().findFragmentByTag(EsQuoteFragment.class.getName())
                    .getView().findViewById(R.id.quote_recycle_view);
            quoteList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
            kline = Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
            EsF10Activity activity = f10Of(kline.get());

            RecyclerView list = activity.findViewById(R.id.es_activity_f10_view);
            assertEquals(16, list.getAdapter().getItemCount());
            for (int i = 0; i < 16; i++) {
                assertTrue("row " + i + " empty", row(list, i, R.id.es_kline_f10_content).length() > 0);
            }
            assertEquals("Commodity", row(list, 0, R.id.es_kline_f10_title));
            assertEquals("沪铜", row(list, 0, R.id.es_kline_f10_content));
            assertEquals("5.0", row(list, 1, R.id.es_kline_f10_content));
            assertEquals("10", row(list, 3, R.id.es_kline_f10_content));
            // limits of 79700 and 67890 about a settle of 73800
            assertEquals("±8%", row(list, 4, R.id.es_kline_f10_content));
            assertEquals(app.getString(R.string.es_kline_f10_trade_time), row(list, 7, R.id.es_kline_f10_title));
            assertEquals("0900-1015,1030-1130,1330-1500", row(list, 7, R.id.es_kline_f10_content));
            assertEquals("25 tons", row(list, 13, R.id.es_kline_f10_content));
            assertEquals("CU", row(list, 14, R.id.es_kline_f10_content));
            assertEquals("上海期货交易所", row(list, 15, R.id.es_kline_f10_content));
        } finally {
            if (kline != null) {
                kline.pause().stop().destroy();
            }
            main.destroy();
        }
    }

    /**
     * An option's page, opened from the K-line of a put picked on the Options tab: each of its rows holds a figure, the
     * underlying first; its trading unit, quote unit and price limit rows are named as the futures' are, the last apart
     * from the tick size above it, and holds the limit of its underlying futures.
     */
    @Test
    public void anOptionsPriceLimitRowIsNamedAndFilledAsItsFutures() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<KLineActivity> kline = null;
        try {
            MainActivityTest.openTab(main.get(), 3);
            View option = main.get().getSupportFragmentManager().findFragmentByTag(EsOptionFragment.class.getName()).getView();
            EsOptionFragmentTest.choose(option, "郑州商品交易所", "白糖期权", "509");
            ShadowLooper.idleMainLooper();
            ((RecyclerView) option.findViewById(R.id.es_view_option_t_list_rv_put)).getChildAt(0).performClick();
            kline = Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
            EsF10Activity activity = f10Of(kline.get());

            RecyclerView list = activity.findViewById(R.id.es_activity_f10_view);
            for (int i = 0; i < 14; i++) {
                assertTrue("row " + i + " empty", row(list, i, R.id.es_kline_f10_content).length() > 0);
            }
            assertEquals("白糖 futures, one lot", row(list, 0, R.id.es_kline_f10_content));
            // its trading unit and quote unit under the names the futures' page gives them
            assertEquals(app.getString(R.string.es_kline_f10_trade_unit), row(list, 2, R.id.es_kline_f10_title));
            assertEquals("1.0", row(list, 2, R.id.es_kline_f10_content));
            assertEquals(app.getString(R.string.es_kline_f10_offer_unit), row(list, 3, R.id.es_kline_f10_title));
            assertEquals(app.getString(R.string.es_kline_f10_price_tick), row(list, 4, R.id.es_kline_f10_title));
            assertEquals(app.getString(R.string.es_kline_f10_price_range), row(list, 5, R.id.es_kline_f10_title));
            // 白糖's own page: limits of 6243 and 5537 about a settle of 5890, not a share of an option's price
            assertEquals("±6%", row(list, 5, R.id.es_kline_f10_content));
        } finally {
            if (kline != null) {
                kline.pause().stop().destroy();
            }
            main.destroy();
        }
    }
}
