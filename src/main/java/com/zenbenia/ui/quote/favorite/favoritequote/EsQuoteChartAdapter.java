/*
 * Binds each favorite contract to a chart card showing its name, code, last price, price change
 * and change percentage, plus a QuoteView drawn with the adapter-wide K-line period. Every bind
 * reuses one QuoteBetData: it is loaded with the row's contract and read straight away. setData
 * must be called before the adapter is attached, because getItemCount reads the list without a
 * null check. setKlinePeriod only affects rows bound after it is called. Tapping a card opens the
 * K-line screen at that position with the whole list.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.view.EsFixTextView;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class EsQuoteChartAdapter extends RecyclerView.Adapter<EsQuoteChartAdapter.ViewHolder> {

    private Context mContext;
    private List<Contract> mData;
    private KLinePeriod mCurrentPeriod;
    /**
     * Shared scratch object; each bind overwrites its contract, so its getters only hold this
     * row's values right after setContractData.
     */
    QuoteBetData betData = new QuoteBetData();

    public EsQuoteChartAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Contract> contractList) {
        mData = contractList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.es_item_quote_chart, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if (position < 0 || position >= getItemCount()) return;
        final Contract contract = mData.get(position);
        betData.setContractData(contract);

        holder.mTvContactName.setText(contract.getContractName());

        holder.mTvContractNo.setText(EsDataApi.getContractCode(contract.getContractNo()));
        holder.mTvLastPrice.setText(betData.getLastPriceString());
        holder.mTvChangeNum.setText(betData.getPriceChangeString());
        holder.mTvChangePercent.setText(betData.getPriceChangePercentageString());

        // One colour, chosen by the sign of priceUpOrDown, is applied to all three price fields so
        // they always match.
        int color = getTextColor(betData.priceUpOrDown());
        holder.mTvLastPrice.setTextColor(color);
        holder.mTvChangeNum.setTextColor(color);
        holder.mTvChangePercent.setTextColor(color);

        holder.quoteView.setContract(contract);
        holder.quoteView.setKlinePeriod(mCurrentPeriod);

        // Even positions show the right divider and odd ones the left: position 0 is
        // special-cased, 1 gives 0 % 2 = 0 (left), 2 gives 1 % 2 = 1 (right), 3 gives 2 % 2 = 0
        // (left).
        if (position == 0 || (position - 1) % 2 == 1) {
            holder.divideLineLeft.setVisibility(View.GONE);
            holder.divideLineRight.setVisibility(View.VISIBLE);
        } else {
            holder.divideLineLeft.setVisibility(View.VISIBLE);
            holder.divideLineRight.setVisibility(View.GONE);
        }
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The K-line screen's tab index is set to 2 before launching, and the position
                // captured at bind time plus the full list are passed so the screen opens on this
                // contract.
                EsKLineData.getInstance().setTabCurrentIndex(2);
                EsUIApi.startEsKLineActivity(position, mData);
            }
        });

    }

    /**
     * A zero change uses a fixed blue from ContextCompat, while the up and down colours come from
     * SkinCompatResources so they follow the active skin; a NaN change matches no branch and
     * yields 0.
     */
    private int getTextColor(double change) {
        int textColor = 0;
        if (change == 0) {
            textColor = getColor(R.color.es_blueTextColor);
        } else if (change > 0) {
            textColor = SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_price_up_green);
        } else if (change < 0) {
            textColor = SkinCompatResources.getColor(mContext, R.color.es_priceDownColor);
        }
        return textColor;
    }

    private int getColor(int colorResId) {
        return ContextCompat.getColor(mContext, colorResId);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal adapter positions, so a contract's id changes when the list order
        // changes.
        return position;
    }

    public void setKlinePeriod(KLinePeriod period) {
        mCurrentPeriod = period;
    }

    /**
     * Looks up the card's child views once per inflated item, so binds reuse them instead of
     * calling findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private EsFixTextView mTvContactName, mTvLastPrice, mTvContractNo,
                mTvChangeNum, mTvChangePercent;
        private QuoteView quoteView;
        private View divideLineLeft, divideLineRight;
        private LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvContactName = itemView.findViewById(R.id.es_iitem_quote_contract_name);
            mTvLastPrice = itemView.findViewById(R.id.es_iitem_quote_last_price);
            mTvContractNo = itemView.findViewById(R.id.es_iitem_quote_contract_no);
            mTvChangeNum = itemView.findViewById(R.id.es_iitem_quote_price_chang_num);
            mTvChangePercent = itemView.findViewById(R.id.es_iitem_quote_price_chang_percent);
            quoteView = itemView.findViewById(R.id.es_quote_chart_minview);
            divideLineLeft = itemView.findViewById(R.id.es_item_quote_divide_line_left);
            divideLineRight = itemView.findViewById(R.id.es_item_quote_divide_line_right);
            llContainer = itemView.findViewById(R.id.es_item_container);
        }
    }
}
