/*
 * Fills four fields of the fragment with views looked up by id in the source view, and wires one
 * clickable view to the fragment's chooseCommodity. The binding keeps both the fragment and that
 * clickable view, because unbind needs them to null the fields and remove the listener.
 */
package com.zenbenia.ui.quote.option;

import android.view.View;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsLOptionList;
import com.zenbenia.ui.view.EsOptionHeaderView;
import com.zenbenia.ui.view.EsTOptionList;

/**
 * Binds the views and click handler of EsOptionFragment (ButterKnife's generated form); unbind reverses it.
 */
public class EsOptionFragment_ViewBinding implements Unbinder {
    private EsOptionFragment target;
    private View view0;

    @UiThread
    public EsOptionFragment_ViewBinding(final EsOptionFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the field when the id is absent or the view has
        // another type.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.es_toolbar, "field 'mToolBar'", EsBaseToolBar.class);
        target.mOptionHeaderView = Utils.findRequiredViewAsType(source, R.id.es_view_option_header, "field 'mOptionHeaderView'", EsOptionHeaderView.class);
        target.mLOptionList = Utils.findRequiredViewAsType(source, R.id.es_view_option_list_l, "field 'mLOptionList'", EsLOptionList.class);
        target.mTOptionList = Utils.findRequiredViewAsType(source, R.id.es_view_option_list_t, "field 'mTOptionList'", EsTOptionList.class);
        view = Utils.findRequiredView(source, R.id.es_option_choose_commodity, "method 'chooseCommodity'");
        view0 = view;
        // The debouncing listener drops a tap that comes too soon after the previous one, so a
        // double tap calls chooseCommodity once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.chooseCommodity();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EsOptionFragment target = this.target;
        // target is nulled right after this check, so a second unbind always ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
        target.mOptionHeaderView = null;
        target.mLOptionList = null;
        target.mTOptionList = null;

        view0.setOnClickListener(null);
        view0 = null;
    }
}
