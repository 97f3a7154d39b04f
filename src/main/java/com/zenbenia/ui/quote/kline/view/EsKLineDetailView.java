/*
 * Lists the latest trades of EsKLineData's current contract. Nothing is loaded until
 * updateContract is called, and each call replaces the whole list. It fetches up to DETAIL_COUNT
 * records from EsDataApi, drops the nulls and notifies the adapter. The adapter binds each record
 * into a row of time, price and quantity, and reads the contract again at bind time for price
 * formatting.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.HisDetailData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;

import java.util.ArrayList;
import java.util.List;

/**
 * The match detail of the K-line page's contract: its latest trades (time, price, volume), newest first.
 */
public class EsKLineDetailView extends RecyclerView {

    /**
     * Number of records asked for on each load; the result can hold fewer real ticks once nulls
     * are dropped.
     */
    private static final int DETAIL_COUNT = 50;

    /**
     * Changed only by updateContract, which always notifies the adapter afterwards, so
     * getItemCount matches what is bound.
     */
    private final List<HisDetailData> mTicks = new ArrayList<>();

    public EsKLineDetailView(Context context) {
        this(context, null);
    }

    public EsKLineDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsKLineDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new DetailAdapter());
    }

    public void updateContract() {
        mTicks.clear();
        Contract contract = EsKLineData.getInstance().getContract();
        // With no contract the list is just emptied and the adapter is told.
        if (contract != null) {
            // the engine's tick records, newest first; the list is padded with nulls
            for (HisDetailData tick : EsDataApi.getDetailData(contract, DETAIL_COUNT)) {
                if (tick != null) {
                    mTicks.add(tick);
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    private class DetailAdapter extends Adapter<DetailAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.es_kline_detail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // RecyclerView asks only for positions below getItemCount, so the entry exists and is
            // never null.
            HisDetailData tick = mTicks.get(position);
            Contract contract = EsKLineData.getInstance().getContract();
            // A null stamp or one shorter than 14 characters shows an empty time; otherwise
            // characters 8 to 13, such as 093015, become 09:30:15.
            String stamp = tick.getDateTimeStamp();
            // stamps are yyyyMMddHHmmssSSS: the time of day is shown
            holder.mTime.setText(stamp != null && stamp.length() >= 14
                    ? stamp.substring(8, 10) + ":" + stamp.substring(10, 12) + ":" + stamp.substring(12, 14) : "");
            // Without a contract the raw double is shown through String.valueOf; with one, the
            // price uses its commodity's formatting.
            holder.mPrice.setText(contract == null ? String.valueOf(tick.getPrice())
                    : EsDataApi.formatPrice(contract.getCommodity(), tick.getPrice()));
            holder.mQty.setText(String.valueOf(tick.getQty()));
        }

        @Override
        public int getItemCount() {
            return mTicks.size();
        }

        class Holder extends ViewHolder {
            final TextView mTime;
            final TextView mPrice;
            final TextView mQty;

            Holder(View itemView) {
                super(itemView);
                mTime = itemView.findViewById(R.id.es_kline_detail_item_tv_time);
                mPrice = itemView.findViewById(R.id.es_kline_detail_item_tv_price);
                mQty = itemView.findViewById(R.id.es_kline_detail_item_tv_qty);
            }
        }
    }
}
