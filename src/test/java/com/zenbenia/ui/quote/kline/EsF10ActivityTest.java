package com.zenbenia.ui.quote.kline;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/**
 * The contract information page of the K-line's contract, filled from the engine's commodity data.
 */
@RunWith(RobolectricTestRunner.class)
public class EsF10ActivityTest {

    private static String row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCommodityOfTheContract() {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        // as the K-line page does before it opens this page
        EsKLineData.getInstance().init(app);
        EsKLineData.getInstance().setContract(EsDataApi.getContract("SHFE|F|CU|2501"));

        EsF10Activity activity = Robolectric.buildActivity(EsF10Activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.es_activity_f10_view);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Commodity", row(list, 0, R.id.es_kline_f10_title));
        assertEquals("沪铜", row(list, 0, R.id.es_kline_f10_content));
        assertEquals("5.0", row(list, 1, R.id.es_kline_f10_content));
        assertEquals("10", row(list, 3, R.id.es_kline_f10_content));
        assertEquals("CU", row(list, 14, R.id.es_kline_f10_content));
        assertEquals("上海期货交易所", row(list, 15, R.id.es_kline_f10_content));
    }
}
