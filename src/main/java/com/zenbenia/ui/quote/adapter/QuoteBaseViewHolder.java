/*
 * Holds the views of one quote row, looked up once when the row is created. On each bind,
 * BaseListAdapter calls setShowSingle, setContractName and bindItemClick. The click handlers reach
 * the listener through the adapter, so they always use the adapter's current listener.
 * setTextColor colours the price and change columns by the direction of a difference, and marks a
 * limit price with a filled background.
 */
package com.zenbenia.ui.quote.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.ContractLayout;
import com.zenbenia.ui.view.EsSwipeMenuLayout;

/**
 * The views of one quote row.
 */
public class QuoteBaseViewHolder extends RecyclerView.ViewHolder {

    public EsSwipeMenuLayout swipeMenuLayout;
    public LinearLayout mllContractName;
    public LinearLayout ll_double_english_contractNo;
    public LinearLayout ll_price;
    public ContractLayout mTvContractName;
    public TextView mTvContractNo;
    public TextView mTvEnglishContractNo;
    public TextView mTvLastPrice;
    public TextView mTvPreSettlePrice;
    public TextView mTvPriceChange;
    public TextView mTvChangePercent;
    public TextView mTvMatchQty;
    public TextView mTvPositionQty;
    public TextView mTvPrecentSignRise;
    public TextView mTvPrecentSignDiff;
    public TextView mTvPrecentSignMatch;
    public TextView mTvPrecentSignPos;
    public TextView tv_add_favorite;
    public TextView tv_trade;

    /**
     * Kept so the click handlers can read the adapter's listener when the tap happens, not when
     * the row is bound.
     */
    private final BaseListAdapter mAdapter;

    public QuoteBaseViewHolder(View itemView, BaseListAdapter adapter) {
        super(itemView);
        mAdapter = adapter;
        swipeMenuLayout = itemView.findViewById(R.id.es_quote_item_swipe_menu);
        mllContractName = itemView.findViewById(R.id.es_quote_item_ll_contract_name);
        ll_double_english_contractNo = itemView.findViewById(R.id.es_quote_item_ll_double_english_contract_no);
        ll_price = itemView.findViewById(R.id.es_quote_item_ll_price);
        mTvContractName = itemView.findViewById(R.id.es_quote_item_contract_name);
        mTvContractNo = itemView.findViewById(R.id.es_quote_item_tv_contract_no);
        mTvEnglishContractNo = itemView.findViewById(R.id.es_quote_item_tv_english_contract_no);
        mTvLastPrice = itemView.findViewById(R.id.es_quote_item_tv_last_price);
        mTvPreSettlePrice = itemView.findViewById(R.id.es_quote_item_tv_pre_settle_price);
        mTvPriceChange = itemView.findViewById(R.id.es_quote_item_tv_price_change);
        mTvChangePercent = itemView.findViewById(R.id.es_quote_item_tv_change_percent);
        mTvMatchQty = itemView.findViewById(R.id.es_quote_item_tv_match_qty);
        mTvPositionQty = itemView.findViewById(R.id.es_quote_item_tv_position_qty);
        mTvPrecentSignRise = itemView.findViewById(R.id.es_quote_item_tv_sign_rise);
        mTvPrecentSignDiff = itemView.findViewById(R.id.es_quote_item_tv_sign_diff);
        mTvPrecentSignMatch = itemView.findViewById(R.id.es_quote_item_tv_sign_match);
        mTvPrecentSignPos = itemView.findViewById(R.id.es_quote_item_tv_sign_pos);
        tv_add_favorite = itemView.findViewById(R.id.es_quote_item_tv_add_favorite);
        tv_trade = itemView.findViewById(R.id.es_quote_item_tv_trade);
    }

    /**
     * Single rows show one value per column; double rows add the second value and the previous settle price.
     */
    void setShowSingle(boolean single) {
        // For example, a single row hides the change percent, position quantity, their signs, the
        // previous settle price and the contract number. A double row shows them all again.
        int doubleVisible = single ? View.GONE : View.VISIBLE;
        mTvChangePercent.setVisibility(doubleVisible);
        mTvPrecentSignDiff.setVisibility(doubleVisible);
        mTvPositionQty.setVisibility(doubleVisible);
        mTvPrecentSignPos.setVisibility(doubleVisible);
        mTvPreSettlePrice.setVisibility(doubleVisible);
        mTvContractNo.setVisibility(doubleVisible);
    }

    public void setContractName(Contract contract) {
        mTvContractName.setText(contract.getContractName());
        // The ContractLayout receives the contract number as well as the name.
        mTvContractName.setContractNo(contract.getContractNo());
        // Both code views get the same code, which EsDataApi derives from the contract number.
        mTvContractNo.setText(EsDataApi.getContractCode(contract.getContractNo()));
        mTvEnglishContractNo.setText(EsDataApi.getContractCode(contract.getContractNo()));
    }

    /**
     * Row tap opens the contract, the menu's trade button trades it; both report the position at click time.
     */
    public void bindItemClick() {
        // The listeners are set again on every bind. setOnClickListener replaces the previous
        // listener, so rebinding a recycled row does not stack handlers.
        View content = itemView.findViewById(R.id.es_quote_item_ll_content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.mOnItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a removal, so
                    // the listener should check the position before indexing.
                    mAdapter.mOnItemClickListener.onClickItem(v, getAdapterPosition());
                }
            }
        });
        tv_trade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.mOnItemClickListener != null) {
                    mAdapter.mOnItemClickListener.onClickTrade(v, getAdapterPosition());
                }
                // The menu closes after a trade tap, whether or not a listener is set.
                swipeMenuLayout.smoothClose();
            }
        });
    }

    /**
     * Colors the price and the value columns by the direction of diff; at a limit price the last price
     * gets the limit background (limitType 1 up, -1 down).
     */
    public void setTextColor(double diff, boolean isLimit, int limitType) {
        int color;
        // For example, a diff of 0.5 colours the price, change and rise sign with the up colour,
        // -0.5 uses the down colour, and exactly 0 uses blue.
        if (diff > 0) {
            color = ContextCompat.getColor(itemView.getContext(), R.color.es_priceUpColor);
        } else if (diff < 0) {
            color = ContextCompat.getColor(itemView.getContext(), R.color.es_priceDownColor);
        } else {
            color = ContextCompat.getColor(itemView.getContext(), R.color.es_blueTextColor);
        }
        mTvLastPrice.setTextColor(color);
        mTvPriceChange.setTextColor(color);
        mTvPrecentSignRise.setTextColor(color);
        // At a limit, the background is the up colour only when limitType is positive; 0 or a
        // negative value gives the down colour. White text then replaces the direction colour on
        // the last price.
        if (isLimit) {
            mTvLastPrice.setBackgroundColor(limitType > 0
                    ? ContextCompat.getColor(itemView.getContext(), R.color.es_priceUpColor)
                    : ContextCompat.getColor(itemView.getContext(), R.color.es_priceDownColor));
            mTvLastPrice.setTextColor(Color.WHITE);
        } else {
            // Clearing the background keeps a recycled row from keeping a limit marking from an
            // earlier bind.
            mTvLastPrice.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
