/*
 * Binds the views of SortQuoteActivity in ButterKnife's generated form. The constructor fills the
 * activity's view fields from the layout, and unbind sets those fields back to null and releases
 * the activity. Each binding can be unbound once.
 */
package com.zenbenia.ui.quote;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;

/**
 * Binds the views and click handlers of SortQuoteActivity (ButterKnife's generated form); unbind reverses it.
 */
public class SortQuoteActivity_ViewBinding implements Unbinder {
    private SortQuoteActivity target;

    @UiThread
    public SortQuoteActivity_ViewBinding(SortQuoteActivity target) {
        // With no source view given, the lookup searches the activity's whole window through its
        // decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SortQuoteActivity_ViewBinding(final SortQuoteActivity target, View source) {
        this.target = target;

        View view;
        // The required lookup fails at bind time if the id is missing or the view has another
        // type, so a layout change shows up at once, not as a later null.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.sort_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mChooseCommodityView = Utils.findRequiredViewAsType(source, R.id.recycler_list_choose_contract, "field 'mChooseCommodityView'", RecyclerView.class);
        target.mChangeTitle = Utils.findRequiredViewAsType(source, R.id.tv_change_title, "field 'mChangeTitle'", TextView.class);
        target.mLastTitle = Utils.findRequiredViewAsType(source, R.id.open, "field 'mLastTitle'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SortQuoteActivity target = this.target;
        // A second unbind throws here, because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means this binding no longer holds the activity once it is
        // unbound.
        this.target = null;

        target.mRecyclerView = null;
        target.mChooseCommodityView = null;
        target.mChangeTitle = null;
        target.mLastTitle = null;
        target.mProgressBar = null;
    }
}
