/*
 * Base RecyclerView adapter for push-updated lists. It holds the item layout id, the field pairs
 * and the data list, counts items from that list and reports each position as its item id.
 * Subclasses create and fill the holders, and updateItemView falls back to notifyItemChanged.
 */
package com.galrero.pbmobile.customui.push;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PbPushAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected int inflatedItemResId;

    protected List<T> datas;

    protected ArrayList<PbFieldPair> bindAttrs;

    public PbPushAdapter() {
        // -1 means there is no item layout, and null means there are no field pairs.
        this(-1,null);
    }

    public PbPushAdapter(int inflatedItemResId, ArrayList<PbFieldPair> bindAttrs) {
        this.inflatedItemResId = inflatedItemResId;
        this.bindAttrs = bindAttrs;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Each setDatas rebinds every row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    public void updateItemView(RecyclerView.ViewHolder holder,int position){
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty view.
        if (datas != null){
            return datas.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows move.
        return position;
    }
}
