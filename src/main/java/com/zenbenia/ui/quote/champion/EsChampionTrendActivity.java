package com.zenbenia.ui.quote.champion;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.LineChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's position trend (opened from a row of the position ranking): its volume, long or short
 * position (extra "type" 0, 1, 2) in a commodity or contract (extra "contractNo") on each of the
 * trading days (extra "dates", newest first), from the ranking of each day. The member (extra
 * "member") can be changed in the company list.
 */
public class EsChampionTrendActivity extends EsBaseActivity {

    private static final int COMPANY_REQUEST_CODE = 1;

    private String mMember;
    private String mContractNo;
    private int mType;
    private List<String> mDates;
    /** The day whose ranking is asked for; the rankings are asked one day after another. */
    private int mDateIndex = -1;
    /**
     * Replies still to come for requests of an earlier load or of the company list, which are not
     * to be counted.
     */
    private int mStaleReplies;
    private final List<LineChartView.Data> mData = new ArrayList<>();

    private TextView mTvCompany;
    private TextView mTvMessage;
    private LineChartView mChart;

    @Override
    protected int getContentView() {
        return R.layout.es_champion_trend_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        mMember = intent.getStringExtra("member");
        mContractNo = intent.getStringExtra("contractNo");
        mType = intent.getIntExtra("type", 0);
        mDates = intent.getStringArrayListExtra("dates");
        if (mDates == null) {
            mDates = new ArrayList<>();
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_champion_trend_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_champion_trend_title));
        mTvCompany = findViewById(R.id.es_champion_trend_tv_company);
        mTvMessage = findViewById(R.id.es_champion_trend_tv_message);
        mChart = findViewById(R.id.es_champion_trend_chart);
        mChart.setType(mType);
        mTvCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EsChampionTrendActivity.this, EsChampionCompanyListActivity.class);
                intent.putExtra("contractNo", mContractNo);
                intent.putExtra("date", mDates.isEmpty() ? "" : mDates.get(0));
                // the company list asks for that day's ranking, and its reply comes here too
                mStaleReplies++;
                startActivityForResult(intent, COMPANY_REQUEST_CODE);
            }
        });
        EventBus.getDefault().register(this);
        loadTrend();
    }

    private void loadTrend() {
        mTvCompany.setText(mMember);
        mTvMessage.setText(R.string.es_champion_list_loading);
        if (mDateIndex >= 0 && mDateIndex < mDates.size()) {
            mStaleReplies++;
        }
        mData.clear();
        mDateIndex = -1;
        requestNextDay();
    }

    private void requestNextDay() {
        mDateIndex++;
        if (mDateIndex < mDates.size()) {
            EsDataApi.getChampionContractRank(mContractNo, mDates.get(mDateIndex));
        } else if (mData.isEmpty()) {
            mTvMessage.setText(R.string.es_champion_get_data_fail);
        } else {
            mTvMessage.setText("");
            mChart.setData(mData);
            mChart.playAnim();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        if ((event.getAction() == 8195 || event.getAction() == 8196) && mStaleReplies > 0) {
            mStaleReplies--;
            return;
        }
        if (mDateIndex >= mDates.size()) {
            return;
        }
        if (event.getAction() == 8195) {
            JSONObject data = (JSONObject) event.getData();
            JSONArray positions = data.getJSONArray(mType == 1 ? "Buy" : mType == 2 ? "Sell" : "Position");
            if (positions != null) {
                for (ChampionPosition position : positions.toJavaList(ChampionPosition.class)) {
                    if (position.getMember().equals(mMember)) {
                        // the days come newest first; the chart runs from the oldest
                        mData.add(0, new LineChartView.Data(position.getQty(), mDates.get(mDateIndex)));
                    }
                }
            }
            requestNextDay();
        } else if (event.getAction() == 8196) {
            requestNextDay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMPANY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mMember = data.getStringExtra("companyName");
            loadTrend();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
