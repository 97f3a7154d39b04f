package com.zenbenia.ui.quote.champion;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The position ranking page opened for a commodity: the engine's trading days and the commodity's
 * exchange are chosen; the engine keeps no rankings, which the page tells.
 */
@RunWith(RobolectricTestRunner.class)
public class EsChampionListActivityTest {

    private static String text(EsChampionListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheCommodityAndItsLatestTradingDay() {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();

        Intent intent = new Intent(app, EsChampionListActivity.class);
        intent.putExtra("commodityNo", "SHFE|F|CU");
        EsChampionListActivity activity = Robolectric.buildActivity(EsChampionListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("SHFE", text(activity, R.id.es_champion_list_tv_exchange));
        assertEquals("沪铜", text(activity, R.id.es_champion_list_tv_commodity));
        assertEquals("20241226", text(activity, R.id.es_champion_list_tv_date));
        assertEquals("Total", text(activity, R.id.es_champion_list_tv_contract));
        assertEquals("No data", text(activity, R.id.es_champion_list_tv_message));
    }
}
