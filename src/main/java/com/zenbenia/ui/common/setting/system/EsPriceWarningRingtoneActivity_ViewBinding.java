/*
 * Connects the price-warning ringtone activity's list, toolbar, switch, time text, container and
 * divider to its fields. It forwards the switch's checked changes to onCheckedChanged and clicks
 * on the time row to chooseTime. The two listener views are kept in fields so unbind can detach
 * their listeners after the activity's fields are nulled.
 */
package com.zenbenia.ui.common.setting.system;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsCusSwitchButton;

public class EsPriceWarningRingtoneActivity_ViewBinding implements Unbinder {
    private EsPriceWarningRingtoneActivity target;

    /**
     * Kept for unbind, which removes the listeners set on them; the time row is never stored in an
     * activity field.
     */
    private View view453,view1423;

    @UiThread
    public EsPriceWarningRingtoneActivity_ViewBinding(EsPriceWarningRingtoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EsPriceWarningRingtoneActivity_ViewBinding(final EsPriceWarningRingtoneActivity target, View source) {
        this.target = target;

        target.mRv = Utils.findRequiredViewAsType(source, R.id.es_activity_price_warning_rv, "field 'mRv'", RecyclerView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.es_activity_price_warning_toolbar, "field 'mToolbar'", EsBaseToolBar.class);
        // The switch view is looked up once, cast to the switch type for mSwitch, and also given
        // the checked-change listener.
        view453 = Utils.findRequiredView(source, R.id.es_activity_price_warning_switch_is_use_rington, "field 'mSwitch' and method 'onCheckedChanged'");
        target.mSwitch = Utils.castView(view453, R.id.es_activity_price_warning_switch_is_use_rington, "field 'mSwitch'", EsCusSwitchButton.class);
        ((CompoundButton) view453).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                target.onCheckedChanged(buttonView, isChecked);
            }
        });
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.es_activity_price_warning_tv_time, "field 'mTvTime'", TextView.class);
        target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.es_activity_price_warning_ll_container, "field 'mLlContainer'", LinearLayout.class);
        target.mDivideLine = Utils.findRequiredView(source, R.id.es_activity_price_warning_divide_line, "field 'mDivideLine'");
        view1423 = Utils.findRequiredView(source, R.id.es_activity_price_warning_rl_time, "method 'chooseTime'");
        // DebouncingOnClickListener suppresses rapid repeat clicks and calls doClick, so
        // chooseTime runs only from a click on the time row.
        view1423.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.chooseTime();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        EsPriceWarningRingtoneActivity target = this.target;
        // Calling unbind twice throws here, before any state changes.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRv = null;
        target.mToolbar = null;
        target.mSwitch = null;
        target.mTvTime = null;
        target.mLlContainer = null;
        target.mDivideLine = null;

        ((CompoundButton) view453).setOnCheckedChangeListener(null);
        view453 = null;
        view1423.setOnClickListener(null);
        view1423 = null;
    }
}
