/*
 * One cell of the account summary grid, inflated from its layout with the name and value views
 * looked up once. Values are written straight to the views and no state is kept.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.Context;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * One cell of the account summary grid: a value over its name.
 */
public class StockTitleGridItem extends BaseViewHolder<Context> {

    private TextView nameView;
    private TextView valueView;

    public StockTitleGridItem(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_trade_stock_title_grid_item;
    }

    @Override
    protected void assignViews(android.view.View rootView) {
        nameView = rootView.findViewById(R.id.tv_name);
        valueView = rootView.findViewById(R.id.tv_value);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    /**
     * colorRes is a colour resource id, read through the context's resources on each call. The
     * one-argument setValue leaves any earlier colour in place, so a reused cell keeps it.
     */
    public void setValue(String value, int colorRes) {
        valueView.setText(value);
        valueView.setTextColor(context.getResources().getColor(colorRes));
    }
}
