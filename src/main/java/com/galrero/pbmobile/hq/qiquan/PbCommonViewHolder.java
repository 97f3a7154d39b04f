package com.galrero.pbmobile.hq.qiquan;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the scroll tables; taps and long taps on the row go to the click listener with
 * the row's position.
 */
public class PbCommonViewHolder extends RecyclerView.ViewHolder {

    public interface onItemCommonClickListener {
        void onItemClickListener(int position);

        void onItemLongClickListener(int position);
    }

    public PbCommonViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @return the row's view with the given id
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        return (V) itemView.findViewById(viewId);
    }

    public void setCommonClickListener(final onItemCommonClickListener listener) {
        if (listener == null) {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            return;
        }
        itemView.setOnClickListener(v -> {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClickListener(position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemLongClickListener(position);
            }
            return true;
        });
    }
}
