package com.zenbenia.ui.quote.favorite;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.star.mobile.StarApiAndroid;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.quote.adapter.QuoteBaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favorites tab: the favorite contracts with their quotes, removing one from its row menu, and
 * the add button (shown when none is left) opening the contract search.
 */
@RunWith(RobolectricTestRunner.class)
public class EsFavoriteFragmentTest {

    @Test
    public void showsRemovesAndAddsFavorites() {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        double last = new QuoteBetData(EsDataApi.getQuoteContract("DCE|F|M|2505")).getLastPrice();
        try {
            EsFavoriteListData favorites = EsFavoriteListData.getInstance();
            favorites.init(app);
            favorites.addFavoriteContract(EsDataApi.getContract("SHFE|F|CU|2501"), false);
            favorites.addFavoriteContract(EsDataApi.getContract("DCE|F|M|2505"), false);

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            EsFavoriteFragment fragment = new EsFavoriteFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ShadowLooper.idleMainLooper();
            RecyclerView list = fragment.getView().findViewById(R.id.rv_favorite_list);
            assertEquals(2, list.getAdapter().getItemCount());

            // a trade on the soybean meal row shows there
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, 2790, 5);
            ShadowLooper.idleMainLooper();
            QuoteBaseViewHolder meal = (QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(1);
            assertEquals("2790", meal.mTvLastPrice.getText().toString());
            assertEquals("30", meal.mTvPriceChange.getText().toString());

            // removing both rows leaves the add button, which opens the search
            meal.tv_add_favorite.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(favorites.isFavoriteContract(EsDataApi.getContract("DCE|F|M|2505")));
            ((QuoteBaseViewHolder) list.findViewHolderForAdapterPosition(0)).tv_add_favorite.performClick();
            ShadowLooper.idleMainLooper();
            View add = fragment.getView().findViewById(R.id.layout_add_contract);
            assertEquals(View.VISIBLE, add.getVisibility());
            fragment.getView().findViewById(R.id.es_quote_fragment_favorite_tv_add_favorite).performClick();
            Intent search = shadowOf(app).getNextStartedActivity();
            assertEquals("com.zenbenia.ui.quote.search.EsSearchActivity", search.getComponent().getClassName());
        } finally {
            // the quote is shared by later tests: leave it as found, also when the test fails
            StarApiAndroid.S_PushTick("DCE|F|M|2505", 20241226093000000L, last, 5);
            ShadowLooper.idleMainLooper();
        }
    }
}
