/*
 * Asks the data layer for the trading days in the 30 days up to today and shows them under a count
 * header. The request is sent in initWidget, after the list and header exist. The answer arrives
 * later as a NewsEvent on the main thread, and the bus subscription runs from initData to
 * onDestroy.
 */
package com.zenbenia.ui.common.setting.calendar;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The trading days of the last month, as the engine answers (NewsEvent 8205 days, 8206 none).
 */
public class EsTradeCalendarActivity extends EsBaseActivity {

    /**
     * How many days back from today the request covers.
     */
    private static final int DAYS = 30;

    private final List<String> mDays = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mHeader;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_simple_list;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_simple_list_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_calendar));
        mHeader = findViewById(R.id.es_activity_simple_list_tv_header);
        ListView list = findViewById(R.id.es_activity_simple_list_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDays);
        list.setAdapter(mAdapter);
        // Today as an eight-digit year-month-day string in the device locale; it is the end of the
        // requested range.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        EsDataApi.getChampionDate(today, DAYS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        // A days answer replaces the list rather than adding to it, so a repeated answer does not
        // double the rows. The header shows the count: for example, 21 entries fill the days text
        // with 21. An 8205 payload that is not a JSONArray is ignored.
        if (event.getAction() == 8205 && event.getData() instanceof JSONArray) {
            mDays.clear();
            JSONArray days = (JSONArray) event.getData();
            for (int i = 0; i < days.size(); i++) {
                mDays.add(days.getString(i));
            }
            mHeader.setText(getString(R.string.es_trade_calendar_days, mDays.size()));
            mAdapter.notifyDataSetChanged();
        } else if (event.getAction() == 8206) {
            mHeader.setText(R.string.es_trade_calendar_none);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
