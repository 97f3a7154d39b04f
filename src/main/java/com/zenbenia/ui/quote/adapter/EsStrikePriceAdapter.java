/*
 * Shows one strike price per row for a list of option contract pairs. Row height and text size
 * come from the quote text size setting. They are applied when a row is created, and again on each
 * bind while mIsRefresh is true. setPairs only swaps the list, so the caller has to notify the
 * adapter afterwards.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EsStrikePriceAdapter extends RecyclerView.Adapter<EsStrikePriceAdapter.ViewHolder> {

    private List<OptionContractPair> mPairs;

    private final Context mContext;
    /**
     * A single instance is shared by every row. initUI changes its height, and every row using it
     * sees the change.
     */
    private final LinearLayout.LayoutParams layoutParams;
    private boolean mIsRefresh = false;

    public EsStrikePriceAdapter(Context context) {
        mContext = context;
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.y84));
    }

    /**
     * While this is true, each bind reapplies the sizes, so a changed text size setting reaches
     * rows that were already created.
     */
    public void setIsRefresh(boolean isRefresh){
        mIsRefresh = isRefresh;
    }

    @Override
    public EsStrikePriceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_quote_es_item_strike_price, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        initUI(viewHolder);
        return  viewHolder;
    }

    @Override
    public int getItemCount() {

        // If no list has been set, the adapter has zero rows.
        return mPairs == null ? 0 : mPairs.size();
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        if(mIsRefresh) {
            initUI(holder);
        }
        OptionContractPair data = mPairs.get(position);

        if (data == null) {
            return;
        }

        holder.tv_strikePrice.setText(data.getStrikePrice());
    }

    private void initUI(ViewHolder holder) {
        // These defaults, x44 text and y84 height, stay in place when the setting is not between 0
        // and 3.
        float strikePriceSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
        int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.y84);

        int QuoteTextSize = EsSPHelperProxy.getQuoteTextSize(mContext);
        if(QuoteTextSize == 0) {
            strikePriceSize = mContext.getResources().getDimensionPixelSize(R.dimen.x58);
            itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x112);
        }else {
            if (QuoteTextSize == 1) {
                strikePriceSize = mContext.getResources().getDimensionPixelSize(R.dimen.x50);
                itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x100);
            } else {
                if (QuoteTextSize == 2) {
                    strikePriceSize = mContext.getResources().getDimensionPixelSize(R.dimen.x44);
                    itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x84);
                } else {
                    if (QuoteTextSize == 3) {
                        strikePriceSize = mContext.getResources().getDimensionPixelSize(R.dimen.x38);
                        itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.x70);
                    }
                }
            }
        }
        // The height is written into the shared params before they are set on this row.
        layoutParams.height = itemHeight;
        holder.ll_main.setLayoutParams(layoutParams);
        holder.tv_strikePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, strikePriceSize);
    }

    /**
     * A null list is ignored, and the previous list is kept.
     */
    public void setPairs(List<OptionContractPair> pairs) {
        if (pairs != null) {
            mPairs = pairs;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_strikePrice;
        private final LinearLayout ll_main;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_main = itemView.findViewById(R.id.es_item_strike_price_ll_main);
            tv_strikePrice = itemView.findViewById(R.id.es_item_strike_price_tv_strike_price);

        }
    }

}
