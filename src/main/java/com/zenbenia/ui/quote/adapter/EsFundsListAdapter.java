/*
 * Lists capital-flow numbers of main contracts, one row each, showing the name, last price and
 * flow. Each row also has a swipe menu for favorites and trading. Each bind maps the flow number
 * to the real contract through EsDataApi. That contract number is what the favorite label and all
 * three callbacks use, while the name, price and flow come from the flow number.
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
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.view.EsSwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The main contracts ranked by their capital flow: name, last price and the flow, with a swipe menu
 * to add to favorites or trade.
 */
public class EsFundsListAdapter extends RecyclerView.Adapter<EsFundsListAdapter.ViewHolder> {

    private final Context mContext;
    private List<String> mContractNos = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only stored; nothing in this adapter reads it back.
     */
    private int mSelected;

    public EsFundsListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setListContract(ArrayList<String> contractNos) {
        mContractNos = contractNos;
        // Replacing the list redraws every row; the list is kept by reference, not copied.
        notifyDataSetChanged();
    }

    /**
     * The sort key the list is ranked by (inflow or outflow); it only changes the order the caller gives.
     */
    public void setSelected(int selected) {
        mSelected = selected;
    }

    /**
     * Height of one row in pixels, taken from the same dimension the rows use, so callers can size
     * the list to a number of rows.
     */
    public int getLineHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.y140);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_funds_item_list_contract, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String flowNo = mContractNos.get(position);
        Contract contract = EsDataApi.getContract(flowNo);
        // Falls back to the raw flow number when no contract is known for it.
        holder.mTvName.setText(contract == null ? flowNo : contract.getContractName());
        // the row is the flow number of a main contract: its keys act on the contract it stands for
        Contract real = EsDataApi.getRealContract(flowNo);
        // With no real contract found, the flow number itself is passed to the callbacks and
        // checked for favorites.
        final String contractNo = real == null ? flowNo : real.getContractNo();
        if (contract != null) {
            holder.mTvLastPrice.setText(new QuoteBetData(contract).getLastPriceString());
        }
        FundsBetData betData = EsDataApi.getFundsBetData(flowNo);
        // A negative flow uses the down colour. Zero and positive flows use the up colour.
        if (betData != null) {
            holder.mTvFunds.setText(betData.getTotalTurnOverString());
            holder.mTvFunds.setTextColor(ContextCompat.getColor(mContext,
                    betData.getTotalTurnOver() < 0 ? R.color.es_priceDownColor : R.color.es_priceUpColor));
        } else {
            // Clearing the text keeps a recycled row from showing another contract's flow.
            holder.mTvFunds.setText("");
        }
        // The label is chosen from the real contract's favorite state, so the row changes from add
        // to remove once that contract is a favorite.
        holder.mTvFavorite.setText(EsFavoriteListData.getInstance().isFavoriteContract(EsDataApi.getContract(contractNo))
                ? R.string.es_quote_remove_favorite : R.string.es_quote_add_favorite);

        holder.mContent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickItem(v, contractNo);
            }
        });
        holder.mTvFavorite.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read when the tap happens and can be RecyclerView.NO_POSITION
                // (-1) while the row is being removed, so the listener should check it before
                // using it.
                mOnItemClickListener.onClickDealFavorite(v, contractNo, holder.getAdapterPosition());
            }
            // The menu closes after the tap even when no listener is set.
            holder.mSwipeMenu.smoothClose();
        });
        holder.mTvTrade.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickTrade(v, contractNo);
            }
            // As with the favorite button, the trade tap always closes the menu.
            holder.mSwipeMenu.smoothClose();
        });
    }

    @Override
    public int getItemCount() {
        return mContractNos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final EsSwipeMenuLayout mSwipeMenu;
        final View mContent;
        final TextView mTvName;
        final TextView mTvLastPrice;
        final TextView mTvFunds;
        final TextView mTvFavorite;
        final TextView mTvTrade;

        ViewHolder(View itemView) {
            super(itemView);
            mSwipeMenu = itemView.findViewById(R.id.es_funds_item_swipe_menu);
            mContent = itemView.findViewById(R.id.es_funds_item_ll_content);
            mTvName = itemView.findViewById(R.id.es_funds_item_tv_name);
            mTvLastPrice = itemView.findViewById(R.id.es_funds_item_tv_last_price);
            mTvFunds = itemView.findViewById(R.id.es_funds_item_tv_funds);
            mTvFavorite = itemView.findViewById(R.id.es_funds_item_tv_add_favorite);
            mTvTrade = itemView.findViewById(R.id.es_funds_item_tv_trade);
        }
    }

    public interface OnItemClickListener {
        void onClickItem(View view, String contractNo);

        void onClickDealFavorite(View view, String contractNo, int position);

        void onClickTrade(View view, String contractNo);
    }
}
