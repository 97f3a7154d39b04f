/*
 * Adapts a name list to checked rows for a ListView. The caller sets the selected index. getView
 * gives that row a visible check mark and the theme colour "c_22_5". Every other row gets a
 * transparent mark and the general text colour.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

/**
 * The list of trade account types; the selected row is checked (-1 selects none), in the theme's
 * selected colour.
 */
public class PbTradeLeiXingAdapter extends BaseAdapter {

    protected final Context context;
    protected final ArrayList<String> names;
    /**
     * -1 means no row is selected; any index outside the list also leaves every row unchecked.
     */
    protected int selection = -1;

    public PbTradeLeiXingAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    /**
     * Only stores the index; rows show the change when the list calls getView again, for example
     * after notifyDataSetChanged.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still index the list directly.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CheckedTextView. Every property is set again
        // below, so it keeps nothing from its previous row.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : new CheckedTextView(context);
        view.setPadding(32, 32, 32, 32);
        view.setText(names.get(position));
        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        view.setChecked(position == selection);
        // The mark stays on every row and is only made transparent when unselected, so its space
        // is kept and all rows line up.
        view.getCheckMarkDrawable().setAlpha(position == selection ? 255 : 0);
        view.setTextColor(position == selection ? PbThemeManager.getInstance().getColorById("c_22_5")
                : PbThemeManager.getInstance().getGeneralTextColor());
        return view;
    }
}
