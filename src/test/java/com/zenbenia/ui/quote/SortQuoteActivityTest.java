package com.zenbenia.ui.quote;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main contracts ranked by the day's gain, then by the decline, on the engine's sort; a row opens
 * the K-line of the ranked list.
 */
@RunWith(RobolectricTestRunner.class)
public class SortQuoteActivityTest {

    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(i)).mTvEnglishContractNo.getText().toString());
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
        // soybean meal +1.09 %, copper +0.26 %, gold unchanged, the index -0.76 %
        StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2790, 5);
        StarApiAndroid.S_PushTick("SHFE|F|CU|2501", 20241226093000000L, 73990, 4);
        StarApiAndroid.S_PushTick("CFFEX|F|IF|2501", 20241226093000000L, 3950, 2);
        StarApiAndroid.S_PushTick("COMEX|F|GC|2502", 20241226093000000L, 2630.5, 1);

        SortQuoteActivity activity = Robolectric.buildActivity(SortQuoteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.sort_recycler_view);
        assertEquals(Arrays.asList("DCE|F|M|2505", "SHFE|F|CU|2501", "COMEX|F|GC|2502", "CFFEX|F|IF|2501"), rows(list));

        // the second key chip ranks by the decline
        RecyclerView keys = activity.findViewById(R.id.recycler_list_choose_contract);
        keys.measure(0, 0);
        keys.layout(0, 0, 4000, 100);
        keys.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("CFFEX|F|IF|2501", "COMEX|F|GC|2502", "SHFE|F|CU|2501", "DCE|F|M|2505"), rows(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.es_quote_item_ll_content).performClick();
        Intent kline = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenbenia.ui.quote.kline.KLineActivity", kline.getComponent().getClassName());
        assertEquals(0, kline.getIntExtra("position", -1));
        assertEquals("CFFEX|F|IF|2501", EsKLineData.getInstance().getContractArrayList().get(0).getContractNo());
    }
}
