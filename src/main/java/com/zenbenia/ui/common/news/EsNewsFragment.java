/*
 * Lists news in a RecyclerView from pages of NEWS_SIZE_ONE_TIMES rows fetched by
 * EsWebApi.getTagNews for the current tag. A pull-down, a search, a cleared search or a picked day
 * calls loadNews(), which replaces the list. Scrolling to the end calls loadMore, which appends
 * the page after mLastNewsId while mHasMore holds and no load runs. The chosen day is filtered
 * here: each page keeps only rows published on that day, and while a day is chosen each applied
 * page starts the next until a page ends before that day. Searched tags are stored comma-joined in
 * shared preferences and shown on up to three shortcut views.
 */
package com.zenbenia.ui.common.news;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.EsNewsData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseFragment;
import com.zenbenia.ui.util.EsSPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The news tab: the newest news, or those of a searched tag and of a chosen day, pulled down to
 * reload and paged on at the list's end; a tap opens the news. The last three searched tags are
 * kept as shortcuts.
 */
public class EsNewsFragment extends EsBaseFragment {

    /**
     * Rows asked for per page; a page with fewer rows is taken as the last.
     */
    private static final int NEWS_SIZE_ONE_TIMES = 20;
    /**
     * Shared-preferences key of the search records, stored comma-joined, newest first.
     */
    private static final String KEY_SEARCH_RECORD = "EsNewsSearchRecord";

    RecyclerView mRvNews;
    SwipeRefreshLayout mSRLContainer;
    EditText mEtSearch;
    ListView mLvSearch;
    LinearLayout mLlSearch;
    RelativeLayout mRlPic;
    PhotoView mPvPic;
    TextView mTvDate;
    LinearLayout mLlSearchRecord;
    TextView mRecordTv1;
    TextView mRecordTv2;
    TextView mRecordTv3;

    private final List<EsNewsData> mNewsList = new ArrayList<>();
    private final List<String> mSearchRecords = new ArrayList<>();
    private NewsAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Empty means no tag searched and no day chosen.
     */
    private String mTag = "";
    private String mDate = "";
    // the next page follows the last row of the last page, while a full page says more may follow
    private int mLastNewsId;
    private boolean mHasMore;
    /**
     * True from a request's start until its answer is applied, so loadMore starts no second page
     * meanwhile; a refresh does not check it and takes over from the running load.
     */
    private boolean mLoading;
    // the number of the last load: the answer of a load that a newer one replaced is dropped
    private int mLoadCount;

    @Override
    protected int getLayoutId() {
        return R.layout.es_news_fragment;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mAdapter = new NewsAdapter();
        mRvNews.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvNews.setAdapter(mAdapter);
        mRvNews.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // scrolled down to the list's end
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        mSRLContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }
        });
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                dealSearch();
                return true;
            }
            return false;
        });
        // Records are read once, when the view is built; empty pieces of the split are skipped.
        String records = EsSPHelper.getSP(getContext()).getString(KEY_SEARCH_RECORD, "");
        for (String record : records.split(",")) {
            if (!record.isEmpty()) {
                mSearchRecords.add(record);
            }
        }
        showSearchRecords();
        loadNews();
    }

    /**
     * Loads the first page of the current tag, keeping the news of the chosen day.
     */
    void loadNews() {
        loadNews(0);
    }

    private void loadMore() {
        if (mHasMore && !mLoading) {
            loadNews(mLastNewsId);
        }
    }

    /**
     * Loads the page after the news newsId (the first page when 0); with a chosen day, the pages follow
     * each other until they are past that day.
     */
    private void loadNews(final int newsId) {
        // Each call takes a new number; the callbacks apply their result only if no newer call has
        // been made, so a late answer for an old tag, day or page never lands in the list.
        mLoading = true;
        final int load = ++mLoadCount;
        // Paging passes the id of the last row held; the fifth argument is true only for the first
        // page.
        EsWebApi.getTagNews(NEWS_SIZE_ONE_TIMES, "", newsId, mTag, newsId == 0, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mHandler.post(() -> {
                    if (load != mLoadCount) {
                        return;
                    }
                    mLoading = false;
                    mSRLContainer.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // count counts every row of the page, list only the rows of the chosen day: paging
                // goes by the full page while the list shows the filtered rows.
                final List<EsNewsData> list = new ArrayList<>();
                int count = 0;
                EsNewsData last = null;
                if (response.body() != null) {
                    JSONArray array = JSON.parseArray(response.body().string());
                    if (array != null && array.size() > 0) {
                        JSONArray rows = array.getJSONObject(0).getJSONArray("JsonRspData");
                        for (int i = 0; rows != null && i < rows.size(); i++) {
                            last = JSON.parseObject(rows.getJSONObject(i).toJSONString(), EsNewsData.class);
                            count++;
                            // the server pages by tag only, the chosen day is kept here
                            if (mDate.isEmpty() || String.valueOf(last.getNewsPublishTime()).startsWith(mDate)) {
                                list.add(last);
                            }
                        }
                    }
                }
                // With no row, the paging point stays where it was.
                final int lastId = last == null ? mLastNewsId : last.getNewsID();
                // newest first: a page that ends before the chosen day holds the rest of it
                final boolean more = count == NEWS_SIZE_ONE_TIMES
                        && String.valueOf(last.getNewsPublishTime()).compareTo(mDate) >= 0;
                mHandler.post(() -> {
                    if (load != mLoadCount) {
                        return;
                    }
                    // A first-page load replaces the list; a later page is appended.
                    if (newsId == 0) {
                        mNewsList.clear();
                    }
                    mNewsList.addAll(list);
                    mLastNewsId = lastId;
                    mHasMore = more;
                    mLoading = false;
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        mSRLContainer.setRefreshing(false);
                    }
                    // With a day chosen, each applied page pulls the next through loadMore until
                    // mHasMore turns false, so the day's rows come in without scrolling.
                    if (!mDate.isEmpty()) {
                        loadMore();
                    }
                });
            }
        });
    }

    public void dealSearch() {
        // An empty search still reloads but is not recorded.
        mTag = mEtSearch.getText().toString().trim();
        if (!mTag.isEmpty()) {
            // Removing first keeps each tag once: with records [a, b, c], searching b gives [b, a,
            // c], and searching d then gives [d, b, a] once the fourth is dropped.
            mSearchRecords.remove(mTag);
            mSearchRecords.add(0, mTag);
            while (mSearchRecords.size() > 3) {
                mSearchRecords.remove(mSearchRecords.size() - 1);
            }
            EsSPHelper.getSP(getContext()).edit().putString(KEY_SEARCH_RECORD, String.join(",", mSearchRecords)).apply();
            showSearchRecords();
        }
        loadNews();
    }

    private void showSearchRecords() {
        // Slots beyond the records are emptied and hidden; the whole row hides when there are
        // none.
        TextView[] views = {mRecordTv1, mRecordTv2, mRecordTv3};
        for (int i = 0; i < views.length; i++) {
            views[i].setText(i < mSearchRecords.size() ? mSearchRecords.get(i) : "");
            views[i].setVisibility(i < mSearchRecords.size() ? View.VISIBLE : View.GONE);
        }
        mLlSearchRecord.setVisibility(mSearchRecords.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void searchRecord(TextView record) {
        // Putting the record in the search box lets dealSearch read it like a typed search and
        // move it to the front.
        mEtSearch.setText(record.getText());
        dealSearch();
    }

    public void clickOne() {
        searchRecord(mRecordTv1);
    }

    public void clickTwo() {
        searchRecord(mRecordTv2);
    }

    public void clickThree() {
        searchRecord(mRecordTv3);
    }

    public void cleanEditText() {
        // Clears the tag but keeps the chosen day.
        mEtSearch.setText("");
        mTag = "";
        loadNews();
    }

    /**
     * Picks the day whose news are shown.
     */
    public void selectTime() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date.
        new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            // The picker counts months from 0, hence month + 1; zero padding gives the text form
            // the prefix test in loadNews compares against.
            mDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
            mTvDate.setText(mDate);
            loadNews();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Closes the enlarged picture.
     */
    public void dealPhoto() {
        mRlPic.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage message) {
    }

    private class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.es_news_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The click listener reads this row's data, so each bind replaces the listener left by
            // the recycled row.
            final EsNewsData data = mNewsList.get(position);
            holder.mTitle.setText(data.getNewsTitle());
            holder.mSummary.setText(data.getNewsSummary());
            holder.mTime.setText(data.getNewsPublishTime());
            // The detail page receives the numeric id as text.
            holder.itemView.setOnClickListener(v -> EsUIApi.startNewsDetailActivity(v.getContext(), String.valueOf(data.getNewsID())));
        }

        @Override
        public int getItemCount() {
            return mNewsList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView mTitle;
            final TextView mSummary;
            final TextView mTime;

            Holder(View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.es_news_item_tv_title);
                mSummary = itemView.findViewById(R.id.es_news_item_tv_summary);
                mTime = itemView.findViewById(R.id.es_news_item_tv_time);
            }
        }
    }
}
