/*
 * Shows a list of strings, one padded TextView built in code per row, and passes the tapped string
 * to the listener. setDataList swaps the list without notifying, so the caller has to refresh the
 * adapter itself.
 */
package com.zenbenia.ui.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses (phone, mail, WeChat) a second-check code can be sent to; tapping one chooses it.
 */
public class EsSmsAccountAdapter extends RecyclerView.Adapter<EsSmsAccountAdapter.Holder> {

    public interface onClickItem {
        void onClickRecyclerViewItem(String account);
    }

    private final Context mContext;
    /**
     * Never null: setDataList turns null into an empty list.
     */
    private List<String> mData = new ArrayList<>();
    private onClickItem mListener;

    public EsSmsAccountAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<String> data) {
        // Stored by reference, with no notify call here.
        mData = data == null ? new ArrayList<String>() : data;
    }

    public void setListener(onClickItem listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        // Converts 10 dp to pixels: density 3.0 gives 30 px and 1.5 gives 15; the cast truncates
        // any fraction.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // RecyclerView.LayoutParams because the row's parent is the RecyclerView; rows fill its
        // width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Captured as final, so a tap reports the value this row had when it was bound.
        final String account = mData.get(position);
        ((TextView) holder.itemView).setText(account);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set.
                if (mListener != null) {
                    mListener.onClickRecyclerViewItem(account);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
