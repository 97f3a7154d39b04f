/*
 * Lists the member companies of one commodity or contract's ranking on one day and returns the
 * tapped name to the caller. It registers on the EventBus, then asks EsDataApi for the ranking.
 * The first NewsEvent with action 8195 or 8196 settles the list. On 8195 the members are read from
 * the reply's "Position" array, and on 8196 only the failure note is shown. A tap returns the name
 * as RESULT_OK with the extra "companyName" and closes the page.
 */
package com.zenbenia.ui.quote.champion;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The member companies ranked in a commodity or contract (extra "contractNo") on a trading day (extra
 * "date"); the one tapped is answered as "companyName".
 */
public class EsChampionCompanyListActivity extends EsBaseActivity {

    private final List<String> mCompanies = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mTvHeader;
    /**
     * True from the request until the first 8195 or 8196 event; any later event is ignored, so the
     * list is filled at most once.
     */
    private boolean mIsLoading;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_simple_list;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_simple_list_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_champion_company_list_title));
        mTvHeader = findViewById(R.id.es_activity_simple_list_tv_header);
        ListView list = findViewById(R.id.es_activity_simple_list_lv);
        // The adapter reads mCompanies directly, so the list is refilled in place and then
        // notifyDataSetChanged is called.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCompanies);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("companyName", mCompanies.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Registering before the request means a reply posted soon after it is still received.
        EventBus.getDefault().register(this);
        mTvHeader.setText(R.string.es_champion_list_loading);
        mIsLoading = true;
        EsDataApi.getChampionContractRank(getIntent().getStringExtra("contractNo"), getIntent().getStringExtra("date"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        if (!mIsLoading) {
            return;
        }
        // The reply is taken as a JSONObject; a missing "Position" array leaves the list empty,
        // the same as a ranking with no members.
        if (event.getAction() == 8195) {
            mIsLoading = false;
            JSONArray positions = ((JSONObject) event.getData()).getJSONArray("Position");
            mCompanies.clear();
            if (positions != null) {
                for (ChampionPosition position : positions.toJavaList(ChampionPosition.class)) {
                    mCompanies.add(position.getMember());
                }
            }
            mAdapter.notifyDataSetChanged();
            // An empty list is reported with the same failure text as an 8196 event; otherwise the
            // header is cleared.
            mTvHeader.setText(mCompanies.isEmpty() ? getString(R.string.es_champion_get_data_fail) : "");
        } else if (event.getAction() == 8196) {
            mIsLoading = false;
            mTvHeader.setText(R.string.es_champion_get_data_fail);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in initWidget.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
