/*
 * Pushes trades onto three contracts through the engine's tick call, opens the sort activity and
 * reads its rows back as contract numbers, checking each row's shown code on the way. assertRanked
 * recomputes each row's change ratio with gain and checks that neighbours keep the expected order.
 * The test ranks by gain, switches to the decline chip, then opens the K-line from the top row.
 * The engine must be initialised and started before any quote is read, and the pushed prices are
 * put back in the finally block.
 */
package com.zenbenia.ui.quote;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main contracts ranked by the day's gain, then by the decline, on the engine's sort; a row's Add to
 * favorites key reads on its fill; a row opens the K-line of the ranked list.
 */
@RunWith(RobolectricTestRunner.class)
public class SortQuoteActivityTest {

    /**
     * The day's change ratio of a contract, from its quote.
     */
    private static double gain(String contractNo) {
        // Ratio against the pre-settle: copper at 73990 on a 73800 settle gives 190 / 73800 ≈
        // 0.0026, the +0.26 % named in the test.
        QuoteBetData bet = new QuoteBetData(EsDataApi.getContract(contractNo));
        // A contract with no last price yet counts as 0 rather than as a fall of 100 %, so it
        // ranks among the unchanged ones.
        return bet.getLastPrice() == 0 ? 0 : (bet.getLastPrice() - bet.getPreSettlePrice()) / bet.getPreSettlePrice();
    }

    private static void assertRanked(List<String> rows, boolean descending) {
        for (int i = 1; i < rows.size(); i++) {
            double previous = gain(rows.get(i - 1));
            double current = gain(rows.get(i));
            // Equal ratios pass in either direction, so ties may sit in any order; the failure
            // message carries the whole row list.
            assertTrue(rows.toString(), descending ? previous >= current : previous <= current);
        }
    }

    private static List<String> rows(RecyclerView list) {
        // A fixed measure and a tall layout make the list bind a holder for each row; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Row i is matched to entry i of the sorted list the screen shows, so the returned
            // list is in display order.
            String contractNo = EsQuoteListData.getInstance().getSortQuote().get(i).getContractNo();
            // the row shows the contract's code, as the app shows it elsewhere
            assertEquals(EsDataApi.getContractCode(contractNo),
                    ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(i)).mTvEnglishContractNo.getText().toString());
            rows.add(contractNo);
        }
        return rows;
    }

    @Test
    public void ranksByGainAndByDecline() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        // Last prices are saved before the pushes so the finally block can put them back.
        double lastM = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice();
        double lastCu = new QuoteBetData(EsDataApi.getQuoteContract("SHFE|F|CU|2501")).getLastPrice();
        double lastIf = new QuoteBetData(EsDataApi.getQuoteContract("CFFEX|F|IF|2501")).getLastPrice();
        try {
            // soybean meal +1.09 %, copper +0.26 %, the index -0.76 % (gold keeps the engine's quote)
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2790, 5);
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73990, 4);
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, 3950, 2);

            // The activity is built after the pushes so its first sort already sees the new
            // prices.
            SortQuoteActivity activity = Robolectric.buildActivity(SortQuoteActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.findViewById(R.id.sort_recycler_view);
            List<String> gains = rows(list);
            // Four rows: the three pushed contracts and gold, which keeps its engine quote;
            // soybean meal has the largest gain and the index the only fall.
            assertEquals(4, gains.size());
            assertEquals("DCE|F|M|2505", gains.get(0));
            assertEquals("CFFEX|F|IF|2501", gains.get(3));
            assertRanked(gains, true);
            // a row's Add to favorites key reads on its fill
            TextView favorite = ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).tv_add_favorite;
            double contrast = PbMarketDetailTest.contrast(favorite.getCurrentTextColor(), ((ColorDrawable) favorite.getBackground()).getColor());
            assertTrue(favorite.getText() + " " + contrast, contrast >= 4.5);

            // the second key chip ranks by the decline
            RecyclerView keys = activity.findViewById(R.id.recycler_list_choose_contract);
            // The key chips are laid out wide enough that the second chip has a bound holder to
            // click.
            keys.measure(0, 0);
            keys.layout(0, 0, 4000, 100);
            keys.findViewHolderForAdapterPosition(1).itemView.performClick();
            ShadowLooper.idleMainLooper();
            List<String> declines = rows(list);
            assertEquals("CFFEX|F|IF|2501", declines.get(0));
            assertRanked(declines, false);

            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
            Intent kline = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.quote.kline.KLineActivity", kline.getComponent().getClassName());
            // The K-line opens at the tapped row's position, and its contract list follows the
            // decline order, so the index comes first.
            assertEquals(0, kline.getIntExtra("position", -1));
            assertEquals("CFFEX|F|IF|2501", EsKLineData.getInstance().getContractArrayList().get(0).getContractNo());
        } finally {
            // the quotes are shared by later tests: leave them as found, also when the test fails
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, lastM, 5);
            StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, lastCu, 4);
            StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, lastIf, 2);
            // Idling delivers the restoring ticks before the next test reads the quotes.
            ShadowLooper.idleMainLooper();
        }
    }
}
