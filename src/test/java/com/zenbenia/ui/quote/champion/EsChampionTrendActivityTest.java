package com.zenbenia.ui.quote.champion;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's row of the position ranking opens its trend over the trading days; the trend's member
 * opens the list of the day's member companies. The engine keeps no rankings of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class EsChampionTrendActivityTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMembersRowOpensItsTrendAndTheCompanyList() {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        Intent intent = new Intent(app, EsChampionListActivity.class);
        intent.putExtra("commodityNo", "SHFE|F|CU");
        ActivityController<EsChampionListActivity> ranking = Robolectric.buildActivity(EsChampionListActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        // the ranking of copper as the news server answers it
        EventBus.getDefault().post(new NewsEvent(8195, JSON.parseObject("{\"Position\":["
                + "{\"rank\":1,\"member\":\"Member A\",\"qty\":1200,\"chg\":30,\"type\":1},"
                + "{\"rank\":2,\"member\":\"Member B\",\"qty\":800,\"chg\":-20,\"type\":1}],\"Buy\":[],\"Sell\":[]}")));
        RecyclerView rows = ranking.get().findViewById(R.id.es_champion_list_rv_position);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent trendIntent = shadowOf(ranking.get()).getNextStartedActivity();
        assertEquals("Member A", trendIntent.getStringExtra("member"));
        assertEquals("SHFE|F|CU", trendIntent.getStringExtra("contractNo"));

        // each trading day's ranking is asked for; the engine has none, so there is no trend
        ActivityController<EsChampionTrendActivity> trend = Robolectric.buildActivity(EsChampionTrendActivity.class, trendIntent).setup();
        assertEquals("Member A", text(trend.get(), R.id.es_champion_trend_tv_company));
        assertEquals("No data", text(trend.get(), R.id.es_champion_trend_tv_message));

        trend.get().findViewById(R.id.es_champion_trend_tv_company).performClick();
        Intent companiesIntent = shadowOf(trend.get()).getNextStartedActivityForResult().intent;
        assertEquals("20241226", companiesIntent.getStringExtra("date"));
        ActivityController<EsChampionCompanyListActivity> companies =
                Robolectric.buildActivity(EsChampionCompanyListActivity.class, companiesIntent).setup();
        assertEquals("No data", text(companies.get(), R.id.es_activity_simple_list_tv_header));

        companies.destroy();
        trend.destroy();
        ranking.destroy();
    }
}
