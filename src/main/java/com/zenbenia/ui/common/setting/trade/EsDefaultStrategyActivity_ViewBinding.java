/*
 * Connects EsDefaultStrategyActivity's fields to views in its layout. It routes clicks on the four
 * strategy rows to stopBoth, stopLose, stopSurplus and stopDynamicTracking. The constructor looks
 * every view up once and keeps the clickable rows in its own fields. unbind clears the activity's
 * fields and those listeners, and it may be called only once.
 */
package com.zenbenia.ui.common.setting.trade;

import android.view.View;
import android.widget.RelativeLayout;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

/**
 * Binds the views and clicks of EsDefaultStrategyActivity (what ButterKnife generates for its @BindView and @OnClick).
 */
public class EsDefaultStrategyActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private EsDefaultStrategyActivity target;

  /**
   * The clicked rows are kept so that unbind can still remove their listeners after the activity's
   * fields are cleared.
   */
  private View viewrl_both;
  private View viewrl_stop_lose;
  private View viewrl_stop_surplus;
  private View viewrl_dynamic_tracking;

  @UiThread
  public EsDefaultStrategyActivity_ViewBinding(EsDefaultStrategyActivity target) {
    // With no explicit root, views are looked up under the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsDefaultStrategyActivity_ViewBinding(final EsDefaultStrategyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.mTvCheckStopBoth = Utils.findRequiredViewAsType(source, R.id.et_stop_both, "field 'mTvCheckStopBoth'", EsIconTextView.class);
    target.mTvCheckStopLose = Utils.findRequiredViewAsType(source, R.id.et_stop_lose, "field 'mTvCheckStopLose'", EsIconTextView.class);
    target.mTvCheckStopSurplus = Utils.findRequiredViewAsType(source, R.id.et_stop_surplus, "field 'mTvCheckStopSurplus'", EsIconTextView.class);
    target.mTvCheckDynamicTracking = Utils.findRequiredViewAsType(source, R.id.et_dynamic_tracking, "field 'mTvCheckDynamicTracking'", EsIconTextView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar_default, "field 'mToolBar'", EsBaseToolBar.class);
    // The row view both fills the activity's field and receives the click listener; the text names
    // the bound method in the error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.rl_both, "method 'stopBoth'");
    target.mRlStopBoth = Utils.castView(view, R.id.rl_both, "field 'mRlStopBoth'", RelativeLayout.class);
    viewrl_both = view;
    // ButterKnife's debouncing listener ignores further debounced clicks until the main thread
    // next runs its queue, so a quick double tap reaches stopBoth once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopBoth();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_stop_lose, "method 'stopLose'");
    target.mRlStopLose = Utils.castView(view, R.id.rl_stop_lose, "field 'mRlStopLose'", RelativeLayout.class);
    viewrl_stop_lose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopLose();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_stop_surplus, "method 'stopSurplus'");
    target.mRlStopSurplus = Utils.castView(view, R.id.rl_stop_surplus, "field 'mRlStopSurplus'", RelativeLayout.class);
    viewrl_stop_surplus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopSurplus();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_dynamic_tracking, "method 'stopDynamicTracking'");
    target.mRlDynamicTracking = Utils.castView(view, R.id.rl_dynamic_tracking, "field 'mRlDynamicTracking'", RelativeLayout.class);
    viewrl_dynamic_tracking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopDynamicTracking();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EsDefaultStrategyActivity target = this.target;
    // A second unbind fails here because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer reaches the activity.
    this.target = null;

    // The activity stops holding its views; any later use of these fields meets null.
    target.mRlStopLose = null;
    target.mRlStopSurplus = null;
    target.mRlStopBoth = null;
    target.mRlDynamicTracking = null;
    target.mTvCheckStopBoth = null;
    target.mTvCheckStopLose = null;
    target.mTvCheckStopSurplus = null;
    target.mTvCheckDynamicTracking = null;
    target.mToolBar = null;

    // Removing the listener drops the anonymous listener's reference to the activity from the
    // view.
    viewrl_both.setOnClickListener(null);
    viewrl_both = null;

    viewrl_stop_lose.setOnClickListener(null);
    viewrl_stop_lose = null;

    viewrl_stop_surplus.setOnClickListener(null);
    viewrl_stop_surplus = null;

    viewrl_dynamic_tracking.setOnClickListener(null);
    viewrl_dynamic_tracking = null;
  }
}
