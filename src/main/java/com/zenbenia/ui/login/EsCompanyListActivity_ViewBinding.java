/*
 * Connects the fields of EsCompanyListActivity to views found by id under a root view, and routes
 * the four row clicks to chooseFormal, chooseInFormal, foreignFuture and localFuture. The
 * constructor does all the binding at once. unbind undoes it by nulling the activity's fields and
 * removing the click listeners, using the views it kept for that, and can run only once per
 * binding.
 */
package com.zenbenia.ui.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;

/**
 * Binds the views and clicks of EsCompanyListActivity (what ButterKnife generates for its @BindView and @OnClick).
 */
public class EsCompanyListActivity_ViewBinding implements Unbinder {
  private EsCompanyListActivity target;

  /**
   * Kept only so that unbind can remove the click listeners; the activity's own fields are nulled
   * separately.
   */
  private View viewes_activity_company_rl_formal_trade;
  private View viewes_activity_company_rl_informal_trade;
  private View viewes_activity_company_rl_foreign_future;
  private View viewes_activity_company_rl_local_future;

  @UiThread
  public EsCompanyListActivity_ViewBinding(EsCompanyListActivity target) {
    // The one-argument form searches the window's decor view, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsCompanyListActivity_ViewBinding(final EsCompanyListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // the view is of another type. The layout must therefore hold every id bound here.
    target.mTvFormalTrade = Utils.findRequiredViewAsType(source, R.id.es_activity_password_tv_formal_trade, "field 'mTvFormalTrade'", TextView.class);
    target.mTvInFormalTrade = Utils.findRequiredViewAsType(source, R.id.es_activity_password_tv_informal_trade, "field 'mTvInFormalTrade'", TextView.class);
    target.mTvForeign = Utils.findRequiredViewAsType(source, R.id.es_activity_company_tv_foreign_future, "field 'mTvForeign'", TextView.class);
    target.mTvLocal = Utils.findRequiredViewAsType(source, R.id.es_activity_company_tv_local_future, "field 'mTvLocal'", TextView.class);
    target.mFormalUnder = Utils.findRequiredViewAsType(source, R.id.es_activity_company_view_formal_under, "field 'mFormalUnder'", View.class);
    target.mInFormalUnder = Utils.findRequiredViewAsType(source, R.id.es_activity_company_view_informal_under, "field 'mInFormalUnder'", View.class);
    target.mLlFuture = Utils.findRequiredViewAsType(source, R.id.es_activity_company_ll_future, "field 'mLlFuture'", LinearLayout.class);
    target.mLlTrade = Utils.findRequiredViewAsType(source, R.id.es_activity_company_ll_trade, "field 'mLlTrade'", LinearLayout.class);
    // Each clickable row is fetched once and used twice: it is cast into a field and given a
    // listener. The quoted text names the method in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.es_activity_company_rl_formal_trade, "method 'chooseFormal'");
    target.mRlFormal = Utils.castView(view, R.id.es_activity_company_rl_formal_trade, "field 'mRlFormal'", RelativeLayout.class);
    viewes_activity_company_rl_formal_trade = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a double tap
    // calls chooseFormal only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_activity_company_rl_informal_trade, "method 'chooseInFormal'");
    target.mRlInFormal = Utils.castView(view, R.id.es_activity_company_rl_informal_trade, "field 'mRlInFormal'", RelativeLayout.class);
    viewes_activity_company_rl_informal_trade = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseInFormal();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_activity_company_rl_foreign_future, "method 'foreignFuture'");
    target.mRlForeign = Utils.castView(view, R.id.es_activity_company_rl_foreign_future, "field 'mRlForeign'", RelativeLayout.class);
    viewes_activity_company_rl_foreign_future = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.foreignFuture();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_activity_company_rl_local_future, "method 'localFuture'");
    target.mRlLocal = Utils.castView(view, R.id.es_activity_company_rl_local_future, "field 'mRlLocal'", RelativeLayout.class);
    viewes_activity_company_rl_local_future = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.localFuture();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EsCompanyListActivity target = this.target;
    // A second unbind throws here instead of failing later on the view fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the views be freed even if the activity object is
    // kept.
    target.mRlLocal = null;
    target.mRlForeign = null;
    target.mRlFormal = null;
    target.mRlInFormal = null;
    target.mTvFormalTrade = null;
    target.mTvInFormalTrade = null;
    target.mTvForeign = null;
    target.mTvLocal = null;
    target.mFormalUnder = null;
    target.mInFormalUnder = null;
    target.mLlFuture = null;
    target.mLlTrade = null;

    // Each listener is removed before its view reference is dropped, so these views no longer call
    // back into the activity.
    viewes_activity_company_rl_formal_trade.setOnClickListener(null);
    viewes_activity_company_rl_formal_trade = null;

    viewes_activity_company_rl_informal_trade.setOnClickListener(null);
    viewes_activity_company_rl_informal_trade = null;

    viewes_activity_company_rl_foreign_future.setOnClickListener(null);
    viewes_activity_company_rl_foreign_future = null;

    viewes_activity_company_rl_local_future.setOnClickListener(null);
    viewes_activity_company_rl_local_future = null;
  }
}
