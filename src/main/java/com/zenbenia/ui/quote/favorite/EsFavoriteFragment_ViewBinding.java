/*
 * Attaches the views of an EsFavoriteFragment layout to the fragment's fields and wires five click
 * targets to its handlers. The constructor looks up each view by id under the given root and
 * assigns it. It attaches a DebouncingOnClickListener to each click target, which forwards to a
 * fragment method. unbind reverses this: it nulls every field and removes every listener. The
 * constructor must run first, and unbind may run only once. The single-column and double-column
 * headers each have a pair of cells that call the same two handlers, changeProfitAndLossShow and
 * changeTurnOver.
 */
package com.zenbenia.ui.quote.favorite;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * Holds the fragment reference and the clickable views between construction and unbind, so unbind
 * can undo exactly what the constructor set up.
 */
public class EsFavoriteFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value is how unbind detects that
     * bindings were already cleared.
     */
    private EsFavoriteFragment target;

    /**
     * These five views are kept only so unbind can detach their click listeners. Views bound just
     * to fields need no such reference.
     */
    private View view2131493223;
    private View view2131493220;
    private View view2131493205;
    private View view2131493234;
    private View view2131493232;

    @UiThread
    public EsFavoriteFragment_ViewBinding(final EsFavoriteFragment target, View source) {
        this.target = target;

        View view;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.favorite_base_toolbar, "field 'mToolBar'", EsBaseToolBar.class);
        target.ll_title_double = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_double, "field 'll_title_double'", LinearLayout.class);
        target.ll_title_single = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_ll_title, "field 'll_title_single'", LinearLayout.class);
        // The lookup and the cast are separate steps because this one view is both stored in a
        // field and given a click handler. The message therefore names both uses.
        view = Utils.findRequiredView(source, R.id.es_favourite_quote_header_single_rl_up_and_down, "field 'rl_up_and_down' and method 'changeProfitAndLossShow'");
        target.rl_up_and_down = Utils.castView(view, R.id.es_favourite_quote_header_single_rl_up_and_down, "field 'rl_up_and_down'", LinearLayout.class);
        view2131493223 = view;
        // The debouncing listener filters rapid repeat taps, so the handler runs only once per
        // burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeProfitAndLossShow();
            }
        });
        view = Utils.findRequiredView(source, R.id.es_favourite_quote_header_single_rl_hold_turnover, "field 'rl_turnover' and method 'changeTurnOver'");
        target.rl_turnover = Utils.castView(view, R.id.es_favourite_quote_header_single_rl_hold_turnover, "field 'rl_turnover'", LinearLayout.class);
        view2131493220 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeTurnOver();
            }
        });
        target.tv_newest_or_old_price = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_newest, "field 'tv_newest_or_old_price'", TextView.class);
        target.tv_change = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_change, "field 'tv_change'", TextView.class);
        target.tv_turnover = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_turnover, "field 'tv_turnover'", TextView.class);
        target.mFavoriteLayout = Utils.findRequiredViewAsType(source, R.id.layout_favorite_contract, "field 'mFavoriteLayout'", LinearLayout.class);
        target.mAddFavoriteLayout = Utils.findRequiredViewAsType(source, R.id.layout_add_contract, "field 'mAddFavoriteLayout'", RelativeLayout.class);
        target.mTvContractNameDouble = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_contract_name_double, "field 'mTvContractNameDouble'", TextView.class);
        target.mTvLastDouble = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_last_double, "field 'mTvLastDouble'", TextView.class);
        target.mTvChangDouble = Utils.findRequiredViewAsType(source, R.id.es_favourite_fragment_header_tv_change_double, "field 'mTvChangDouble'", TextView.class);
        target.mTvPositionDouble = Utils.findRequiredViewAsType(source, R.id.es_favourite_fragment_header_tv_position_double, "field 'mTvPositionDouble'", TextView.class);
        target.mTvContractNameSingle = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_tv_contract_name, "field 'mTvContractNameSingle'", TextView.class);
        target.mFavoriteListView = Utils.findRequiredViewAsType(source, R.id.rv_favorite_list, "field 'mFavoriteListView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.es_quote_fragment_favorite_tv_add_favorite, "field 'mTvAddFavorite' and method 'setAddFavorite'");
        target.mTvAddFavorite = Utils.castView(view, R.id.es_quote_fragment_favorite_tv_add_favorite, "field 'mTvAddFavorite'", TextView.class);
        view2131493205 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setAddFavorite();
            }
        });
        target.mIvRise = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_Iv_rise, "field 'mIvRise'", ImageView.class);
        target.mIvMatch = Utils.findRequiredViewAsType(source, R.id.es_favourite_quote_header_single_Iv_match, "field 'mIvMatch'", ImageView.class);
        target.mIvDoubleMatch = Utils.findRequiredViewAsType(source, R.id.es_favourite_fragment_header_tv_change_double_iv_match, "field 'mIvDoubleMatch'", ImageView.class);
        target.mIvDoubleRise = Utils.findRequiredViewAsType(source, R.id.es_favourite_fragment_header_tv_change_double_iv_rise, "field 'mIvDoubleRise'", ImageView.class);
        // This double-column header cell has no field. It is bound only for its click, and it
        // calls the same handler as rl_up_and_down, so both header layouts toggle the same
        // display.
        view = Utils.findRequiredView(source, R.id.es_favourite_fragment_header_double_rl_rise, "method 'changeProfitAndLossShow'");
        view2131493234 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeProfitAndLossShow();
            }
        });
        // This is the double-column counterpart of rl_turnover: a click-only binding that shares
        // the changeTurnOver handler.
        view = Utils.findRequiredView(source, R.id.es_favourite_fragment_header_double_rl_match, "method 'changeTurnOver'");
        view2131493232 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeTurnOver();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EsFavoriteFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later call to unbind fails at the guard
        // above.
        this.target = null;

        // Nulling each view field stops the fragment from holding references to views that belong
        // to a layout being torn down.
        target.mToolBar = null;
        target.ll_title_double = null;
        target.ll_title_single = null;
        target.rl_up_and_down = null;
        target.rl_turnover = null;
        target.tv_newest_or_old_price = null;
        target.tv_change = null;
        target.tv_turnover = null;
        target.mFavoriteLayout = null;
        target.mAddFavoriteLayout = null;
        target.mTvContractNameDouble = null;
        target.mTvLastDouble = null;
        target.mTvChangDouble = null;
        target.mTvPositionDouble = null;
        target.mTvContractNameSingle = null;
        target.mFavoriteListView = null;
        target.mTvAddFavorite = null;
        target.mIvRise = null;
        target.mIvMatch = null;
        target.mIvDoubleMatch = null;
        target.mIvDoubleRise = null;

        // Removing each listener keeps these views from calling back into the fragment after
        // unbinding. Each saved reference is then dropped.
        view2131493223.setOnClickListener(null);
        view2131493223 = null;
        view2131493220.setOnClickListener(null);
        view2131493220 = null;
        view2131493205.setOnClickListener(null);
        view2131493205 = null;
        view2131493234.setOnClickListener(null);
        view2131493234 = null;
        view2131493232.setOnClickListener(null);
        view2131493232 = null;
    }
}
