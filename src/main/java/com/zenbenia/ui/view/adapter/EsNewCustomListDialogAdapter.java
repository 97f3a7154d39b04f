/*
 * Binds a list of strings to dialog rows, each with a value text, a check mark and a delete
 * button. The checked row is the one whose index equals mDefSelect. The delete button shows on
 * every row or on none, depending on mCanDelete. Row and delete taps are passed to the
 * OnItemListener with the row's current adapter position, and row taps also pass its string.
 */
package com.zenbenia.ui.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of EsNewCustomListDialog: one text each, a check on the selected row, and (when the dialog's
 * owner deletes rows, as the login's saved accounts) a delete button.
 */
public class EsNewCustomListDialogAdapter extends RecyclerView.Adapter<EsNewCustomListDialogAdapter.ViewHolder> {

    private final Context mContext;
    private List<String> mData;
    /**
     * -1 means no row is checked; setDefSelect redraws every row to move the check.
     */
    private int mDefSelect = -1;
    private boolean mIsNeedConfirm;
    private boolean mIsShowPrice;
    private boolean mIsSwitchAccount;
    private boolean mCanDelete;
    private OnItemListener mOnItemListener;

    public EsNewCustomListDialogAdapter(Context context, List<String> data) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        mData = data == null ? new ArrayList<String>() : data;
    }

    public void setDataList(List<String> data) {
        // Swaps the list reference without a redraw; the rows change only after a notify.
        mData = data;
    }

    public void setDefSelect(int position) {
        mDefSelect = position;
        notifyDataSetChanged();
    }

    public void setIsNeedConfirm(boolean isNeedConfirm) {
        mIsNeedConfirm = isNeedConfirm;
    }

    public void setIsShowprice(boolean isShowPrice) {
        mIsShowPrice = isShowPrice;
    }

    public void setIsSwitchAccount(boolean isSwitchAccount) {
        mIsSwitchAccount = isSwitchAccount;
    }

    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.es_new_custom_list_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mTvValue.setText(mData.get(position));
        // INVISIBLE keeps the check's space, so the values stay aligned whether or not a row is
        // checked.
        holder.mTvCheck.setVisibility(position == mDefSelect ? View.VISIBLE : View.INVISIBLE);
        // GONE removes the delete button's space entirely when deleting is off.
        holder.mTvDelete.setVisibility(mCanDelete ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so the listener
                // gets the row's current index after inserts or removals; a negative position, as
                // for a row being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (mOnItemListener != null && pos >= 0) {
                    mOnItemListener.onClick(v, pos, mData.get(pos));
                }
            }
        });
        holder.mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemListener != null && pos >= 0) {
                    mOnItemListener.onDeleteItem(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvValue;
        final TextView mTvCheck;
        final TextView mTvDelete;

        ViewHolder(View itemView) {
            super(itemView);
            mTvValue = itemView.findViewById(R.id.es_new_custom_list_dialog_item_tv_value);
            mTvCheck = itemView.findViewById(R.id.es_new_custom_list_dialog_item_tv_check);
            mTvDelete = itemView.findViewById(R.id.es_new_custom_list_dialog_item_tv_delete);
        }
    }

    public interface OnItemListener {
        void onClick(View v, int position, String value);

        void onDeleteItem(View v, int position);
    }
}
