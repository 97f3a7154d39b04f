package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * A list of names with one selected row (number of sub-charts); the "0" row can carry a
 * "new" hint.
 */
public class PbNameMiddleAdapter extends PbTradeLeiXingAdapter {

    private boolean bZeroNewFunRemind = false;

    public PbNameMiddleAdapter(Context context, ArrayList<String> names) {
        super(context, names);
    }

    public void setbZeroNewFunRemind(boolean remind) {
        bZeroNewFunRemind = remind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        if (bZeroNewFunRemind && "0".equals(names.get(position))) {
            view.setText(names.get(position) + "  NEW");
        }
        return view;
    }
}
