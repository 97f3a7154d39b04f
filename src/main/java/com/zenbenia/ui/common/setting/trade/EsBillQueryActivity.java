/*
 * Shows the current account's settlement bill as text. initWidget reads the bill stored for the
 * account, and tradeEvent overwrites the text with the content of any BillData event with action
 * 117. The activity registers on EventBus in initData and unregisters in onDestroy.
 */
package com.zenbenia.ui.common.setting.trade;

import android.widget.TextView;

import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.BillData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The settlement bill of the current account: the one kept at login, replaced by any bill the engine sends
 * (TradeEvent 117).
 */
public class EsBillQueryActivity extends EsBaseActivity {

    private TextView mContent;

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
        toolBar.setSimpleBack(getString(R.string.es_activity_disclaimer_bill_title));
        // The simple list layout's header TextView carries the whole bill text.
        mContent = findViewById(R.id.es_activity_simple_list_tv_header);
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        if (account != null) {
            // The bill key joins company number, user number and address type with underscores;
            // for example, company C1, user U7 and type A give C1_U7_A.
            String bill = EsLoginAccountData.getInstance().getBillContent(account.getCompanyNo() + "_"
                    + account.getUserNo() + "_" + account.getAddrTypeNo());
            // A null bill shows the "no bill" string instead of leaving the text empty.
            mContent.setText(bill == null ? getString(R.string.es_bill_query_none) : bill);
        } else {
            mContent.setText(R.string.es_activity_password_no_user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        // Only the action code and payload type are checked; the content replaces whatever text
        // was shown, including the no-bill or no-user message.
        if (event.getAction() == 117 && event.getData() instanceof BillData) {
            mContent.setText(((BillData) event.getData()).getContent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
