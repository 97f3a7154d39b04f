package com.zenbenia.ui.quote.champion;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's row of the position ranking opens its trend over the trading days that the engine
 * ranks; the trend's member opens the list of the day's member companies, and the one picked
 * becomes the trend's member.
 */
@RunWith(RobolectricTestRunner.class)
public class EsChampionTrendActivityTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ranking page as the app opens it, its first member's row tapped. */
    private static ActivityController<EsChampionListActivity> openRankingAndTapTheFirstRow() {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        ActivityController<EsChampionListActivity> ranking = Robolectric.buildActivity(EsChampionListActivity.class,
                new Intent(app, EsChampionListActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = ranking.get().findViewById(R.id.es_champion_list_rv_position);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        return ranking;
    }

    @Test
    public void aMembersRowOpensItsTrendAndTheCompanyList() {
        ActivityController<EsChampionListActivity> ranking = openRankingAndTapTheFirstRow();
        Intent trendIntent = shadowOf(ranking.get()).getNextStartedActivity();
        assertEquals("中信期货", trendIntent.getStringExtra("member"));
        assertEquals("ZCE|F|SR", trendIntent.getStringExtra("contractNo"));

        // each trading day's ranking is asked for, and the member is ranked on two of them
        ActivityController<EsChampionTrendActivity> trend = Robolectric.buildActivity(EsChampionTrendActivity.class, trendIntent).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("中信期货", text(trend.get(), R.id.es_champion_trend_tv_company));
        assertEquals("", text(trend.get(), R.id.es_champion_trend_tv_message));

        trend.get().findViewById(R.id.es_champion_trend_tv_company).performClick();
        ShadowActivity.IntentForResult companiesIntent = shadowOf(trend.get()).getNextStartedActivityForResult();
        assertEquals("20241226", companiesIntent.intent.getStringExtra("date"));
        ActivityController<EsChampionCompanyListActivity> companies =
                Robolectric.buildActivity(EsChampionCompanyListActivity.class, companiesIntent.intent).setup();
        ShadowLooper.idleMainLooper();
        ListView list = companies.get().findViewById(R.id.es_activity_simple_list_lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("华泰期货", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        shadowOf(trend.get()).receiveResult(companiesIntent.intent, shadowOf(companies.get()).getResultCode(),
                shadowOf(companies.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("华泰期货", text(trend.get(), R.id.es_champion_trend_tv_company));
        assertEquals("", text(trend.get(), R.id.es_champion_trend_tv_message));

        companies.destroy();
        trend.destroy();
        ranking.destroy();
    }

    /** Back from a member's trend, which asked for the ranking of each trading day, the ranking shows its own day's rows. */
    @Test
    public void theRankingIsAsItWasBackFromAMembersTrend() {
        ActivityController<EsChampionListActivity> ranking = openRankingAndTapTheFirstRow();
        RecyclerView rows = ranking.get().findViewById(R.id.es_champion_list_rv_position);

        // the trend covers the ranking, as the system does it, then is left
        ranking.pause().stop();
        ActivityController<EsChampionTrendActivity> trend = Robolectric.buildActivity(EsChampionTrendActivity.class,
                shadowOf(ranking.get()).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        trend.pause().stop().destroy();
        ranking.restart().resume();
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("", text(ranking.get(), R.id.es_champion_list_tv_message));
        ranking.destroy();
    }
}
