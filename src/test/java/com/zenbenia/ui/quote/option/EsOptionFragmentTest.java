package com.zenbenia.ui.quote.option;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The option tab of the main page: the T-quote of the engine stand-in's first series, a row per
 * strike with the call's and the put's quotes either side.
 */
@RunWith(RobolectricTestRunner.class)
public class EsOptionFragmentTest {

    @Test
    public void theOptionTabListsTheSeriesCallsAndPutsByStrike() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MainActivityTest.openTab(main, 3);
        EsOptionFragment option = (EsOptionFragment) main.getSupportFragmentManager()
                .findFragmentByTag(EsOptionFragment.class.getName());

        RecyclerView strikes = option.getView().findViewById(R.id.es_view_option_t_list_rv_strike);
        RecyclerView calls = option.getView().findViewById(R.id.es_view_option_t_list_rv_call);
        RecyclerView puts = option.getView().findViewById(R.id.es_view_option_t_list_rv_put);
        assertEquals(2, strikes.getChildCount());
        assertEquals("72000", text(strikes, 0, R.id.es_item_strike_price_tv_strike_price));
        assertEquals("74000", text(strikes, 1, R.id.es_item_strike_price_tv_strike_price));
        assertEquals(price("SHFE|O|CU|2502C72000"), text(calls, 0, R.id.es_item_list_option_tv_last_price));
        assertEquals(price("SHFE|O|CU|2502P74000"), text(puts, 1, R.id.es_item_weakness_list_option_tv_last_price));
        // copper at 739xx: the 72000 call is in the money, the 74000 call out of it, and the puts the other
        // way round; the two kinds of row stand apart
        int in = background(calls, 0);
        assertNotEquals(in, background(calls, 1));
        assertEquals(in, background(puts, 1));
        assertEquals(background(calls, 1), background(puts, 0));
        controller.destroy();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static int background(RecyclerView list, int row) {
        View main = list.getChildAt(row).findViewById(R.id.es_item_list_option_ll_main);
        return ((ColorDrawable) main.getBackground()).getColor();
    }

    private static String price(String contractNo) {
        return new QuoteBetData(EsDataApi.getContract(contractNo)).getLastPriceString();
    }
}
