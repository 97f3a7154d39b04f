package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of the trade pages: each row is an item view holder (made by getItemViewHolder
 * and reused), filled from its data in onGetViewFinishedConvertingView.
 */
public abstract class BaseTradeAdapter<D, I extends BaseViewHolder<?>, C extends Context> extends BaseAdapter {

    protected final C context;
    protected List<D> dataSets;

    public BaseTradeAdapter(C context) {
        this(context, new ArrayList<D>());
    }

    public BaseTradeAdapter(C context, List<D> list) {
        this.context = context;
        this.dataSets = list == null ? new ArrayList<D>() : list;
    }

    public void setResultData(List<D> list) {
        dataSets = list == null ? new ArrayList<D>() : list;
        // Makes the list call getCount and getView again, so the rows are redrawn from the new
        // list.
        notifyDataSetChanged();
    }

    protected abstract I getItemViewHolder(C context);

    protected abstract void onGetViewFinishedConvertingView(I item, @NonNull D data, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    @Override
    public D getItem(int position) {
        return dataSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list and not its
        // data.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        I item;
        // A new holder is made when no view is recycled or the recycled view has no tag.
        // BaseViewHolder tags its root view with itself, so a reused row gives back its own
        // holder.
        if (convertView == null || convertView.getTag() == null) {
            item = getItemViewHolder(context);
            convertView = item.getRootView();
        } else {
            item = (I) convertView.getTag();
        }
        D data = getItem(position);
        // A null entry is not filled, and the row keeps the texts its view already had.
        if (data != null) {
            onGetViewFinishedConvertingView(item, data, position, convertView, parent);
        }
        return convertView;
    }
}
