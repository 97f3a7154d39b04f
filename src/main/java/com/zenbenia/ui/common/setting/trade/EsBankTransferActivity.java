/*
 * Collects transfer records delivered over EventBus into a list shown by EsTransferRecordAdapter.
 * The activity registers in initData and unregisters in onDestroy. Between those calls, tradeEvent
 * appends single TransferData objects or lists of them and refreshes the list. It also clears the
 * header, which reads "none" until the first record arrives. Records are only appended here, never
 * removed or replaced.
 */
package com.zenbenia.ui.common.setting.trade;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.event.TradeEvent;
import com.zenbenia.data.trade.bean.TransferData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.trade.adapter.EsTransferRecordAdapter;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The bank-futures transfers of the current account, as the engine reports them (TradeEvent with
 * TransferData).
 */
public class EsBankTransferActivity extends EsBaseActivity {

    /**
     * The list handed to the adapter; tradeEvent appends to it and then notifies the adapter.
     */
    private final List<TransferData> mRecords = new ArrayList<>();
    private EsTransferRecordAdapter mAdapter;
    private TextView mHeader;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_bank_transfer;
    }

    @Override
    protected void initData() {
        super.initData();
        // Pairs with the unregister in onDestroy; events posted while the activity is not
        // registered are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_bank_transfer_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_bank_transfer_title));
        mHeader = findViewById(R.id.es_activity_bank_transfer_tv_header);
        // Stays as the "none" text until a matching event arrives.
        mHeader.setText(R.string.es_bank_transfer_none);
        RecyclerView list = findViewById(R.id.es_activity_bank_transfer_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new EsTransferRecordAdapter(this, mRecords);
        list.setAdapter(mAdapter);
    }

    /**
     * Delivered on the main thread, so the list and header can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tradeEvent(TradeEvent event) {
        Object data = event.getData();
        // Accepts a single TransferData, or a non-empty list whose first element is TransferData,
        // in which case every element is cast and appended. Any other payload, including an empty
        // list, returns before the view is touched.
        if (data instanceof TransferData) {
            mRecords.add((TransferData) data);
        } else if (data instanceof List && !((List<?>) data).isEmpty()
                && ((List<?>) data).get(0) instanceof TransferData) {
            for (Object record : (List<?>) data) {
                mRecords.add((TransferData) record);
            }
        } else {
            return;
        }
        // Any accepted event clears the "none" header, even when only one record came.
        mHeader.setText("");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
