package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the quote lists: one row per contract (name, price and two value columns) in single or
 * double height, with a swipe menu holding the favorite and trade buttons.
 */
public class BaseListAdapter extends RecyclerView.Adapter<QuoteBaseViewHolder> {

    protected Context mContext;
    protected List<Contract> mContractArrayList = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;
    protected boolean mShowSingle = true;
    protected LinearLayout.LayoutParams layoutParams;
    protected LinearLayout.LayoutParams layoutParams_double;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public void setShowSingle(Boolean showSingle) {
        mShowSingle = showSingle;
        if (showSingle) {
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.y140));
        } else {
            layoutParams_double = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.y184));
        }
    }

    public void setListContract(List<Contract> contractArrayList) {
        mContractArrayList = contractArrayList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public QuoteBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_quote_item_list_quote, parent, false);
        return new QuoteBaseViewHolder(view, this);
    }

    /**
     * Sets what every list shows the same way: the row height of the mode, the double-only views,
     * the contract name and the row's clicks.
     */
    @Override
    public void onBindViewHolder(QuoteBaseViewHolder holder, int position) {
        LinearLayout.LayoutParams lp = mShowSingle ? layoutParams : layoutParams_double;
        if (lp != null) {
            holder.swipeMenuLayout.setLayoutParams(lp);
        }
        holder.setShowSingle(mShowSingle);
        Contract contract = position < mContractArrayList.size() ? mContractArrayList.get(position) : null;
        if (contract != null) {
            holder.setContractName(contract);
        }
        holder.bindItemClick();
    }

    /**
     * A price counts as zero (no trade yet) within a rounding error.
     */
    protected boolean isPriceEquals0(double price) {
        return Math.abs(price) < 1e-8;
    }

    @Override
    public int getItemCount() {
        return mContractArrayList.size();
    }

    public interface OnItemClickListener {
        void onClickItem(View view, int position);

        void onClickDealFavorite(View view, int position);

        void onClickTrade(View view, int position);
    }
}
