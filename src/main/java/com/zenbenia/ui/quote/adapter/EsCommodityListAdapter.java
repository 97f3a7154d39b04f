/*
 * Shows the commodity names as a list of tappable items. The caller sets the list of names and a
 * listener. Each tap passes the tapped item view to the listener, not a position, so the receiver
 * must work out from the view which name was chosen.
 */
package com.zenbenia.ui.quote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of commodity names above the quote list; a tap reports the tapped item view.
 */
public class EsCommodityListAdapter extends RecyclerView.Adapter<EsCommodityListAdapter.ViewHolder> {

    /**
     * Starts empty so that getItemCount returns 0 until a list is set.
     */
    private List<String> mCommodityNameList = new ArrayList<>();
    private OnCommodityItemClickListener mListener;

    public void setCommodityNameList(List<String> commodityNameList) {
        // Only the reference is kept, and nothing is redrawn here; the caller has to notify the
        // adapter after changing the list.
        mCommodityNameList = commodityNameList;
    }

    public void setOnCommodityItemClickListener(OnCommodityItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_quote_item_list_quote_commodity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position comes from RecyclerView and is always below getItemCount, so get is in range.
        holder.mCommodityName.setText(mCommodityNameList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCommodityNameList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCommodityName;

        ViewHolder(View itemView) {
            super(itemView);
            mCommodityName = itemView.findViewById(R.id.tv_commodity_name);
            // The listener is read when the tap happens, so a listener set after the holders were
            // created still gets the taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCommodityItemClick(v);
                    }
                }
            });
        }
    }

    public interface OnCommodityItemClickListener {
        void onCommodityItemClick(View view);
    }
}
