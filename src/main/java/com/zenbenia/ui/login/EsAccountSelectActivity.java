/*
 * Lists each logged-in account as its company name with the user number in full-width brackets,
 * and ticks the current one. A tap makes that account current, posts EsEventMessage 27 with sender
 * 3 and closes the screen. The activity stays registered with EventBus from initData to onDestroy,
 * so actions 9000 and 8 rebuild the list.
 */
package com.zenbenia.ui.login;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenbenia.data.api.event.EsEventMessage;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the current one of the logged-in trading accounts; the choice is announced as EsEventMessage 27.
 */
public class EsAccountSelectActivity extends EsBaseActivity {

    /**
     * Backs the adapter directly, so refresh changes it in place and then notifies the adapter.
     */
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_account_select;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_account_select_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_new_custom_list_dialog_choose_account));
        ListView list = findViewById(R.id.es_activity_account_select_lv);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mNames);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes the login list itself. This works because refresh builds
            // mNames from that list in the same order.
            EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getmListLoginData().get(position);
            EsLoginAccountData.getInstance().setCurrentAccount(account.getCompanyNo(), account.getUserNo(),
                    account.getAddrTypeNo());
            EventBus.getDefault().post(new EsEventMessage.Builder(27).setSender(3).buildEvent());
            finish();
        });
        refresh(list);
    }

    private void refresh(ListView list) {
        // Cleared before refilling so that a second refresh does not append the names twice.
        mNames.clear();
        List<EsLoginAccountData.LoginAccount> accounts = EsLoginAccountData.getInstance().getmListLoginData();
        int current = EsLoginAccountData.getInstance().getCurrentAccountIndex();
        for (EsLoginAccountData.LoginAccount account : accounts) {
            mNames.add(account.getCompanyName() + "（" + account.getUserNo() + "）");
        }
        mAdapter.notifyDataSetChanged();
        // The range check skips ticking when there is no current account (an index such as -1) or
        // when the index is past the end of the list.
        if (current >= 0 && current < mNames.size()) {
            list.setItemChecked(current, true);
        }
    }

    /**
     * Delivered on the main thread because refresh touches the ListView and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EsEventMessage event) {
        if (event.getAction() == 9000 || event.getAction() == 8) {
            View list = findViewById(R.id.es_activity_account_select_lv);
            refresh((ListView) list);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
