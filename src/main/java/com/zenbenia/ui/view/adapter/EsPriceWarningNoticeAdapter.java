/*
 * Shows one row per price-warning message, filling the contract name, warning type and value texts
 * from the message. setData replaces the whole list and redraws it.
 */
package com.zenbenia.ui.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.bean.PriceWarningMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The reached price warnings: contract, what was reached and its value, one row each.
 */
public class EsPriceWarningNoticeAdapter extends RecyclerView.Adapter<EsPriceWarningNoticeAdapter.ViewHolder> {

    /**
     * Starts empty, so the list shows no rows before setData.
     */
    private List<PriceWarningMessage> mData = new ArrayList<>();

    public void setData(List<PriceWarningMessage> data) {
        // Keeps the caller's list by reference, so it should not change later without another
        // notify.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_price_warning_notice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Values are set as given: getType and getValue go straight into the TextViews.
        PriceWarningMessage message = mData.get(position);
        holder.mTvName.setText(message.getContractName());
        holder.mTvType.setText(message.getType());
        holder.mTvValue.setText(message.getValue());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvName;
        final TextView mTvType;
        final TextView mTvValue;

        ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.es_price_warning_notice_item_tv_name);
            mTvType = itemView.findViewById(R.id.es_price_warning_notice_item_tv_type);
            mTvValue = itemView.findViewById(R.id.es_price_warning_notice_item_tv_value);
        }
    }
}
