/*
 * Lists text reports from the news service under a header that shows the app version and the data
 * package number. The page subscribes to the event bus from initData until onDestroy. Each string
 * payload is appended to mLines, which the adapter shows.
 */
package com.zenbenia.ui.common.setting.about;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.event.NewsEvent;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * About the app: its version and the engine's data package, and what the news service reports.
 */
public class EsUploadDailyActivity extends EsBaseActivity {

    /**
     * The ArrayAdapter is built on this same list, so adding here and then calling
     * notifyDataSetChanged is what updates the screen. The list only grows while the page lives,
     * and duplicate lines are kept.
     */
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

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
        toolBar.setSimpleBack(getString(R.string.es_setting_row_about));
        TextView header = findViewById(R.id.es_activity_simple_list_tv_header);
        header.setText(getString(R.string.es_upload_daily_version, EsUIApi.getVersion(this),
                EsDataApi.getPackageNo()));
        ListView list = findViewById(R.id.es_activity_simple_list_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        list.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEvent(NewsEvent event) {
        // Events whose data is not a String are ignored, whatever their action.
        if (event.getData() instanceof String) {
            mLines.add((String) event.getData());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in initData; without it the bus would keep delivering
        // events to a destroyed page.
        EventBus.getDefault().unregister(this);
    }
}
