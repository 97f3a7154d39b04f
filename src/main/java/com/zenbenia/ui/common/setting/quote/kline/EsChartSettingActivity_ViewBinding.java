/*
 * Binds the chart settings activity's views to its fields and wires one click handler, then undoes
 * both on unbind. The constructor looks up each required view under a root view, stores it in the
 * activity's field, and keeps the clickable layout so its listener can be removed later. unbind
 * clears the target, the fields and that listener, and may run only once.
 */
package com.zenbenia.ui.common.setting.quote.kline;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBadgeTextView;

public class EsChartSettingActivity_ViewBinding implements Unbinder {
  private EsChartSettingActivity target;

  private View view7f0c01bc;

  @UiThread
  public EsChartSettingActivity_ViewBinding(EsChartSettingActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsChartSettingActivity_ViewBinding(final EsChartSettingActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the id is absent from the layout; the string names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.es_activity_chart_setting_rl_parameter_configure, "field 'mRlParamConfig' and method 'configue'");
    target.mRlParamConfig = Utils.castView(view, R.id.es_activity_chart_setting_rl_parameter_configure, "field 'mRlParamConfig'", RelativeLayout.class);
    view7f0c01bc = view;
    // The debouncing listener filters rapid repeat clicks before calling configue.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configue();
      }
    });
    target.mKLineParamsBTV = Utils.findRequiredViewAsType(source, R.id.es_activity_chart_setting_btv_kline_params, "field 'mKLineParamsBTV'", EsBadgeTextView.class);
    target.mCodeTableBTV = Utils.findRequiredViewAsType(source, R.id.es_activity_chart_setting_btv_code_table, "field 'mCodeTableBTV'", EsBadgeTextView.class);
    target.mPlateSettingBTV = Utils.findRequiredViewAsType(source, R.id.es_activity_chart_setting_btv_plate_setting, "field 'mPlateSettingBTV'", EsBadgeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EsChartSettingActivity target = this.target;
    // A second unbind throws here, because the target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlParamConfig = null;
    target.mKLineParamsBTV = null;
    target.mCodeTableBTV = null;
    target.mPlateSettingBTV = null;

    // Removing the listener drops the anonymous class, which holds a reference to the activity.
    view7f0c01bc.setOnClickListener(null);
    view7f0c01bc = null;
  }
}
