/*
 * Shows a list of trade matches (fills), one row per MatchData, with the columns chosen by a list
 * of title keys. updateMatchData copies the records into the adapter's own list, and the caller
 * must notify RecyclerView afterwards. On each bind the holder formats the record's contract, side
 * and offset, price, quantity, time, source, fees, exchange and type. The adapter then shows or
 * hides each keyed column by whether its key is in the title list. Tapping a row sends that
 * match's contract, direction, hedge and quantity to the listener.
 */
package com.zenbenia.ui.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.MatchData;
import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.TradeInstance;
import com.zenbenia.ui.view.EsFixTextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class EsTradeMatchListAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy of the records; positions index straight into it.
     */
    private List<MatchData> mMatchDataList;
    /**
     * Column keys to show; while it is empty, column visibility is left as it is.
     */
    private List<String> mTitleData;
    private OnItemClickListener mListener;

    public EsTradeMatchListAdapter() {
        mMatchDataList = new LinkedList<>();
        mTitleData = new ArrayList<>();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the rows; it does not
     * notify, so the caller must.
     */
    public void updateMatchData(List<MatchData> matchDataList) {
        mMatchDataList.clear();
        mMatchDataList.addAll(matchDataList);
    }

    public void setMatchItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Both title setters replace the same field, so whichever runs last decides the columns.
     */
    public void setOrderListTitleData(List<String> data) {
        mTitleData = data;
    }

    public void setMatchListTitleData(List<String> data) {
        mTitleData = data;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MatchItemViewHolder itemHolder = (MatchItemViewHolder) holder;
        itemHolder.setDataOnView(mMatchDataList.get(position));
        // Visibility runs even when setDataOnView returned early for a null record.
        dealItemVisible(itemHolder);
    }

    /**
     * 处理列显示
     *
     * @param viewHolder 赋值的viewHolder
     */
    private void dealItemVisible(MatchItemViewHolder viewHolder) {
        // With no keys, a recycled holder keeps the visibility set by its previous bind, or the
        // layout default on first use.
        if (mTitleData.size() <= 0) {
            return;
        }
        // The contract-number cell has no key here, so it is always shown.
        updateViewVisible(viewHolder.mTvContractName, "contractName");
        updateViewVisible(viewHolder.mTvOpenCover, "directOffset");
        updateViewVisible(viewHolder.mTvMatchPrice, "matchPrice");
        updateViewVisible(viewHolder.mTvMatchQty, "matchQty");
        updateViewVisible(viewHolder.mTvMatchTime, "matchTime");
        updateViewVisible(viewHolder.mTvMatchSource, "matchSource");
        updateViewVisible(viewHolder.mTvCharge, "serviceCharge");
        updateViewVisible(viewHolder.mTvRoyalty, "royalty");
        updateViewVisible(viewHolder.mTvContractType, "contractType");
        updateViewVisible(viewHolder.mTvExchange, "exchange");
        updateViewVisible(viewHolder.mTvFlatSurplus, "flatSurplus");
    }

    /**
     * 更新显示的列
     *
     * @param view     列view
     * @param NameData 根据标题数据
     */
    private void updateViewVisible(View view, String NameData) {
        // Matching is exact and case-sensitive against the keys given to the title setters.
        if (mTitleData.contains(NameData)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater infalter = LayoutInflater.from(parent.getContext());
        View view = infalter.inflate(R.layout.es_trade_item_trade_match_list_normal, parent, false);
        return new MatchItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mMatchDataList.size();
    }

    private class MatchItemViewHolder extends RecyclerView.ViewHolder {
        private EsFixTextView mTvContractNo;
        private EsFixTextView mTvContractName;
        private EsFixTextView mTvOpenCover;
        private EsFixTextView mTvMatchPrice;
        private EsFixTextView mTvMatchQty;
        private EsFixTextView mTvMatchTime;
        private EsFixTextView mTvMatchSource;
        private EsFixTextView mTvCharge;
        private EsFixTextView mTvRoyalty;
        private EsFixTextView mTvContractType;
        private EsFixTextView mTvExchange;
        private EsFixTextView mTvFlatSurplus;

        /**
         * Context of the row view, used for strings, styles and the EstarTransformation
         * conversions.
         */
        private Context mContext;

        MatchItemViewHolder(View itemView) {
            super(itemView);
            mTvContractNo = itemView.findViewById(R.id.match_list_tv_contract_no);
            mTvContractName = itemView.findViewById(R.id.match_list_tv_contract_name);
            mTvOpenCover = itemView.findViewById(R.id.match_list_tv_open_cover);
            mTvMatchPrice = itemView.findViewById(R.id.match_list_tv_match_price);
            mTvMatchQty = itemView.findViewById(R.id.match_list_tv_match_qty);
            mTvMatchTime = itemView.findViewById(R.id.match_list_tv_match_time);
            mTvMatchSource = itemView.findViewById(R.id.match_list_tv_match_source);
            mTvCharge = itemView.findViewById(R.id.match_list_tv_charge);
            mTvRoyalty = itemView.findViewById(R.id.match_list_tv_royalty);
            mTvContractType = itemView.findViewById(R.id.match_list_tv_contract_type);
            mTvExchange = itemView.findViewById(R.id.match_list_tv_exchange);
            mTvFlatSurplus = itemView.findViewById(R.id.match_list_tv_flatSurplus);

            mTvContractNo.setIsNewLine(true);
            mTvContractName.setIsNewLine(true);

            mContext = itemView.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The range check drops clicks that arrive while the row has no valid layout
                    // position or the list has shrunk.
                    int position = getLayoutPosition();
                    //数据正确
                    if (position >= 0 && position < mMatchDataList.size()) {
                        MatchData matchData = mMatchDataList.get(position);
                        // mListener is called without a null check, so a listener must be set
                        // before rows can be clicked. The first argument is true exactly when
                        // getSelectedInPosition returns -100.
                        mListener.onMatchSelect(
                                TradeInstance.getInstance().getSelectedInPosition() == -100,
                                matchData.getContractNo(),
                                matchData.getDirect(),
                                matchData.getHedge(),
                                matchData.getMatchQty().longValue()
                        );
                    }
                }
            });
        }

        /**
         * 根据MatchItemView设置数据显示
         *
         * @param matchData MatchData
         */
        public void setDataOnView(MatchData matchData) {
            if (matchData == null) {
                return;
            }

            String contractNo = matchData.getContractNo();
            mTvContractNo.setText(dealContractNo(contractNo));

            String contractName = EsDataApi.getContractName(contractNo);
            // Falls back to the raw contract number when EsDataApi has no name for it.
            contractName = (contractName == null) ? contractNo : contractName;
            mTvContractName.setText(contractName);

            String openCover =
                    EstarTransformation.Direct2BuySellString(mContext, matchData.getDirect());

            // Direction 'B' and 'S' get their own side styles; any other value gets the style for
            // both sides.
            if (matchData.getDirect() == 'B') {
                mTvOpenCover.setTextAppearance(mContext, R.style.es_trade_match_list_adapter_side_buy);
            } else if (matchData.getDirect() == 'S') {
                mTvOpenCover.setTextAppearance(mContext, R.style.es_trade_match_list_adapter_side_sell);
            } else {
                mTvOpenCover.setTextAppearance(mContext, R.style.es_trade_match_list_adapter_side_both);
            }

            // The offset text is appended only when not in stock mode, so stock rows show the
            // direction alone.
            if (!TradeInstance.getInstance().isStock()) {
                openCover += EstarTransformation.Offset2String(mContext, matchData.getOffset());
            }
            mTvOpenCover.setText(openCover);

            Contract selectedContract =
                    EsDataApi.getQuoteContract(contractNo);

            String exchangeName = "";
            String contractType = "";
            if (selectedContract != null) {
                // For match way 'C', the commodity's price precision is raised by 2 on the object
                // getQuoteContract returned, before formatPrice reads it.
                if (matchData.getMatchWay() == 'C') {
                    selectedContract.getCommodity().setPricePrec((short) (selectedContract.getCommodity().getPricePrec() + 2));
                }

                // The commodity number is split on '|', and the first character of its second
                // field is the type code: "X|F|Y" gives 'F'. Fewer than two fields, or an empty
                // second field, throws.
                char[] commodityType = selectedContract
                        .getCommodity().getCommodityNo().split("\\|")[1].toCharArray();

                contractType = EstarTransformation.contractTypeToStr(mContext, commodityType[0]);
                exchangeName = selectedContract.getCommodity().getExchange().getExchangeName();
                mTvMatchPrice.setText(EsDataApi.formatPrice(selectedContract.getCommodity(),
                        matchData.getMatchPrice()));
            } else {
                // Without quote contract data, the price is shown with two decimals, and exchange
                // and type stay blank.
                mTvMatchPrice.setText(
                        String.format(Locale.getDefault(), "%.2f", matchData.getMatchPrice()));
            }

            mTvMatchQty.setText(String.format(Locale.getDefault(), "%d", matchData.getMatchQty()));
            String matchTime = matchData.getMatchDateTime();
            // When the value splits into exactly two parts on spaces, only the second part is
            // shown; otherwise the whole string is shown.
            String[] dateTimeArr = matchTime.split(" ");
            if (dateTimeArr.length == 2) {
                matchTime = dateTimeArr[1];
            }
            mTvMatchTime.setText(matchTime);

            mTvMatchSource.setText(EstarTransformation.delegateWayToStr(mContext, matchData.getMatchWay()));
            mTvCharge.setText(
                    String.format(Locale.getDefault(), "%.2f", matchData.getMatchFee()));
            mTvRoyalty.setText(
                    String.format(Locale.getDefault(), "%.2f", matchData.getPremium()));

            String exchange = exchangeName;
            // LME month contracts show a fixed exchange string instead of the commodity's exchange
            // name.
            if (EsDataApi.isLMEMonth(matchData.getContractNo())) {
                exchange = mContext.getString(R.string.es_trade_item_trade_lme_exchange);
            }
            mTvExchange.setText(exchange);
            mTvContractType.setText(contractType);
        }

        /**
         * 处理合约号的显示
         *
         * @param contractNo 合约号
         * @return 处理的合约号
         */
        private String dealContractNo(String contractNo) {
            // Splits on '|' and drops the first two fields: five fields "A|B|C|D|E" give "CD|E",
            // four give "C D", three give "C". Any other count, or an empty input, gives "".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(contractNo)) {
                String[] contractInfo = contractNo.split("\\|");

                if (contractInfo.length == 5) {
                    sb.append(contractInfo[2]);
                    sb.append(contractInfo[3]);
                    sb.append("|");
                    sb.append(contractInfo[4]);
                } else if (contractInfo.length == 4) {
                    sb.append(contractInfo[2]);
                    sb.append(" ");
                    sb.append(contractInfo[3]);
                } else if (contractInfo.length == 3) {
                    sb.append(contractInfo[2]);
                }
            }

            return sb.toString();
        }
    }

    /**
     * Item点击回调
     */
    public interface OnItemClickListener {
        /**
         * isBasic carries the -100 check on TradeInstance; qty is the match quantity as a long.
         */
        void onMatchSelect(boolean isBasic, String contractNo, char direct, char hedge, long qty);
    }
}
