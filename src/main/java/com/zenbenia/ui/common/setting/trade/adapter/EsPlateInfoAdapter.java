/*
 * Shows a list of plates by name, with one of them, at first the one at position 0, drawn in a
 * highlighted style and background. setDefSelect moves the highlight and rebinds all rows. Row
 * clicks are passed with their layout position to an optional OnItemListener.
 */
package com.zenbenia.ui.common.setting.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.ui.R;

import java.util.List;

import skin.support.widget.SkinCompatTextView;

public class EsPlateInfoAdapter extends RecyclerView.Adapter<EsPlateInfoAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so clear empties the caller's list and the caller's own
     * changes show here after a notify.
     */
    private List<Plate> mDataList;
    private Context mContext;
    /**
     * Position drawn as selected; it is not checked against the list size, so a position outside
     * it highlights no row.
     */
    private int defItem = 0;

    public EsPlateInfoAdapter(Context context, List<Plate> data) {
        mContext = context;
        mDataList = data;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Every row is rebound so the previously highlighted row falls back to the plain style.
     */
    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.es_item_exchange_info, viewGroup, false);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        if (i < getItemCount()) {
            Plate exchangeInfo = getItem(i);

            if (exchangeInfo != null) {
                String name = exchangeInfo.getPlateName();
                viewHolder.tv_plate_name.setText(name);
                // Each bind sets both text style and background, so a recycled row never keeps the
                // highlight of the row it showed before.
                if (defItem == i) {
                    viewHolder.tv_plate_name.setTextAppearance(mContext, R.style.es_plate_info_adapter_defItem_is_position);
                    viewHolder.ll_main.setBackgroundResource(R.color.es_viewBkColor);
                } else {
                    viewHolder.tv_plate_name.setTextAppearance(mContext, R.style.es_plate_info_adapter_defItem_is_not_position);
                    viewHolder.ll_main.setBackgroundResource(R.color.es_fragment_login_divide_background);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public Plate getItem(int position) {
        if (position < mDataList.size()) {
            return mDataList.get(position);
        } else {
            return null;
        }
    }

    /**
     * item view holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SkinCompatTextView tv_plate_name;
        LinearLayout ll_main;

        public ViewHolder(View itemView, boolean bindViews) {
            super(itemView);
            if (bindViews) {
                tv_plate_name = (SkinCompatTextView) itemView
                        .findViewById(R.id.es_item_exchange_info_tv_exchange_name);
                ll_main = (LinearLayout)itemView.findViewById(R.id.es_item_exchange_info_ll_main);
                // The listener is read at click time, so it may be set after rows exist;
                // getLayoutPosition gives the row's position as currently laid out.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemListener != null) {
                            onItemListener.onClick(v, getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Optional; while null, row clicks are ignored.
     */
    private OnItemListener onItemListener;

    public interface OnItemListener {
        void onClick(View view, int position);
    }
}
