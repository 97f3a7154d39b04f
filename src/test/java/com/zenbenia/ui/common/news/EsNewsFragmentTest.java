package com.zenbenia.ui.common.news;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradevik.hwqh.MainActivity;
import com.dradevik.hwqh.MainActivityTest;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.stub.news.EsNewsServer;
import com.zenbenia.ui.R;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.FlipperAndScrollView;
import com.zenbenia.ui.quote.kline.KLineActivityTest;
import com.galrero.pbmobile.stockdetail.PbMarketDetailTest;
import com.zenbenia.ui.quote.kline.KLineActivity;
import com.zenbenia.ui.quote.kline.view.EsKLineNewsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab and a news item, read from the news server stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class EsNewsFragmentTest {

    private EsNewsServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new EsNewsServer(0);
        mServer.start();
        EsWebApi.setNewsServer(mServer.getUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
        MainActivityTest.closeOpened();
    }

    /**
     * The answers come on the HTTP client's thread and reach the views through the main looper.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main screen's news tab, tapped as a user does, once its first page is listed. */
    private static View openNewsTab() throws InterruptedException {
        MainActivity main = MainActivityTest.open();
        MainActivityTest.openTab(main, 5);
        View tab = main.getSupportFragmentManager().findFragmentByTag(EsNewsFragment.class.getName()).getView();
        RecyclerView list = tab.findViewById(R.id.es_news_rv_news);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        return tab;
    }

    private static String title(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.es_news_item_tv_title)).getText().toString();
    }

    @Test
    public void listsTheNewsSearchesATagAndOpensAnItem() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EsNewsFragment fragment = new EsNewsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.es_news_rv_news);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Copper climbs as inventories fall", title(list, 0));

        // the copper tag keeps two news, newest first, and becomes the first search record
        ((EditText) fragment.getView().findViewById(R.id.et_news_et_search)).setText("cu");
        fragment.dealSearch();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Copper demand outlook improves", title(list, 1));
        assertEquals("cu", ((TextView) fragment.getView().findViewById(R.id.search_record_one)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EsNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1006", detail.getStringExtra("newsId"));

        EsNewsDetailActivity detailActivity = Robolectric.buildActivity(EsNewsDetailActivity.class, detail).setup().get();
        TextView content = detailActivity.findViewById(R.id.detail_activity_content_tv);
        waitFor(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().startsWith("Copper futures rose for a third session."));
        assertEquals("Copper climbs as inventories fall",
                ((TextView) detailActivity.findViewById(R.id.detail_activity_content_title)).getText().toString());
    }

    @Test
    public void theNewsTabPagesOnAtTheListsEndAndShowsAnOlderDay() throws InterruptedException {
        View tab = openNewsTab();
        RecyclerView list = tab.findViewById(R.id.es_news_rv_news);
        // scrolled to its end, the list goes on with the two oldest news
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 22);

        // the first day of the month, older than the first page, shows its news
        tab.findViewById(R.id.es_activity_bill_query_rl_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Gold starts the month higher", title(list, 1));
    }

    @Test
    public void aSearchTypedWhileTheNextPageLoadsShowsOnlyItsOwnNews() throws Exception {
        View tab = openNewsTab();
        RecyclerView list = tab.findViewById(R.id.es_news_rv_news);
        // the next page is asked of a server that is bound but not yet started, so its answer waits
        EsNewsServer held = new EsNewsServer(0);
        EsWebApi.setNewsServer(held.getUrl());
        list.scrollBy(0, 100000);
        EsWebApi.setNewsServer(mServer.getUrl());
        EditText search = tab.findViewById(R.id.et_news_et_search);
        search.setText("cu");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // the page's answer, coming after the search's, is dropped
        held.start();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        held.stop();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Copper demand outlook improves", title(list, 1));
    }

    /** 沪铜2501's K-line page, opened as the app opens a contract's chart. */
    private static ActivityController<KLineActivity> openCopper(Application app) {
        List<Contract> copper = new ArrayList<>();
        copper.add(EsDataApi.getContract("SHFE|F|CU|2501"));
        EsUIApi.startEsKLineActivity(0, copper);
        return Robolectric.buildActivity(KLineActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The news list of a K-line page's bottom pager. */
    private static EsKLineNewsView newsOf(KLineActivity kline) {
        ViewGroup pager = ((View) ((FlipperAndScrollView) kline.findViewById(R.id.view_flipper_and_scroll_view))
                .getCurrentView()).findViewById(R.id.es_kline_bottom_pager_view);
        EsKLineNewsView news = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof EsKLineNewsView) {
                news = (EsKLineNewsView) pager.getChildAt(i);
            }
        }
        return news;
    }

    private static String footer(EsKLineNewsView news) {
        int last = news.getAdapter().getItemCount() - 1;
        if (last < 1) {
            return "";
        }
        news.measure(0, 0);
        news.layout(0, 0, 1080, 5000);
        return ((TextView) news.findViewHolderForAdapterPosition(last).itemView
                .findViewById(R.id.es_kline_info_footer_loading)).getText().toString();
    }

    @Test
    public void kLineNewsListsTheNewsOfTheContractsCommodity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EsKLineData.getInstance().init(app);
        EsKLineData.getInstance().setContract(EsDataApi.getContract("DCE|F|M|2505"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EsKLineNewsView news = new EsKLineNewsView(activity);
        news.updateContract();
        // the one soybean meal news (tag "m", not the "metal" ones) and the footer, which tells that
        // no more follow (its state is set on the main looper after the rows arrive)
        waitFor(() -> footer(news).equals("No more news"));
        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals("Soybean meal slides on crush data", ((TextView) news.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.es_kline_info_item_title)).getText().toString());
    }

    /** A K-line's news of a contract left before they come: the contract chosen next lists only its own. */
    @Test
    public void kLineNewsOfAContractLeftBeforeTheyComeAreDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        ShadowLooper.idleMainLooper();
        EsKLineData.getInstance().init(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EsKLineNewsView news = new EsKLineNewsView(activity);
        // 沪铜2501's news are asked of a server that is bound but not yet started, so their answer waits
        EsNewsServer held = new EsNewsServer(0);
        EsWebApi.setNewsServer(held.getUrl());
        EsKLineData.getInstance().setContract(EsDataApi.getContract("SHFE|F|CU|2501"));
        news.updateContract();
        EsWebApi.setNewsServer(mServer.getUrl());
        EsKLineData.getInstance().setContract(EsDataApi.getContract("DCE|F|M|2505"));
        news.updateContract();
        waitFor(() -> footer(news).equals("No more news"));

        // the copper answer, coming after the soybean meal one, is dropped
        held.start();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        held.stop();
        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals("Soybean meal slides on crush data", ((TextView) news.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.es_kline_info_item_title)).getText().toString());
    }

    /** A K-line page opened again on the news tab it was left on lists each news of its contract once. */
    @Test
    public void aKLineOpenedOnItsNewsTabListsEachNewsOnce() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        int tab = EsKLineData.getInstance().getTabCurrentIndex();
        try {
            ActivityController<KLineActivity> kline = openCopper(app);
            kline.get().findViewById(R.id.es_kline_nav_button_news).performClick();
            kline.pause().stop().destroy();

            kline = openCopper(app);
            EsKLineNewsView list = newsOf(kline.get());
            waitFor(() -> footer(list).equals("No more news"));
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            // the two copper news and the footer
            assertEquals(3, list.getAdapter().getItemCount());
            kline.pause().stop().destroy();
        } finally {
            EsKLineData.getInstance().setTabCurrentIndex(tab);
        }
    }

    /** The K-line page stays white in the night skin, and its news rows and their footer read on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKLineNewsReadsInTheNightSkin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Zenbenia.attachBaseContext(app);
        EsDataApi.initDataAPI(app, "test");
        EsDataApi.startUpDataAPI();
        int tab = EsKLineData.getInstance().getTabCurrentIndex();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        try {
            ActivityController<KLineActivity> kline = openCopper(app).visible();
            kline.get().findViewById(R.id.es_kline_nav_button_news).performClick();
            EsKLineNewsView news = newsOf(kline.get());
            waitFor(() -> footer(news).equals("No more news"));
            View row = news.findViewHolderForAdapterPosition(0).itemView;
            for (int id : new int[]{R.id.es_kline_info_item_title, R.id.es_kline_info_item_content,
                    R.id.es_kline_info_item_source, R.id.es_kline_info_item_time}) {
                PbMarketDetailTest.assertReadsOnItsFill(row.findViewById(id));
            }
            PbMarketDetailTest.assertReadsOnItsFill(news.findViewHolderForAdapterPosition(2).itemView
                    .findViewById(R.id.es_kline_info_footer_loading));
            kline.pause().stop().destroy();
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            EsKLineData.getInstance().setTabCurrentIndex(tab);
        }
    }

    /** The tag box keeps its white in the night skin too: the hint and the tag typed read on it in both skins. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTagBoxReadsInBothSkins() {
        KLineActivityTest.inBothSkins(() -> {
            View tab;
            try {
                tab = openNewsTab();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            EditText box = tab.findViewById(R.id.et_news_et_search);
            assertTrue(PbMarketDetailTest.contrast(box.getCurrentHintTextColor(), PbMarketDetailTest.behind(box)) >= 4.5);
            box.setText("cu");
            PbMarketDetailTest.assertReadsOnItsFill(box);
            MainActivityTest.closeOpened();
        });
    }
}
