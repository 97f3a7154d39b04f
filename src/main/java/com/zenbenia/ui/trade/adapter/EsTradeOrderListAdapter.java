/*
 * Shows a list of OrderData rows in a RecyclerView and keeps at most one row selected, by
 * position. updateOrderData copies a new list into the adapter's own list but does not notify, so
 * callers must notify afterwards. onBindViewHolder fills the row's text cells, hides the columns
 * not in the title list, and wires a click that toggles the selection, redraws every row and
 * reports through onSelect. Subclasses change two hooks: bindButtons decides the row's button
 * strip and onSelect decides what the listener hears. showColumns is static so that headers can
 * apply the same tag rule as the rows.
 */
package com.zenbenia.ui.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * The account's orders of the day. Tapping a row selects it (and puts its contract on the board); tapping
 * it again clears the selection.
 */
public class EsTradeOrderListAdapter extends RecyclerView.Adapter<EsTradeOrderListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * isCancel is true when the tap cleared the selection; in this class qty is the order's
         * full ordered quantity.
         */
        void onOrderSelect(boolean isCancel, String contractNo, char buyOrSell, char hedge, long qty);
    }

    protected final List<OrderData> mOrderDataList = new ArrayList<>();
    /**
     * -1 means no row is selected; otherwise it indexes mOrderDataList, and updateOrderData drops
     * it when the list shrinks below it.
     */
    protected int mSelectedPos = -1;
    private OnItemClickListener mListener;
    /**
     * An empty list means every column shows, because onBindViewHolder then skips showColumns and
     * the cells keep the visibility they already have.
     */
    private List<String> mTitleData = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** The columns (the tags of the row's cells) that the rows show; all until they are given. */
    public void setOrderListTitleData(List<String> titleData) {
        // The list is kept as given, not copied, and takes effect at the next bind.
        mTitleData = titleData;
    }

    /** Shows, under the view, the cells whose tag (a column) is in the list and hides the other tagged ones. */
    public static void showColumns(View view, List<String> columns) {
        // A view with a String tag is shown or hidden as a whole and its children are not visited;
        // only untagged groups are searched deeper. With columns ["orderPrice"], a cell tagged
        // "orderState" becomes GONE, one tagged "orderPrice" becomes VISIBLE, and untagged views
        // keep their visibility.
        if (view.getTag() instanceof String) {
            view.setVisibility(columns.contains(view.getTag()) ? View.VISIBLE : View.GONE);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showColumns(((ViewGroup) view).getChildAt(i), columns);
            }
        }
    }

    public void updateOrderData(List<OrderData> list) {
        // Copying keeps the adapter's list apart from the caller's, so later changes to the given
        // list do not show until the next update.
        mOrderDataList.clear();
        if (list != null) {
            mOrderDataList.addAll(list);
        }
        // A selection past the end is dropped, for example position 4 after the list shrinks to 3
        // rows. A selection still in range stays on whatever order now sits at that position.
        if (mSelectedPos >= mOrderDataList.size()) {
            mSelectedPos = -1;
        }
    }

    public void resetSelected() {
        mSelectedPos = -1;
        // Every row is redrawn so that the old highlight and button strip go away.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.es_trade_item_trade_order_list, parent, false);
        return new ViewHolder(view);
    }

    /** A price of the order's contract, as its commodity writes prices (the plain number for a contract not known). */
    static String formatPrice(OrderData order, double price) {
        Contract contract = EsDataApi.getTradeContract(order.getContractNo());
        // For an unknown contract the price is plain Java text, so 3500 comes out as "3500.0".
        return contract == null ? String.valueOf(price) : EsDataApi.formatPrice(contract.getCommodity(), price);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OrderData order = mOrderDataList.get(position);
        Context context = holder.itemView.getContext();
        String name = EsDataApi.getContractName(order.getContractNo());
        // Falls back to the raw contract number when no name is known.
        holder.mContract.setText(name == null ? order.getContractNo() : name);
        holder.mDirect.setText(EstarTransformation.Direct2BuySellString(context, order.getDirect())
                + EstarTransformation.Offset2String(context, order.getOffset()));
        holder.mPrice.setText(formatPrice(order, order.getOrderPrice()));
        // Filled over ordered, e.g. "2/5".
        holder.mQty.setText(order.getMatchQty() + "/" + order.getOrderQty());
        holder.mState.setText(EstarTransformation.OrderState2String(context, order.getOrderState(), order.getOrderType()));
        if (!mTitleData.isEmpty()) {
            showColumns(holder.itemView, mTitleData);
        }
        // Selection state and background are set on every bind, because a recycled row would
        // otherwise keep an old highlight.
        holder.itemView.setSelected(position == mSelectedPos);
        holder.itemView.setBackgroundResource(position == mSelectedPos
                ? R.color.es_trade_list_selected : android.R.color.transparent);
        bindButtons(holder, order, position == mSelectedPos);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time rather than the bound
                // position, since rows may have moved since binding. Tapping the selected row
                // again sets -1 and reports a clear.
                int pos = holder.getAdapterPosition();
                boolean select = pos != mSelectedPos;
                mSelectedPos = select ? pos : -1;
                // Redraws every row, so the previously selected row and the new one both change
                // highlight and buttons.
                notifyDataSetChanged();
                onSelect(select, order);
            }
        });
    }

    /**
     * Rows of the plain order list carry no buttons.
     */
    protected void bindButtons(ViewHolder holder, OrderData order, boolean selected) {
        // This class always hides the strip; EsTradeParOrderListAdapter overrides this to show it
        // on the selected row.
        holder.mButtons.setVisibility(View.GONE);
    }

    protected void onSelect(boolean isSelected, OrderData order) {
        // With no listener the selection still changes, but nothing is reported.
        if (mListener != null) {
            // true asks the board for the contract alone (a cleared row), as the position list's isCancel
            mListener.onOrderSelect(!isSelected, order.getContractNo(), order.getDirect(), order.getHedge(),
                    order.getOrderQty().longValue());
        }
    }

    @Override
    public int getItemCount() {
        return mOrderDataList.size();
    }

    /**
     * Holds the row's cells, looked up once per inflated row so that binding does not search the
     * view tree each time. The change, cancel and cancel-all buttons are used only by
     * EsTradeParOrderListAdapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mContract;
        final TextView mDirect;
        final TextView mPrice;
        final TextView mQty;
        final TextView mState;
        final View mButtons;
        final View mChange;
        final View mCancel;
        final View mCancelAll;

        ViewHolder(View itemView) {
            super(itemView);
            mContract = itemView.findViewById(R.id.tv_trade_order_contract);
            mDirect = itemView.findViewById(R.id.tv_trade_order_direct);
            mPrice = itemView.findViewById(R.id.tv_trade_order_price);
            mQty = itemView.findViewById(R.id.tv_trade_order_qty);
            mState = itemView.findViewById(R.id.tv_trade_order_state);
            mButtons = itemView.findViewById(R.id.ll_trade_order_buttons);
            mChange = itemView.findViewById(R.id.btn_trade_order_change);
            mCancel = itemView.findViewById(R.id.btn_trade_order_cancel);
            mCancelAll = itemView.findViewById(R.id.btn_trade_order_cancel_all);
        }
    }
}
