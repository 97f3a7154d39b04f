package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A view made from a layout with its parts looked up once: the layout (getViewResId) is
 * inflated, assignViews takes the parts, then onFinishInstantiate runs.
 */
public abstract class BaseViewHolder<C extends Context> {

    protected final C context;
    protected View rootView;

    public BaseViewHolder(C context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(getViewResId(), null);
        rootView.setTag(this);
        assignViews(rootView);
        onFinishInstantiate();
    }

    protected abstract int getViewResId();

    protected void assignViews(View rootView) {
    }

    protected void onFinishInstantiate() {
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }
}
