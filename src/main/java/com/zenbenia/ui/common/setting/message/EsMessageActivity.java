/*
 * Lists the titles of the current account's trade messages. A tapped message opens in a dialog
 * that can step to its neighbours in the list. Each message that showMessage puts in the dialog is
 * marked read, and a MessageEvent carrying that message is posted. mMessages and mTitles are kept
 * index-aligned, so a list position picks the matching message. Any EsEventMessage reloads both
 * lists.
 */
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
import com.zenbenia.ui.event.MessageEvent;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The trade messages of the current account; one opens in a dialog that pages to the messages
 * before and after it, and each shown is marked read (the unread badges are told).
 */
public class EsMessageActivity extends EsBaseActivity {

    /**
     * Holds the message data behind each row; mTitles holds the text shown for the row at the same
     * index.
     */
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
            // The dialog is shown before its first message is set, and the same dialog object is
            // reused as the user steps back and forth.
            final EsCustomMessageDialog dialog = new EsCustomMessageDialog(EsMessageActivity.this, mMessages.get(position));
            dialog.setReadMessageListener(new EsCustomMessageDialog.ReadMessageListener() {
                @Override
                public void lastMessage(MessageData sMessageData) {
                    // The neighbour is found by looking the shown message up again in the list. If
                    // it is no longer there, indexOf gives -1, so previous asks for -2, which is
                    // ignored, and next asks for 0, which is the first message.
                    showMessage(dialog, mMessages.indexOf(sMessageData) - 1);
                }

                @Override
                public void nextMessage(MessageData sMessageData) {
                    showMessage(dialog, mMessages.indexOf(sMessageData) + 1);
                }
            });
            dialog.show();
            showMessage(dialog, position);
        });
        refresh();
    }

    /**
     * Shows the message at the position in the dialog and marks it read: the only one with a
     * confirm key, the newest (first) with next only, the earliest (last) with previous only.
     */
    private void showMessage(EsCustomMessageDialog dialog, int position) {
        // Out-of-range positions are ignored, so stepping past either end leaves the dialog
        // unchanged.
        if (position < 0 || position >= mMessages.size()) {
            return;
        }
        MessageData message = mMessages.get(position);
        dialog.setMessageData(message);
        // With three messages, position 0 passes false, position 2 passes true, and position 1
        // restores both keys.
        if (mMessages.size() == 1) {
            dialog.showConfirm();
        } else if (position == 0 || position == mMessages.size() - 1) {
            dialog.updateUIAccordingMessage(position == mMessages.size() - 1);
        } else {
            dialog.recoverUIAccordingMessage();
        }
        EsMessageData.getInstance().setRead(this, message);
        EventBus.getDefault().post(new MessageEvent.MessageEventBuilder().setData(new MessageData[]{message}).buildEvent());
    }

    private void refresh() {
        mMessages.clear();
        mTitles.clear();
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            // Messages are stored under the key userNo#companyNo#addrTypeNo. With no account, the
            // list stays empty and the empty header is shown.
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
