/*
 * Shows bank transfer records in a RecyclerView and highlights one row as selected. The list given
 * to the constructor is held by reference and getItemCount reads its size directly, so it must be
 * non-null. A click on a row passes its current layout position and record to an optional
 * OnItemListener, while setDefSelect moves the highlight by storing a position and rebinding every
 * row. Transfer direction and status codes are turned into display text by EstarTransformation.
 */
package com.zenbenia.ui.common.setting.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.util.EstarTransformation;
import com.zenbenia.data.trade.bean.TransferData;
import com.zenbenia.ui.R;

import java.util.List;

public class EsTransferRecordAdapter extends RecyclerView.Adapter<EsTransferRecordAdapter.ViewHolder> {

    Context mContext;
    List<TransferData> mDataList;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until
     * setDefSelect changes it, and a value outside the list highlights nothing.
     */
    public int defItem = 0;
    private OnItemListener onItemListener;

    public EsTransferRecordAdapter(Context context, List<TransferData> mDataList) {
        this.mContext = context;
        this.mDataList = mDataList;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    public void setDefSelect(int defItem) {
        this.defItem = defItem;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.es_item_transfer_record, parent, false);
        // Always passes true, so every holder looks up its views and installs the click listener.
        return new ViewHolder(view, true);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (position < getItemCount()) {

            TransferData transferData = getItem(position);
            if (transferData == null) {
                return;
            }

            String banName = transferData.getBankNo();
            String operationTime = transferData.getTransTime();
            Double value = transferData.getTransFund();
            String currentType = transferData.getCurrencyNo();
            // The status text gets the red notice color on every bind, whatever the status.
            holder.tv_status.setTextColor(ContextCompat.getColor(mContext, R.color.es_user_notice_red_color));
            String message = transferData.getErrorText();

            holder.tv_bank_name.setText(banName);
            holder.tv_operation_time.setText(operationTime);
            holder.tv_operation_name.setText(EstarTransformation.bankTransferDirectToStr(mContext, transferData.getTransDirect()));
            // String.valueOf on the boxed Double prints its default form, so 1500 shows as
            // "1500.0" and a null value as "null".
            holder.tv_value.setText(String.valueOf(value));
            holder.tv_current_type.setText(currentType);

            holder.tv_status.setText(EstarTransformation.bankTransferStautsToStr(mContext, transferData.getTransState()));

            holder.tv_message.setText(message);

            // Both branches set a background because a recycled row otherwise keeps the highlight
            // of whatever record it showed before.
            if (defItem == position) {
                holder.ll_main.setBackgroundResource(R.color.es_selectedColor);
            } else {
                holder.ll_main.setBackgroundResource(R.color.es_viewBkColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_bank_name;
        public TextView tv_operation_time;
        public TextView tv_operation_name;
        public TextView tv_value;
        public TextView tv_current_type;
        public TextView tv_status;
        public TextView tv_message;
        public LinearLayout ll_main;

        public ViewHolder(View view, boolean isItem) {
            super(view);

            // When isItem is false, all view fields stay null and no click listener is set.
            if (isItem) {
                tv_bank_name = view.findViewById(R.id.es_item_transfer_record_bank_name);
                tv_operation_time = view.findViewById(R.id.es_item_transfer_record_operation_time);
                tv_operation_name = view.findViewById(R.id.es_item_transfer_record_operation_name);
                tv_value = view.findViewById(R.id.es_item_transfer_record_value);
                tv_current_type = view.findViewById(R.id.es_item_transfer_record_current_type);

                tv_status = view.findViewById(R.id.es_item_transfer_record_status);
                tv_message = view.findViewById(R.id.es_item_transfer_record_message);

                ll_main = view.findViewById(R.id.es_item_transfer_record_ll_main);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemListener != null) {
                            // getLayoutPosition is read at click time, so the listener receives
                            // the row's current position rather than the one it had when bound.
                            onItemListener.onClick(v, getLayoutPosition(), mDataList.get(getLayoutPosition()));
                        }
                    }
                });
            }

        }
    }

    public interface OnItemListener {
        void onClick(View view, int position, TransferData transferData);
    }

    /**
     * Returns null for a position at or past the end; onBindViewHolder skips binding in that case.
     */
    public TransferData getItem(int position) {
        if (position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }
}
