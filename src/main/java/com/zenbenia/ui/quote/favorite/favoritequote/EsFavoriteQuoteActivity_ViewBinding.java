/*
 * Looks up the chart list, the type list and the toolbar under the given root and stores them in
 * the activity's fields; the one-argument constructor uses the activity's decor view as that root.
 * Unbinding nulls the same three fields.
 */
package com.zenbenia.ui.quote.favorite.favoritequote;

import android.view.View;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * Binds the views and click handlers of EsFavoriteQuoteActivity (ButterKnife's generated form); unbind reverses it.
 */
public class EsFavoriteQuoteActivity_ViewBinding implements Unbinder {
    private EsFavoriteQuoteActivity target;

    @UiThread
    public EsFavoriteQuoteActivity_ViewBinding(EsFavoriteQuoteActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EsFavoriteQuoteActivity_ViewBinding(final EsFavoriteQuoteActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted field name goes into that error.
        target.mRvChart = Utils.findRequiredViewAsType(source, R.id.es_rv_quote_chart, "field 'mRvChart'", RecyclerView.class);
        target.mRvType = Utils.findRequiredViewAsType(source, R.id.es_rv_quote_type, "field 'mRvType'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.es_toolbar, "field 'mToolbar'", EsBaseToolBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EsFavoriteQuoteActivity target = this.target;
        // A second unbind throws, since the target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRvChart = null;
        target.mRvType = null;
        target.mToolbar = null;
    }
}
