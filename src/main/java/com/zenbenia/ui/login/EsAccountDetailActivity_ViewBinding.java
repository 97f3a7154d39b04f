/*
 * Connects EsAccountDetailActivity's annotated fields to the views in its layout and routes clicks
 * on six of them to its onClick. The constructor finds each required view by id under a root view
 * and assigns it to the matching field. For each clickable view it also keeps a reference in a
 * view field and attaches a listener that forwards to target.onClick. unbind reverses this: it
 * nulls every assigned field, detaches and drops each stored listener, and can run only once.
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
import com.zenbenia.ui.view.EsBaseToolBar;

public class EsAccountDetailActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity. unbind sets it to null, and that is how a second unbind call is detected.
   */
  private EsAccountDetailActivity target;

  /**
   * Holds the clickable view paired with it below. It is kept only so unbind can remove the
   * listener.
   */
  private View view2131492897;

  private View view2131492898;

  private View view2131492899;

  private View view2131492900;

  private View view2131492901;

  private View view2131495153;

  @UiThread
  public EsAccountDetailActivity_ViewBinding(EsAccountDetailActivity target) {
    // Searches from the window's decor view, so any view in the activity's window can be found by
    // id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsAccountDetailActivity_ViewBinding(final EsAccountDetailActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the view is missing or of another
    // type.
    target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.textview_account_detail_name, "field 'mTextViewName'", TextView.class);
    target.mTextViewDetail = Utils.findRequiredViewAsType(source, R.id.textview_account_detail_detail, "field 'mTextViewDetail'", TextView.class);
    target.tv_currency = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_currency, "field 'tv_currency'", TextView.class);
    // The view is looked up untyped first, so the same reference can be cast for the field,
    // stored, and given a listener.
    view = Utils.findRequiredView(source, R.id.activity_account_detail_ll_choose_currency, "field 'll_choose_current' and method 'onClick'");
    target.ll_choose_current = Utils.castView(view, R.id.activity_account_detail_ll_choose_currency, "field 'll_choose_current'", LinearLayout.class);
    view2131492897 = view;
    // The debouncing listener ignores a click that comes right after another, so a double tap runs
    // onClick once. This matters for opening the currency picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_now_right_and_interest = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_now_right_and_interests, "field 'tv_now_right_and_interest'", TextView.class);
    target.tv_cash_deposit = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_cash_deposit, "field 'tv_cash_deposit'", TextView.class);
    target.tv_service_charge = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_service_charge, "field 'tv_service_charge'", TextView.class);
    target.tv_earnings_rae = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_earnings_rate, "field 'tv_earnings_rae'", TextView.class);
    target.tv_float_profit_label = Utils.findRequiredViewAsType(source, R.id.activity_account_detain_float_profit, "field 'tv_float_profit_label'", TextView.class);
    target.tv_float_profit = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_float_profit, "field 'tv_float_profit'", TextView.class);
    target.tv_risk_ratio = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_tv_risk_ratio, "field 'tv_risk_ratio'", TextView.class);
    // The four trading entries are wired the same way. onClick handles all of them in one branch.
    view = Utils.findRequiredView(source, R.id.activity_account_detail_rl_buy_into, "field 'rl_but_into' and method 'onClick'");
    target.rl_but_into = Utils.castView(view, R.id.activity_account_detail_rl_buy_into, "field 'rl_but_into'", RelativeLayout.class);
    view2131492898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_detail_rl_sell_out, "field 'rl_sell_out' and method 'onClick'");
    target.rl_sell_out = Utils.castView(view, R.id.activity_account_detail_rl_sell_out, "field 'rl_sell_out'", RelativeLayout.class);
    // The sell-out view goes into view2131492901 and the delegate view into view2131492899. unbind
    // clears them in the same order used here.
    view2131492901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_detail_rl_delegate, "field 'rl_delegate' and method 'onClick'");
    target.rl_delegate = Utils.castView(view, R.id.activity_account_detail_rl_delegate, "field 'rl_delegate'", RelativeLayout.class);
    view2131492899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_detail_rl_hold_position, "field 'rl_hold_position' and method 'onClick'");
    target.rl_hold_position = Utils.castView(view, R.id.activity_account_detail_rl_hold_position, "field 'rl_hold_position'", RelativeLayout.class);
    view2131492900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The logout text view is clickable too. onClick sends it to logOut.
    view = Utils.findRequiredView(source, R.id.tv_account_detail_logout, "field 'tv_detail_logout' and method 'onClick'");
    target.tv_detail_logout = Utils.castView(view, R.id.tv_account_detail_logout, "field 'tv_detail_logout'", TextView.class);
    view2131495153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These last two views are assigned only, with no click handling.
    target.titlehead = Utils.findRequiredViewAsType(source, R.id.textview_account_detail_head, "field 'titlehead'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_account_detail_toolbar, "field 'toolbar'", EsBaseToolBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared, so the rest of the method still
    // reaches the activity.
    EsAccountDetailActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mTextViewName = null;
    target.mTextViewDetail = null;
    target.tv_currency = null;
    target.ll_choose_current = null;
    target.tv_now_right_and_interest = null;
    target.tv_cash_deposit = null;
    target.tv_service_charge = null;
    target.tv_earnings_rae = null;
    target.tv_float_profit_label = null;
    target.tv_float_profit = null;
    target.tv_risk_ratio = null;
    target.rl_but_into = null;
    target.rl_sell_out = null;
    target.rl_delegate = null;
    target.rl_hold_position = null;
    target.tv_detail_logout = null;
    target.titlehead = null;
    target.toolbar = null;

    // The listeners hold the target, so each is detached before its view reference is dropped.
    view2131492897.setOnClickListener(null);
    view2131492897 = null;
    view2131492898.setOnClickListener(null);
    view2131492898 = null;
    view2131492901.setOnClickListener(null);
    view2131492901 = null;
    view2131492899.setOnClickListener(null);
    view2131492899 = null;
    view2131492900.setOnClickListener(null);
    view2131492900 = null;
    view2131495153.setOnClickListener(null);
    view2131495153 = null;
  }
}
