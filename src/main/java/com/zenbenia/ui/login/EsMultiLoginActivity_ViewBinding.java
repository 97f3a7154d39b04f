/*
 * Binds EsMultiLoginActivity's toolbar, account list and login button from the layout into its
 * fields, and routes clicks on the button to clickLogin through a debouncing listener. unbind
 * nulls those fields and removes the listener; calling it a second time throws.
 */
package com.zenbenia.ui.login;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;

public class EsMultiLoginActivity_ViewBinding implements Unbinder {
  private EsMultiLoginActivity target;

  private View loginClickView;

  @UiThread
  public EsMultiLoginActivity_ViewBinding(EsMultiLoginActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsMultiLoginActivity_ViewBinding(final EsMultiLoginActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.es_activity_multi_login_toolbar, "field 'mToolbar'", EsBaseToolBar.class);
    target.mRvAccountList = Utils.findRequiredViewAsType(source, R.id.es_activity_multi_login_rv_account_list, "field 'mRvAccountList'", RecyclerView.class);
    // The button is found once, serves both the field and the click hook, and is kept so unbind
    // can detach its listener.
    View view = Utils.findRequiredView(source, R.id.es_activity_multi_login_tv_login, "field 'mTvLogin' and method 'clickLogin'");
    target.mTvLogin = Utils.castView(view, R.id.es_activity_multi_login_tv_login, "field 'mTvLogin'", TextView.class);
    loginClickView = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap does not
    // start clickLogin twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EsMultiLoginActivity target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRvAccountList = null;
    target.mTvLogin = null;

    loginClickView.setOnClickListener(null);
    loginClickView = null;
  }
}
