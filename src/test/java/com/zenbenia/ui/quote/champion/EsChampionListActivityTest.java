package com.zenbenia.ui.quote.champion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The position ranking page opened as the settings open it: the first exchange (ZCE), its first
 * commodity and the latest trading day, the members ranked by volume over the commodity's contracts
 * with a total row; the long tab ranks the long positions; a member company's positions by contract.
 */
@RunWith(RobolectricTestRunner.class)
public class EsChampionListActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        View item = rows.findViewHolderForAdapterPosition(position).itemView;
        return text(item, R.id.es_champion_list_item_tv_rank) + " " + text(item, R.id.es_champion_list_item_tv_member)
                + " " + text(item, R.id.es_champion_list_item_tv_qty) + " " + text(item, R.id.es_champion_list_item_tv_chg);
    }

    private ActivityController<EsChampionListActivity> page;

    /** The engine started and the rankings page opened on its first exchange's commodity. */
    private EsChampionListActivity openRankings() {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        page = Robolectric.buildActivity(EsChampionListActivity.class, new Intent(app, EsChampionListActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    /** The page's presenter leaves the engine's events. */
    @After
    public void close() {
        page.destroy();
    }

    @Test
    public void ranksTheMembersOfTheFirstExchangesCommodity() {
        EsChampionListActivity activity = openRankings();

        View root = activity.getWindow().getDecorView();
        assertEquals("ZCE", text(root, R.id.es_champion_list_tv_exchange));
        assertEquals("白糖", text(root, R.id.es_champion_list_tv_commodity));
        assertEquals("20241226", text(root, R.id.es_champion_list_tv_date));
        assertEquals("Total", text(root, R.id.es_champion_list_tv_contract));
        assertEquals("", text(root, R.id.es_champion_list_tv_message));
        // volumes summed over SR505 and SR509, largest first, then the total
        RecyclerView rows = activity.findViewById(R.id.es_champion_list_rv_position);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("1 中信期货 64150 3810", row(rows, 0));
        assertEquals("2 华泰期货 53990 -610", row(rows, 1));
        assertEquals("3 国泰君安 29480 2210", row(rows, 2));
        assertEquals("4 Total 147620 5410", row(rows, 3));

        activity.findViewById(R.id.es_champion_list_tv_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1 中信期货 49320 770", row(rows, 0));
        assertEquals("2 永安期货 43520 30", row(rows, 1));
    }

    /**
     * An empty day says so; going back to a day already shown shows its rows with no message over them, and
     * an exchange with no ranking on the day says so too.
     */
    @Test
    public void anEmptyDaySaysSoAndADayAlreadyShownComesBackWithoutTheMessage() {
        EsChampionListActivity activity = openRankings();
        View root = activity.getWindow().getDecorView();
        RecyclerView rows = activity.findViewById(R.id.es_champion_list_rv_position);

        pick(activity, R.id.es_champion_list_tv_date, "20241224");
        assertEquals("No data", text(root, R.id.es_champion_list_tv_message));
        assertEquals(0, rows.getAdapter().getItemCount());

        pick(activity, R.id.es_champion_list_tv_date, "20241226");
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("", text(root, R.id.es_champion_list_tv_message));

        pick(activity, R.id.es_champion_list_tv_exchange, "DCE");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("No data", text(root, R.id.es_champion_list_tv_message));

        // INE, with no commodity in the engine, shows none of ZCE's rows on either half
        pick(activity, R.id.es_champion_list_tv_exchange, "ZCE");
        activity.findViewById(R.id.es_champion_list_tv_title_struct).performClick();
        pick(activity, R.id.es_champion_list_tv_exchange, "INE");
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("No data", text(root, R.id.es_champion_list_tv_message));
        activity.findViewById(R.id.es_champion_list_tv_title_match).performClick();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("No data", text(root, R.id.es_champion_list_tv_message));
    }

    /**
     * Under INE, with no commodity in the engine, each kind's tab, header and the company label on either half keep
     * saying so, after ZCE's rows were shown on both.
     */
    @Test
    public void eachKindUnderAnExchangeWithNoCommoditySaysSo() {
        EsChampionListActivity activity = openRankings();
        RecyclerView rows = activity.findViewById(R.id.es_champion_list_rv_position);
        activity.findViewById(R.id.es_champion_list_tv_title_struct).performClick();
        ShadowLooper.idleMainLooper();
        pick(activity, R.id.es_champion_list_tv_exchange, "INE");
        int[] tabs = {R.id.es_champion_list_tv_header_qty, R.id.es_champion_list_tv_company, R.id.es_champion_list_tv_buy,
                R.id.es_champion_list_tv_pure, R.id.es_champion_list_tv_title_match, R.id.es_champion_list_tv_header_rank,
                R.id.es_champion_list_tv_sell, R.id.es_champion_list_tv_buy, R.id.es_champion_list_tv_match};
        for (int tab : tabs) {
            activity.findViewById(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, rows.getAdapter().getItemCount());
            assertEquals("No data", text(activity.getWindow().getDecorView(), R.id.es_champion_list_tv_message));
        }
    }

    /** On a day with volume rows only, the long tab shows none of them and says so. */
    @Test
    public void aKindWithNoRowsOnTheDaySaysSo() {
        EsChampionListActivity activity = openRankings();
        RecyclerView rows = activity.findViewById(R.id.es_champion_list_rv_position);
        pick(activity, R.id.es_champion_list_tv_date, "20241223");
        assertEquals("1 永安期货 31870 -940", row(rows, 0));

        activity.findViewById(R.id.es_champion_list_tv_buy).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("No data", text(activity.getWindow().getDecorView(), R.id.es_champion_list_tv_message));
    }

    /**
     * The company positions half opens on the first member of the ranking; a company picked from the member
     * list shows its contracts by the kind chosen, largest first, and each table sorts by its header.
     */
    @Test
    public void theCompanyPositionsHalfShowsACompanysContractsByKindAndTheTablesSort() {
        EsChampionListActivity activity = openRankings();
        View root = activity.getWindow().getDecorView();
        RecyclerView rows = activity.findViewById(R.id.es_champion_list_rv_position);
        activity.findViewById(R.id.es_champion_list_tv_header_rank).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3 国泰君安 29480 2210", row(rows, 0));
        assertEquals("4 Total 147620 5410", row(rows, 3));
        assertEquals("Rank ↓", text(root, R.id.es_champion_list_tv_header_rank));

        activity.findViewById(R.id.es_champion_list_tv_title_struct).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("中信期货", text(root, R.id.es_champion_list_tv_company));
        assertEquals(" SR505 52310 4120", row(rows, 0));
        assertEquals(" SR509 11840 -310", row(rows, 1));
        activity.findViewById(R.id.es_champion_list_tv_header_qty).performClick();
        assertEquals(" SR509 11840 -310", row(rows, 0));
        assertEquals("Qty ↑", text(root, R.id.es_champion_list_tv_header_qty));

        // 华泰期货 from the member list (still smallest first), then its net positions (long less short), sorted by
        // their change
        activity.findViewById(R.id.es_champion_list_tv_company).performClick();
        ShadowActivity.IntentForResult companies = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("ZCE|F|SR", companies.intent.getStringExtra("contractNo"));
        shadowOf(activity).receiveResult(companies.intent, Activity.RESULT_OK, new Intent().putExtra("companyName", "华泰期货"));
        ShadowLooper.idleMainLooper();
        assertEquals(" SR509 15230 920", row(rows, 0));
        activity.findViewById(R.id.es_champion_list_tv_pure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(" SR505 21890 1340", row(rows, 0));
        assertEquals(1, rows.getAdapter().getItemCount());
        activity.findViewById(R.id.es_champion_list_tv_header_chg).performClick();
        assertEquals("Change ↑", text(root, R.id.es_champion_list_tv_header_chg));
    }

    /** Taps the chooser's view, then the row of the value in the list that opens. */
    private static void pick(Activity activity, int chooser, String value) {
        activity.findViewById(chooser).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.es_new_custom_list_dialog_rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (value.equals(text(item, R.id.es_new_custom_list_dialog_item_tv_value))) {
                item.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(value + " is not offered");
    }
}
