/*
 * Binds one row for each order in a list that the caller owns and may refill, drawing the contract
 * name, strategy type, trigger price with its comparison sign, side, offset, quantity and state.
 * At most one row is open at a time, and only an open row shows its key strip. Tapping a row
 * records its position in mOpenedIndex and redraws both the old and the new row. The keys report
 * back through OnItemClick, and no key does anything while no listener has been set.
 */
package com.zenbenia.ui.common.setting.condition.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.OrderData;
import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of strategy orders (stop-loss, take-profit, conditional). Tapping a row opens its keys: suspend or
 * resume, cancel (neither for a triggered order), and the contract's K-line.
 */
public class EsConditionalOrderAdapter extends RecyclerView.Adapter<EsConditionalOrderAdapter.Holder> {

    /**
     * Callbacks for the row keys; this adapter calls only itemClick and toKLine.
     */
    public interface OnItemClick {
        /**
         * @param action 'S' suspend, 'R' resume, 'C' cancel
         */
        void itemClick(char action, OrderData orderData);

        void toKLine(String contractNo);

        void deleteAllOrder(List<OrderData> orderDatas, PopupWindow popupWindow,
                            SparseArray<PopupWindow> popupWindowSparseArray);

        void modifyConditionOrder(OrderData orderData);
    }

    private final Context mContext;
    private List<OrderData> mOrderData = new ArrayList<>();
    private OnItemClick mListener;
    /**
     * The position of the open row, or -1 when every row is closed.
     */
    private int mOpenedIndex = -1;
    private final SparseArray<PopupWindow> mPopupWindows = new SparseArray<>();

    public EsConditionalOrderAdapter(Context context) {
        mContext = context;
    }

    public void setOrderData(List<OrderData> orderData) {
        // A null list becomes an empty one, so getItemCount never dereferences null. The list is
        // kept by reference, so refilling it outside changes what the adapter shows after the next
        // notify.
        mOrderData = orderData == null ? new ArrayList<OrderData>() : orderData;
    }

    public void setOnItemClick(OnItemClick listener) {
        mListener = listener;
    }

    /**
     * Closes the opened row.
     */
    public void recoverList() {
        if (mOpenedIndex >= 0) {
            // The index is copied before the reset so that the old row can still be redrawn
            // closed.
            int index = mOpenedIndex;
            mOpenedIndex = -1;
            notifyItemChanged(index);
        }
    }

    public void reSetOpenedIndex() {
        // The index is cleared without a notify, so a row that is already drawn open stays open
        // until it is rebound.
        mOpenedIndex = -1;
    }

    /**
     * Dismisses every stored popup window and then empties the map, so no dismissed window is
     * reached through it later.
     */
    public void resetPopupWindow() {
        for (int i = 0; i < mPopupWindows.size(); i++) {
            mPopupWindows.valueAt(i).dismiss();
        }
        mPopupWindows.clear();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.es_item_conditional_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final OrderData order = mOrderData.get(position);
        Contract contract = EsDataApi.getTradeContract(order.getContractNo());
        String name = EsDataApi.getContractName(order.getContractNo());
        holder.mContract.setText(name == null ? order.getContractNo() : name);
        holder.mType.setText(EstarTransformation.StrategyType2String(mContext, order.getStrategyType()));
        // A stop price of 0 counts as absent, so the trigger price is shown instead. For example,
        // stop 0 and trigger 3500 shows 3500, while stop 3480 shows 3480.
        double price = order.getStopPrice() != 0 ? order.getStopPrice() : order.getTriggerPrice();
        // the price with the side the order waits on ('>' at or above, '<' at or below), as its notice shows it
        holder.mPrice.setText((order.getTriggerCondition() == '\0' ? "" : EstarTransformation.conditionCompareType2Str(
                order.getTriggerCondition())) + (contract == null ? String.valueOf(price)
                : EsDataApi.formatPrice(contract.getCommodity(), price)));
        holder.mOrder.setText(EstarTransformation.Direct2BuySellString(mContext, order.getDirect())
                + EstarTransformation.Offset2String(mContext, order.getOffset()) + " " + order.getOrderQty());
        holder.mState.setText(EstarTransformation.OrderState2String(mContext, order.getOrderState(), order.getOrderType()));
        // Visibility is set on every bind because holders are recycled; without this, a reused
        // view could keep another row's open key strip.
        boolean opened = position == mOpenedIndex;
        holder.mButtons.setVisibility(opened ? View.VISIBLE : View.GONE);
        boolean suspended = order.getOrderState() == 'D';
        // a triggered order ('H') can be neither suspended nor cancelled: its row keeps the K-line key only
        boolean triggered = order.getOrderState() == 'H';
        holder.mSuspend.setVisibility(triggered ? View.GONE : View.VISIBLE);
        holder.mCancel.setVisibility(triggered ? View.GONE : View.VISIBLE);
        holder.mSuspend.setText(suspended ? R.string.es_conditional_order_resume : R.string.es_conditional_order_suspend);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays correct after rows have moved. Tapping the open row again sets the index
                // to -1 and closes it. With row 2 open, tapping row 5 sets the index to 5 and
                // redraws rows 2 and 5.
                int pos = holder.getAdapterPosition();
                int old = mOpenedIndex;
                mOpenedIndex = pos == mOpenedIndex ? -1 : pos;
                if (old >= 0) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(pos);
            }
        });
        holder.mSuspend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The state is read when the key is pressed: a suspended order ('D') is sent
                    // as resume ('R'), and any other order as suspend ('S').
                    mListener.itemClick(order.getOrderState() == 'D' ? 'R' : 'S', order);
                }
            }
        });
        holder.mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.itemClick('C', order);
                }
            }
        });
        holder.mKLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.toKLine(order.getContractNo());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mContract;
        final TextView mType;
        final TextView mPrice;
        final TextView mOrder;
        final TextView mState;
        final View mButtons;
        final TextView mSuspend;
        final View mCancel;
        final View mKLine;

        Holder(View itemView) {
            super(itemView);
            mContract = itemView.findViewById(R.id.es_item_conditional_order_tv_contract);
            mType = itemView.findViewById(R.id.es_item_conditional_order_tv_type);
            mPrice = itemView.findViewById(R.id.es_item_conditional_order_tv_price);
            mOrder = itemView.findViewById(R.id.es_item_conditional_order_tv_order);
            mState = itemView.findViewById(R.id.es_item_conditional_order_tv_state);
            mButtons = itemView.findViewById(R.id.es_item_conditional_order_ll_buttons);
            mSuspend = itemView.findViewById(R.id.es_item_conditional_order_btn_suspend);
            mCancel = itemView.findViewById(R.id.es_item_conditional_order_btn_cancel);
            mKLine = itemView.findViewById(R.id.es_item_conditional_order_btn_kline);
        }
    }
}
