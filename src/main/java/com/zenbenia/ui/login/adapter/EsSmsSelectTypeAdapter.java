/*
 * Copies the given type characters into a list and shows one padded TextView row per type. Each
 * label comes from EstarTransformation.secondaryConfirmTypeToStr, and a tap hands the row's
 * character to the listener. Row order follows the collection's iteration order at construction.
 */
package com.zenbenia.ui.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.util.EstarTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The ways a second-check code can be sent ('M' mail, 'S' phone, 'W' WeChat); tapping one chooses it.
 */
public class EsSmsSelectTypeAdapter extends RecyclerView.Adapter<EsSmsSelectTypeAdapter.Holder> {

    public interface onClickItem {
        void onClickViewItem(char type);
    }

    private final Context mContext;
    /**
     * A private copy, so later changes to the passed collection never show; a HashSet argument,
     * for example, fixes rows in its hash order.
     */
    private final List<Character> mTypes;
    private onClickItem mListener;

    public EsSmsSelectTypeAdapter(Context context, Collection<Character> types) {
        mContext = context;
        mTypes = new ArrayList<>(types);
    }

    public void setListener(onClickItem listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        // 10 dp in pixels, e.g. 20 px at density 2.0; the cast truncates.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Unboxed once at bind and captured, so the click reports this row's type.
        final char type = mTypes.get(position);
        ((TextView) holder.itemView).setText(EstarTransformation.secondaryConfirmTypeToStr(mContext, type));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setListener is called.
                if (mListener != null) {
                    mListener.onClickViewItem(type);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
