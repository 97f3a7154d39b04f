/*
 * Shows one row per quote address, by position. setCurrentIndex records which row to mark and its
 * network type, then redraws. The marked row gets "(当前 type)", or just "(当前)" when the type is
 * empty, in the theme's c_22_5 colour; other rows get the theme's general text colour.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * The quote server addresses; the one in use is marked, with its network type, in the theme's
 * selected colour.
 */
public class PbSystemHQAddressListViewAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> addresses;
    /**
     * -1 marks no row.
     */
    private int currentIndex = -1;
    private String netType = "";

    public PbSystemHQAddressListViewAdapter(Context context, ArrayList<String> addresses) {
        this.context = context;
        this.addresses = addresses == null ? new ArrayList<>() : addresses;
    }

    public void setCurrentIndex(int index, String netType) {
        this.currentIndex = index;
        // A null type is stored as "", so getView's isEmpty check is always safe to call.
        this.netType = netType == null ? "" : netType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setPadding(32, 24, 32, 24);
        String text = addresses.get(position);
        // Both colours are looked up on every call and set on every row, so a reused view never
        // keeps the marked colour.
        if (position == currentIndex) {
            text += netType.isEmpty() ? "  (当前)" : "  (当前 " + netType + ")";
            view.setTextColor(PbThemeManager.getInstance().getColorById("c_22_5"));
        } else {
            view.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
        }
        view.setText(text);
        return view;
    }
}
