/*
 * Binds trade log entries into a RecyclerView, one row per entry, showing date, time, contract, an
 * order summary line and a colored state line. The caller supplies the list through
 * setTradeLogInfos, which does not notify the adapter, so refreshing after it is left to the
 * caller; getItemCount reports 0 while the list is null. Rows with a contract number get a summary
 * built from the first character of the direction, offset, order state and strategy type, each
 * turned into text by EstarTransformation. Rows without a contract number show only the stored
 * contract name. A row's date is hidden when it equals the previous row's date, so entries sharing
 * a date appear grouped under one date.
 */
package com.zenbenia.ui.common.setting.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.trade.bean.TradeLogInfo;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsFixTextView;

import java.util.ArrayList;

public class EsTradeLogAdapter extends RecyclerView.Adapter<EsTradeLogAdapter.ViewHolder> {
    /**
     * Held by reference from setTradeLogInfos and null until then; position order here is the
     * display order and drives the date grouping.
     */
    private ArrayList<TradeLogInfo> mTradeLogInfos;
    private boolean     mIsReserve = true;
    private Context     mContext;

    public EsTradeLogAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.es_item_list_trade_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against binding a position past the current list end, since the list can be
        // replaced without the adapter being notified.
        if(position >= mTradeLogInfos.size()) {
            return;
        }

        TradeLogInfo tradeLogInfo = mTradeLogInfos.get(position);
        holder.mTvDate.setText(tradeLogInfo.getDate());
        holder.mTvTime.setText(tradeLogInfo.getTime());

        String contractNo = tradeLogInfo.getContractNo();
        // Without a contract number there is nothing to look up, so the stored name is shown as is
        // and the summary/state area is hidden.
        if(contractNo == null || contractNo.isEmpty()) {
            holder.mTvContract.setText(tradeLogInfo.getContractName());
            holder.mUnderText.setVisibility(View.GONE);
        }
        else {
            holder.mTvContract.setText(EsDataApi.getContractName(contractNo));
            holder.mUnderText.setVisibility(View.VISIBLE);
            String direct = tradeLogInfo.getDirect();
            // Each code field keeps only its first character, and null or empty input falls back
            // to a fixed value: 'N' for direction, 0 for offset, 'Z' for order state and 'N' for
            // strategy type.
            char earstDirect = 'N'; //买卖方向
            if(direct != null && !tradeLogInfo.getDirect().equals("")) {
                earstDirect = tradeLogInfo.getDirect().charAt(0);
            }

            String offset = tradeLogInfo.getOffset(); //开平
            char earstOffset = 0;
            if(offset != null && !tradeLogInfo.getOffset().equals("")) {
                earstOffset = tradeLogInfo.getOffset().charAt(0);
            }

            String orderState = tradeLogInfo.getOrderState();
            char earstOrderState = 'Z';
            if(orderState != null && !tradeLogInfo.getOrderState().equals("")) {
                earstOrderState = tradeLogInfo.getOrderState().charAt(0);
            }

            String strategyType = tradeLogInfo.getStrategyType();
            char earstStrategyType = 'N';
            if(strategyType != null && !strategyType.equals("")) {
                earstStrategyType = tradeLogInfo.getStrategyType().charAt(0);
            }

            String strOrderType = EstarTransformation.OrderType2String(mContext, earstStrategyType);
            String strInfo = "";
            // Strategy type 'C' builds "type direction+offset qty+lots" with no price; every other
            // type appends the price after the lots text.
            if(earstStrategyType == 'C') {
                strInfo = strOrderType
                        + " "
                        + EstarTransformation.Direct2BuySellString(mContext, earstDirect)
                        + EstarTransformation.Offset2String(mContext,earstOffset)
                        + " "
                        + tradeLogInfo.getQty()
                        + mContext.getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_lots);
            } else { //普通单
                strInfo = strOrderType
                        + " ";

                // Types '5' and '6' put a fixed execute or abandon label where direction and
                // offset text would otherwise go.
                if('5' == earstStrategyType) {//行权
                    strInfo += mContext.getString(R.string.es_trade_item_trade_execute_order);
                } else if('6' == earstStrategyType) {//弃权
                    strInfo += mContext.getString(R.string.es_trade_item_trade_abandon_order);
                } else {//普通
                    strInfo += EstarTransformation.Direct2BuySellString(mContext, earstDirect);
                    strInfo += EstarTransformation.Offset2String(mContext,earstOffset);
                }

                strInfo += " "
                        + tradeLogInfo.getQty()
                        + mContext.getString(R.string.es_trade_adapter_trade_parorderlist_cancelorder_message_lots)
                        + " "
                        + tradeLogInfo.getPrice();
            }
            holder.mTvInfo.setText(strInfo);

            String strOrderState = "";
            // The state text is the translated state, which also depends on the strategy type,
            // then a colon, then the server's error text.
            strOrderState = EstarTransformation.OrderState2String(mContext, earstOrderState, earstStrategyType) + ":" + tradeLogInfo.getErrorText();
            holder.mTvState.setText(strOrderState);
            // The error code must be a numeric string because it is parsed as an int; zero selects
            // the price-down color and any other value the price-up color.
            if (Integer.parseInt(tradeLogInfo.getErrorCode()) == 0) { //错误编号为0代表 定单已接收
                holder.mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceDownColor));
            } else {
                holder.mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.es_priceUpColor));
            }
        }

        // 与上一条日期相同时隐藏日期
        if(position == 0) {
            holder.mTvDate.setVisibility(View.VISIBLE);
        }
        else {
            TradeLogInfo tradeLogInfoUp = mTradeLogInfos.get(position - 1);
            // Example: dates A, A, B show the date on rows 0 and 2 and hide it on row 1;
            // visibility is set in every branch because recycled holders keep the previous row's
            // setting.
            if (mTradeLogInfos.get(position).getDate().equals(tradeLogInfoUp.getDate())) {
                holder.mTvDate.setVisibility(View.GONE);
            } else {
                holder.mTvDate.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTradeLogInfos != null ? mTradeLogInfos.size() : 0;
    }

    /**
     * Looks up each row's views once per inflated item so repeated binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvDate;
        TextView mTvTime;
        TextView mTvContract; //合约
        TextView mTvInfo;     //信息
        EsFixTextView mTvState;    //状态
        LinearLayout mUnderText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvDate = itemView.findViewById(R.id.es_activity_trade_log_date);
            mTvTime = itemView.findViewById(R.id.es_activity_trade_log_time);
            mTvContract = itemView.findViewById(R.id.es_activity_trade_log_contract);
            mTvInfo = itemView.findViewById(R.id.es_activity_trade_log_info);
            mTvState = itemView.findViewById(R.id.es_activity_trade_log_state);
            mUnderText = itemView.findViewById(R.id.es_activity_trade_log_under_text);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Stores the list reference only; the caller must call a notify method for the change to
     * appear.
     */
    public void setTradeLogInfos(ArrayList<TradeLogInfo> tradeLogInfos) {
        this.mTradeLogInfos = tradeLogInfos;
    }

    /**
     * Triggers a full rebind only when the value actually changes.
     */
    public void setIsReserve(boolean isReserve) {
        if(this.mIsReserve != isReserve) {
            this.mIsReserve = isReserve;
            notifyDataSetChanged();
        }
    }
}
