/*
 * Binds the rows of a sorted quote list, always in the single layout. One column shows the value
 * being sorted on and the other shows the price change. Row height follows the quote text size
 * setting. The color depends on how the last price compares with the previous settlement price and
 * with the limit prices. setSelected chooses which sorted value appears, and setListContract
 * replaces the data and refreshes every row.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.quote.SortQuoteActivity;
import com.zenbenia.ui.util.EsQuoteUtil;

import java.math.BigInteger;
import java.util.List;

public class EsSortQuoteAdapter extends BaseListAdapter {

    /**
     * These limit-state codes are passed to holder.setTextColor together with the difference.
     */
    private static final int LIMIT_UP = 1;
    private static final int LIMIT_DOWN = -1;
    private static final int NOT_LIMIT_PRICE = 0; //非涨跌停
    /**
     * Sort key from SortQuoteActivity that chooses the value shown in mTvPriceChange.
     */
    private int mSelected;

    public EsSortQuoteAdapter(Context context) {
        super(context);
        setShowSingle(true);
    }

    @Override
    public void onBindViewHolder(final QuoteBaseViewHolder holder, final int position) {
        // Text size settings 0 to 3 map to successively smaller heights, and any other value keeps
        // the current height. One shared layoutParams object is set on every row, so all rows take
        // the same height.
        int QuoteTextSize = EsSPHelperProxy.getQuoteTextSize(mContext);
        if(QuoteTextSize == 0){
            layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y140);
        }else {
            if (QuoteTextSize == 1) {
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y126);
            } else {
                if (QuoteTextSize == 2) {
                    layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y110);
                } else {
                    if (QuoteTextSize == 3) {
                        layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.y90);
                    }
                }
            }
        }
        holder.mTvPrecentSignRise.setVisibility(View.GONE);
        holder.ll_double_english_contractNo.setVisibility(View.VISIBLE);
        holder.mllContractName.setVisibility(View.GONE);
        holder.ll_price.setVisibility(View.GONE);
        holder.swipeMenuLayout.setLayoutParams(layoutParams);
        final Contract mContract = mContractArrayList.get(position);
        if (mContract == null) return;

        holder.setContractName(mContract);
        holder.bindItemClick();
        if (EsFavoriteListData.getInstance().isFavoriteContract(mContract)) {
            holder.tv_add_favorite.setText(mContext.getString(R.string.es_quote_remove_favorite));
        } else {
            holder.tv_add_favorite.setText(mContext.getString(R.string.es_quote_add_favorite));
        }
        holder.tv_add_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the index stays current even if
                // rows have moved since binding.
                mOnItemClickListener.onClickDealFavorite(v, holder.getAdapterPosition());
                holder.swipeMenuLayout.smoothClose();
            }
        });

        QuoteBetData data = new QuoteBetData(mContract);

        holder.mTvLastPrice.setText(data.getLastPriceString());

        double settlePrice = data.getPreSettlePrice();
        double lastPrice = data.getLastPrice();
        // This is the difference from the previous settlement price. For example, a last price of
        // 105 and a settlement of 100 give 5, which is colored as up.
        double diffDouble = lastPrice - settlePrice;
        double upPriceDouble = data.getLimitUpPrice();
        double downPriceDouble = data.getLimitDownPrice();
        double upLastDouble = lastPrice - upPriceDouble;
        double downLastDouble = lastPrice - downPriceDouble;

        // A last price of 0 forces diff to 0, so the match column gets the neutral color. Limit
        // states are checked only when both limit prices are nonzero and the last price equals one
        // of them exactly. The up limit is checked first.
        if (lastPrice == 0d) {
            holder.setTextColor(0, false, NOT_LIMIT_PRICE);
            diffDouble = 0;
        } else if (upPriceDouble != 0 && downPriceDouble != 0) {
            // 最新价++   跟涨停价相等    跟跌停价不等
            if (upLastDouble == 0) {
                holder.setTextColor(diffDouble, true, LIMIT_UP);
                // 最新价--   跟涨停价不等    跟跌停价相等
            } else if (downLastDouble == 0) {
                holder.setTextColor(diffDouble, true, LIMIT_DOWN);
            } else {
                holder.setTextColor(diffDouble, false, NOT_LIMIT_PRICE);
            }
        } else {
            holder.setTextColor(diffDouble, false, NOT_LIMIT_PRICE);
        }
        int color = 0;

        if (diffDouble == 0) {
            color = ContextCompat.getColor(mContext, R.color.es_blueTextColor);
        } else if (diffDouble > 0) {
            color = ContextCompat.getColor(mContext, R.color.es_priceUpColor);
        } else if (diffDouble < 0) {
            color = ContextCompat.getColor(mContext, R.color.es_priceDownColor);
        }

        holder.mTvMatchQty.setTextColor(color);
        holder.mTvPrecentSignMatch.setTextColor(color);


        // For daily gains or declines, the sorted column gets the percent change and the other
        // column the absolute change. For every other key, the other column keeps the percent
        // change.
        String text = data.getPriceChangePercentageString();
        String sortedValueText = "";
        switch (mSelected) {
            case SortQuoteActivity.SORT_KEY_DAILY_GAINS:
            case SortQuoteActivity.SORT_KEY_DAILY_DECLINES:
                sortedValueText = text;
                text = data.getPriceChangeString();
                break;
            case SortQuoteActivity.SORT_KEY_TRADING_VOLUME:
                sortedValueText = EsQuoteUtil.dealLargeQty(mContext, data.getTotalQty());
                break;
            case SortQuoteActivity.SORT_KEY_POSITIONS:
                sortedValueText = EsQuoteUtil.dealLargeQty(mContext, data.getPosition());
                break;
            case SortQuoteActivity.SORT_KEY_DAILY_MASUKURA:
            case SortQuoteActivity.SORT_KEY_DAILY_LIGHTENING:
                sortedValueText = String.valueOf(data.getMusukuraQty());
                break;
            case SortQuoteActivity.SORT_KEY_DAILY_MASUKURA_RATIO:
            case SortQuoteActivity.SORT_KEY_DAILY_LIGHTENING_RATIO:
                sortedValueText = data.getMusukuraRatioString();
                break;
            case SortQuoteActivity.SORT_KEY_DAILY_TURNOVER:
                // Turnover above 10000 is truncated to a whole number and shortened by
                // dealLargeQty. A smaller value prints as a raw double, for example "9500.0".
                double turnover = data.getTurnover();
                sortedValueText = String.valueOf(turnover);
                if (turnover > 10000){
                    BigInteger turnoverBig = BigInteger.valueOf((long) turnover);
                    sortedValueText = EsQuoteUtil.dealLargeQty(mContext, turnoverBig);
                }
                break;

            default:
                break;
        }

        // The "%" moves from the text into its own view. For example, "2.5%" shows "2.5" with "%"
        // beside it.
        if (text.contains("%")) {
            text = text.replace("%","");
            holder.mTvPrecentSignMatch.setText("%");
        }else {
            holder.mTvPrecentSignMatch.setText("");
        }
        holder.mTvPriceChange.setText(sortedValueText);
        holder.mTvMatchQty.setText(text);
    }

    @Override
    public int getItemCount() {
        return mContractArrayList.size();
    }

    @Override
    public void setListContract(List<Contract> contractArrayList){
        super.setListContract(contractArrayList);
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
        super.setOnItemClickListener(listener);
    }

    /**
     * Only stores the key. Rows show the new value after their next bind, for example after
     * setListContract.
     */
    public void setSelected(int type){
        if(mSelected!=type) {
            mSelected = type;
        }
    }
}
