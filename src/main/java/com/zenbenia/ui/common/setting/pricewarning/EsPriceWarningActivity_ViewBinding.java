/*
 * Wires an EsPriceWarningActivity's views: it stores the voice TextView in the activity's field
 * and makes the price-warning row call priceWarning() through ButterKnife's debouncing click
 * listener. unbind() undoes both and works once per binding.
 */
package com.zenbenia.ui.common.setting.pricewarning;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;

public class EsPriceWarningActivity_ViewBinding implements Unbinder {
  private EsPriceWarningActivity target;

  private View priceWarningView;

  @UiThread
  public EsPriceWarningActivity_ViewBinding(EsPriceWarningActivity target) {
    // The decor view is the root, so lookups search the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsPriceWarningActivity_ViewBinding(final EsPriceWarningActivity target, View source) {
    this.target = target;

    View view;
    target.mTvVoice = Utils.findRequiredViewAsType(source, R.id.es_activity_price_warn_tv_voice, "field 'mTvVoice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.es_activity_price_warn_rl_price_warning, "method 'priceWarning'");
    // Kept so unbind() can detach the listener later.
    priceWarningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.priceWarning();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EsPriceWarningActivity target = this.target;
    // Because target is nulled below, a second unbind() throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVoice = null;

    // Removing the listener stops clicks from reaching the released activity.
    priceWarningView.setOnClickListener(null);
    priceWarningView = null;
  }
}
