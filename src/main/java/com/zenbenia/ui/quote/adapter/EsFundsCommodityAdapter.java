/*
 * Draws one bar per capital-flow contract number in mData, with the contract name and the flow
 * text below it. Each bind reads the bet data of every listed contract to find the largest
 * absolute flow, scales this row's bar to it, colours the bar by the sign of the flow, and sets a
 * tap handler that reports a derived commodity number.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.FundsBetData;
import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart of commodity capital flows: one bar per commodity flow contract, its height the
 * flow against the largest flow shown.
 */
public class EsFundsCommodityAdapter extends RecyclerView.Adapter<EsFundsCommodityAdapter.ViewHolder> {

    private final Context mContext;
    private List<String> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public EsFundsCommodityAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setData(ArrayList<String> data) {
        mData = data;
        // Replacing the data redraws every bar, which is needed because each bar's height depends
        // on the largest flow in the whole list.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_funds_item_commodity_chart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String contractNo = mData.get(position);
        Contract contract = EsDataApi.getContract(contractNo);
        holder.mTvName.setText(contract == null ? contractNo : contract.getContractName());
        FundsBetData betData = EsDataApi.getFundsBetData(contractNo);
        // With no bet data the flow counts as 0, so the bar gets no height and takes the up
        // colour.
        double funds = betData == null ? 0 : betData.getTotalTurnOver();
        // The largest absolute flow is found again on each bind, so each bind costs one lookup per
        // listed contract. For example, flows 50, -100 and 25 give a max of 100.
        double max = 0;
        for (String no : mData) {
            FundsBetData data = EsDataApi.getFundsBetData(no);
            if (data != null) {
                max = Math.max(max, Math.abs(data.getTotalTurnOver()));
            }
        }
        holder.mTvFunds.setText(betData == null ? "" : betData.getTotalTurnOverString());
        int maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.y200);
        ViewGroup.LayoutParams params = holder.mBar.getLayoutParams();
        // With a full bar height H and a max of 100, the -100 row is H tall, the 25 row is H/4 and
        // the 50 row is H/2. When every flow is 0 or missing, max stays 0 and all bars get height
        // 0, which avoids dividing by zero.
        params.height = max > 0 ? (int) (maxHeight * Math.abs(funds) / max) : 0;
        holder.mBar.setLayoutParams(params);
        holder.mBar.setBackgroundColor(ContextCompat.getColor(mContext,
                funds < 0 ? R.color.es_priceDownColor : R.color.es_priceUpColor));
        // the chart holds commodity flow contracts; the listener gets the commodity they stand for, as 'Z'
        String[] parts = contract == null ? new String[0] : contract.getCommodity().getCommodityNo().split("\\|");
        // A commodity number split into three or more parts such as "X|Y|W" becomes "X|Z|W". A
        // number with fewer parts, or a row with no contract, reports the contract number itself.
        String commodityNo = parts.length < 3 ? contractNo : parts[0] + "|Z|" + parts[2];
        // The handler captures the commodityNo of this bind, and the new handler set on a rebind
        // replaces the old one.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickItem(v, commodityNo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View mBar;
        final TextView mTvName;
        final TextView mTvFunds;

        ViewHolder(View itemView) {
            super(itemView);
            mBar = itemView.findViewById(R.id.es_funds_commodity_bar);
            mTvName = itemView.findViewById(R.id.es_funds_commodity_tv_name);
            mTvFunds = itemView.findViewById(R.id.es_funds_commodity_tv_funds);
        }
    }

    public interface OnItemClickListener {
        void onClickItem(View v, String contractNo);
    }
}
