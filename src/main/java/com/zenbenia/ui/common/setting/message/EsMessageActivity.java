package com.zenbenia.ui.common.setting.message;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.data.common.bean.MessageData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.data.setting.EsMessageData;
import com.zenbenia.ui.dialog.EsCustomMessageDialog;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade messages of the current account; opening one marks it read.
 */
public class EsMessageActivity extends EsBaseActivity {

    private final List<MessageData> mMessages = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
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
        toolBar.setSimpleBack(getString(R.string.es_setting_row_message));
        mHeader = findViewById(R.id.es_activity_simple_list_tv_header);
        ListView list = findViewById(R.id.es_activity_simple_list_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            MessageData message = mMessages.get(position);
            EsMessageData.getInstance().setRead(message);
            new EsCustomMessageDialog(EsMessageActivity.this, message).show();
        });
        refresh();
    }

    private void refresh() {
        mMessages.clear();
        mTitles.clear();
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            mMessages.addAll(EsMessageData.getInstance().getData(account.getUserNo() + "#"
                    + account.getCompanyNo() + "#" + account.getAddrTypeNo()));
        }
        for (MessageData message : mMessages) {
            mTitles.add(message.getTitle());
        }
        mHeader.setText(mMessages.isEmpty() ? getString(R.string.es_message_activity_empty) : "");
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EsEventMessage event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
