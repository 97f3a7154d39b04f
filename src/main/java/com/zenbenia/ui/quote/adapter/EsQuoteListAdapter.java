/*
 * Binds quote rows for a contract list on top of BaseListAdapter, filling each row's value columns
 * from two field keys, leftString and rightString. In single mode each key names one field. In
 * double mode each key is a pair "a-b", and its two halves fill two stacked views.
 * onBindViewHolder turns each key into text through getString and into a color through getColor,
 * and both build a fresh QuoteBetData from the contract on every call. The setters below only
 * change fields that the next bind reads and do not notify the adapter, so rows already shown keep
 * their old content until they are bound again.
 */
package com.zenbenia.ui.quote.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.quote.bean.QuoteBetData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsFavoriteListData;
import com.zenbenia.ui.data.quote.EsQuoteListData;
import com.zenbenia.ui.util.EsQuoteUtil;

import java.util.List;

public class EsQuoteListAdapter extends BaseListAdapter {

    /**
     * Field key for the left value column. In double mode it must contain "-", because the bind
     * splits it and reads index 1. The same holds for rightString.
     */
    private String leftString;
    private String rightString;
    /**
     * True shows one value per column and false shows two. It also decides which percent-sign
     * views may receive "%".
     */
    private boolean single;
    /**
     * In double mode, spread mode shows buy and sell prices in place of the last and settlement
     * prices.
     */
    private boolean mIsSpread;
    public EsQuoteListAdapter(Context context, String leftDataString,String rightDataString, Boolean showSingle) {
        super(context);
        leftString = leftDataString;

        rightString = rightDataString;
        single = showSingle;
    }

    /**
     * Rebuilds only the LayoutParams for the chosen mode, using the y140 dimension for single rows
     * or y184 for double rows. The params of the other mode are left as they were.
     */
    @Override
    public void setShowSingle(Boolean showSingle){
        super.setShowSingle(showSingle);
        // onBindViewHolder reads this local copy, so it has to change together with the value
        // passed to the base class.
        single = showSingle;
        if(showSingle){
            layoutParams =  new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.y140));
        }else {
            layoutParams_double = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.y184));
        }
    }

    public void setIsSpread(Boolean isSpread){
        mIsSpread = isSpread;
    }

    public void setLeftDataString(String string){
        leftString = string;
    }

    public void setRightDataString(String string){
        rightString = string;
    }

    @Override
    public void onBindViewHolder(final QuoteBaseViewHolder holder, final int position) {

        super.onBindViewHolder(holder,position);
        // bindOnClick runs before the null check, so a row whose contract is null still gets its
        // favorite label and click listener.
        bindOnClick(holder,position);
        final Contract mContract = mContractArrayList.get(position);
        if (mContract == null) return;

        // None of the value text below is written for a contract without permission.
        if (EsDataApi.hasContractPermission(mContract)) {
            // The "%" views are filled only on exact key matches. For example, in single mode a
            // leftString of "riseDiff" shows "%" beside the left value, and in double mode
            // "rise-riseDiff" shows it beside the second left view. Every other case writes a
            // single space.
            if(single&&(leftString.equals("riseDiff")||leftString.equals("increaseQtyRatio"))){
                holder.mTvPrecentSignRise.setText("%");
            }else {
                holder.mTvPrecentSignRise.setText(" ");
            }
            if(!single&&(leftString.equals("rise-riseDiff")||leftString.equals("increaseQty-increaseQtyRatio"))){
                holder.mTvPrecentSignDiff.setText("%");
            }else {
                holder.mTvPrecentSignDiff.setText(" ");
            }
            if(single&&(rightString.equals("riseDiff")||rightString.equals("increaseQtyRatio"))){
                holder.mTvPrecentSignMatch.setText("%");
            }else {
                holder.mTvPrecentSignMatch.setText(" ");
            }
            if(!single&&(rightString.equals("rise-riseDiff")||rightString.equals("increaseQty-increaseQtyRatio"))){
                holder.mTvPrecentSignPos.setText("%");
            }else {
                holder.mTvPrecentSignPos.setText(" ");
            }

            if(single){
                holder.mTvPriceChange.setText(getString(mContract,leftString));
                holder.mTvPriceChange.setTextColor(getColor(mContract,leftString));

                holder.mTvMatchQty.setText(getString(mContract,rightString));
                holder.mTvMatchQty.setTextColor(getColor(mContract,rightString));

            }else {

                // Splitting "rise-riseDiff" gives "rise" for mTvPriceChange and "riseDiff" for
                // mTvChangePercent. A key without "-" throws ArrayIndexOutOfBoundsException at
                // index 1.
                String left =leftString;
                String leftQty = left.split("-")[0];
                String leftPrecent = left.split("-")[1];
                holder.mTvPriceChange.setText(getString(mContract,leftQty));
                holder.mTvPriceChange.setTextColor(getColor(mContract,leftQty));

                holder.mTvChangePercent.setText(getString(mContract,leftPrecent));
                holder.mTvChangePercent.setTextColor(getColor(mContract,leftPrecent));

                String right =rightString;
                String rightQty = right.split("-")[0];
                String rightPrecent = right.split("-")[1];
                holder.mTvMatchQty.setText(getString(mContract,rightQty));
                holder.mTvMatchQty.setTextColor(getColor(mContract,rightQty));

                holder.mTvPositionQty.setText(getString(mContract,rightPrecent));
                holder.mTvPositionQty.setTextColor(getColor(mContract,rightPrecent));


            }

            // In spread double mode the two price views show buy and sell prices. In spread single
            // mode only the last price is written and mTvPreSettlePrice is left untouched.
            if(mIsSpread){
                if(!single) {
                    holder.mTvLastPrice.setText(getString(mContract, "buyPrice"));
                    holder.mTvPreSettlePrice.setText(getString(mContract, "sellPrice"));
                }else {
                    holder.mTvLastPrice.setText(getString(mContract, "lastPrice"));

                }
            }else {
                holder.mTvLastPrice.setText(getString(mContract, "lastPrice"));
                holder.mTvPreSettlePrice.setText(getString(mContract, "settlePrice"));
            }
            // The color key follows the text written to mTvLastPrice: buyPrice in spread double
            // mode, and lastPrice otherwise.
            holder.mTvLastPrice.setTextColor(getColor(mContract, mIsSpread && !single ? "buyPrice" : "lastPrice"));


        }

    }


    /**
     * Quantity and ratio keys get one fixed change color. Every other key is colored by the sign
     * of a price difference. Keys in the price table measure the difference from their own price
     * through calculateDiffPrice(price). Keys outside it, such as rise, riseDiff, lastPrice or
     * Trend, keep the default calculateDiffPrice(). For example, "highPrice" maps to index 4, and
     * its diff is computed from getHighPrice().
     */
    private int getColor(Contract contract, String value) {

        switch (value) {
            case "matchQty":
            case "positionQty":
            case "increaseQty":
            case "increaseQtyRatio":
            case "buyQty":
            case "sellQty":
            case "lastQty":
            case "Speculate":
            case "DelegateRatio":
            case "Amplitude":
                return ContextCompat.getColor(mContext, R.color.es_changeTextColor);
            default:
                break;
        }

        QuoteBetData data = new QuoteBetData(contract);

        double lastPrice = data.getLastPrice();
        double diff = data.calculateDiffPrice();

        // -1 marks a key with no reference price of its own, so the second switch leaves diff at
        // its default.
        int priceIndex = -1;
        switch (value) {
            case "averagePrice":
                priceIndex = 3;
                break;
            case "buyPrice":
                priceIndex = 0;
                break;
            case "sellPrice":
                priceIndex = 1;
                break;
            case "settlePrice":
                priceIndex = 2;
                break;
            case "limitUpPrice":
                priceIndex = 6;
                break;
            case "limitDownPrice":
                priceIndex = 7;
                break;
            case "highPrice":
                priceIndex = 4;
                break;
            case "lowPrice":
                priceIndex = 5;
                break;
            default:
                break;
        }

        switch (priceIndex) {
            case 0:
                diff = data.calculateDiffPrice(data.getBuyPrice());
                break;
            case 1:
                diff = data.calculateDiffPrice(data.getSellPrice());
                break;
            case 2:
                diff = data.calculateDiffPrice(data.getPreSettlePrice());
                break;
            case 3:
                diff = data.calculateDiffPrice(data.getAveragePrice());
                break;
            case 4:
                diff = data.calculateDiffPrice(data.getHighPrice());
                break;
            case 5:
                diff = data.calculateDiffPrice(data.getLowPrice());
                break;
            case 6:
                diff = data.calculateDiffPrice(data.getLimitUpPrice());
                break;
            case 7:
                diff = data.calculateDiffPrice(data.getLimitDownPrice());
                break;
            default:
                break;
        }

        // This is the color for a zero difference.
        int tailColor = getTextColor(0);

        // When isPriceEquals0 reports the last price as zero, the row gets the zero-difference
        // color. The exception is a contract that allows prices below zero, where the sign of diff
        // still decides.
        if (isPriceEquals0(lastPrice)) {
            if(contract == null || !contract.isPriceBelowZero()){
                return tailColor;
            }
        }

        return getTextColor(diff);
    }



    /**
     * Maps the sign of diff to a color: zero gives es_blueTextColor, a positive value the up color
     * and a negative value the down color. NaN fails all three comparisons and returns 0.
     */
    public int getTextColor(double diff) {
        if (diff == 0) {
            return ContextCompat.getColor(mContext, R.color.es_blueTextColor);
        } else if (diff > 0) {
            return ContextCompat.getColor(mContext, R.color.es_priceUpColor);
        } else if (diff < 0) {
            return ContextCompat.getColor(mContext, R.color.es_priceDownColor);
        }
        return 0;
    }

    /**
     * Formats the field named by value and returns "" for an unknown key. Quantities are shortened
     * through EsQuoteUtil.dealLargeQty. Percentage strings have their "%" removed, because the
     * sign is shown in separate views. The "rise" key calls contract.getCommodity(), so it needs a
     * non-null contract.
     */
    private String getString(Contract contract, String value) {
        String text = "";
        QuoteBetData data = new QuoteBetData(contract);

        switch (value) {
            case "matchQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getTotalQty());
                break;
            case "positionQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getPosition());
                break;
            case "buyQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getBuyQty());
                break;
            case "sellQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getSellQty());
                break;
            case "lastQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getLastQty());
                break;
            case "rise":
                text = EsDataApi.formatPrice(contract.getCommodity(), data.calculateDiffPrice(), false);
                break;
            case "riseDiff":
                text = data.getPriceChangePercentageString().replace("%","");
                break;
            case "averagePrice":
                text = data.getAveragePriceString();
                break;
            case "buyPrice":
                text = data.getBuyPriceString();
                break;
            case "sellPrice":
                text = data.getSellPriceString();
                break;
            case "settlePrice":
                text = data.getPreSettlePriceString();
                break;
            case "limitUpPrice":
                text = data.getLimitUpPriceString();
                break;
            case "limitDownPrice":
                text = data.getLimitDownPriceString();
                break;
            case "highPrice":
                text = data.getHighPriceString();
                break;
            case "lowPrice":
                text = data.getLowPriceString();
                break;
            case "lastPrice":
                text = data.getLastPriceString();
                break;
            case "increaseQty":
                text = EsQuoteUtil.dealLargeQty(mContext, data.getAddPositionQty());
                break;
            case "increaseQtyRatio":
                text = data.getAddPositionQtyPercentageString().replace("%","");
                break;
            case"Speculate":
                text = data.getSpeculateString();
                break;
            case"Trend":
                text = data.getTrendString();
                break;
            case "DelegateRatio":
                text = data.getDelagateRatioString();
                break;
            case "Amplitude":
                text = data.getAmplitudeString();
            default:
                break;
        }


        return text;
    }


    /**
     * Sets the favorite label and the swipe-menu action for a row, and skips positions at or past
     * getItemCount. Favorite status is read from the contract at this index in EsQuoteListData's
     * full list, not from mContractArrayList.
     */
    private void bindOnClick(final QuoteBaseViewHolder holder, final int position){

        if (holder == null || position >= getItemCount()) {
            return;
        }
        if(EsFavoriteListData.getInstance().isFavoriteContract(EsQuoteListData.getInstance().getAllContract().get(position))) {
            holder.tv_add_favorite.setText(mContext.getString(R.string.es_quote_remove_favorite));
        }else{
            holder.tv_add_favorite.setText(mContext.getString(R.string.es_quote_add_favorite));
        }

        // The listener captures the position from bind time, passes it to onClickDealFavorite and
        // then closes the swipe menu. mOnItemClickListener must be set before any click.
        holder.tv_add_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClickDealFavorite(v, position);
                holder.swipeMenuLayout.smoothClose();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mContractArrayList.size();
    }

    private String getDepositFund(Contract contract){
        return "";
    }

    @Override
    public void setListContract(List<Contract> contractArrayList){
        super.setListContract(contractArrayList);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener){
        super.setOnItemClickListener(listener);
    }

}
