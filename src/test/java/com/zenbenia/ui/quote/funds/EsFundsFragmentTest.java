package com.zenbenia.ui.quote.funds;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The capital flow tab: the main contracts ranked by their flow (turnover signed by the day's change).
 */
@RunWith(RobolectricTestRunner.class)
public class EsFundsFragmentTest {

    @Test
    public void ranksTheMainContractsByTheirFlow() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        double last = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501")).getLastPrice();
        try {
            // copper trades above its settle: money flows in
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73990, 4);

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            EsFundsFragment fragment = new EsFundsFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ShadowLooper.idleMainLooper();

            RecyclerView list = fragment.getView().findViewById(R.id.rv_quote_list);
            assertEquals(EsDataApi.getAllMainFundsContract().length, list.getAdapter().getItemCount());
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            // the rows run from the largest inflow down, each showing its flow
            double previous = Double.MAX_VALUE;
            boolean copperShown = false;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.es_funds_item_tv_name);
                TextView funds = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.es_funds_item_tv_funds);
                double flow = Double.parseDouble(funds.getText().toString());
                assertTrue(flow <= previous);
                previous = flow;
                if (name.getText().toString().equals("沪铜2501")) {
                    copperShown = true;
                    assertEquals(EsDataApi.getFundsBetData("SHFE|F|CU|2501").getTotalTurnOverString(), funds.getText().toString());
                    assertTrue(flow > 0);
                }
            }
            assertTrue(copperShown);
        } finally {
            // the quote is shared by later tests: leave it as found, also when the test fails
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, last, 4);
            ShadowLooper.idleMainLooper();
        }
    }
}
