/*
 * Shows one news item: initWidget asks EsWebApi for the id read in initData, and the callback
 * hands the first row of the answer to showNews on the main thread, which fills the title, time,
 * tag row and HTML content. share sends this news's web page, titled by the title then on screen.
 * initData must run before initWidget, since the request uses mNewsId.
 */
package com.zenbenia.ui.common.news;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsWebApi;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.util.EsShareUtil;
import com.zenbenia.ui.util.EsTagHandler;
import com.zenbenia.ui.util.EsWebUrlData;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One news item (extra "newsId"): its title, time, tags and content, fetched from the news server.
 */
public class EsNewsDetailActivity extends EsBaseActivity {

    EsBaseToolBar mBaseToolBar;
    TextView mTitleContent;
    TextView mPublishTime;
    LinearLayout mTagContainer;
    EsIconTextView mShareTv;
    TextView mContentTv;
    LinearLayout mActivityTotalLl;

    /**
     * OkHttp runs its callbacks off the main thread, so the toast and every view change are posted
     * through this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mNewsId;

    @Override
    protected int getContentView() {
        return R.layout.es_news_detail_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        mNewsId = getIntent().getStringExtra("newsId");
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mBaseToolBar.setSimpleBack(getString(R.string.es_news_detail_title));
        EsWebApi.getNewsDetail(mNewsId, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Only a failed request shows the load-failed toast; an empty body, array or row
                // list below leaves the page blank without one.
                mHandler.post(() -> Toast.makeText(getApplicationContext(),
                        R.string.es_news_detail_load_failed, Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.body() == null) {
                    return;
                }
                // The answer is a JSON array whose first object holds the rows under JsonRspData;
                // only the first row is shown.
                JSONArray array = JSON.parseArray(response.body().string());
                if (array == null || array.isEmpty()) {
                    return;
                }
                JSONArray rows = array.getJSONObject(0).getJSONArray("JsonRspData");
                if (rows == null || rows.isEmpty()) {
                    return;
                }
                final JSONObject news = rows.getJSONObject(0);
                mHandler.post(() -> showNews(news));
            }
        });
    }

    private void showNews(JSONObject news) {
        mTitleContent.setText(news.getString("newsTitle"));
        mPublishTime.setText(news.getString("newsPublishTime"));
        // Cleared first so a second answer replaces the tag row instead of adding to it.
        mTagContainer.removeAllViews();
        // Tags come as one comma-separated string, e.g. "a,b" gives two TextViews, each with 16 px
        // of right padding as the gap to the next.
        for (String tag : news.getString("newsTag").split(",")) {
            TextView tagView = new TextView(this);
            tagView.setText(tag);
            tagView.setPadding(0, 0, 16, 0);
            mTagContainer.addView(tagView);
        }
        // Html.fromHtml hands the tags it does not handle itself to EsTagHandler.
        mContentTv.setText(Html.fromHtml(news.getString("newsContent"), null, new EsTagHandler(this)));
    }

    public void share() {
        EsShareUtil.shareWeb(this, EsWebUrlData.getNewsDetailsUrl(this, mNewsId), mTitleContent.getText().toString(), "");
    }
}
