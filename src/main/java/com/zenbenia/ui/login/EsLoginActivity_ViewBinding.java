/*
 * Connects the fields of EsLoginActivity to views found by id under a root view, and forwards
 * their events to its methods. The company field gets a touch listener, the user number and
 * password fields get after-text-changed watchers, and the remaining clickable views get debounced
 * click listeners. The constructor binds everything in one pass and keeps each listened-to view,
 * and each watcher object, in a field so that unbind can detach exactly what it attached. unbind
 * then nulls the activity's fields, removes every listener and may run only once.
 */
package com.zenbenia.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.zenbenia.ui.view.EsCustomRelativeLayout;
import com.zenbenia.ui.view.EsIconTextView;

/**
 * Binds the views, clicks, text changes and touches of EsLoginActivity (what ButterKnife generates for its
 * @BindView, @OnClick, @OnTextChanged and @OnTouch).
 */
public class EsLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as already
   * cleared.
   */
  private EsLoginActivity target;

  /**
   * One field per view that gets a listener; views bound only to activity fields have no field
   * here.
   */
  private View viewet_login_company;
  private View viewet_login_user_no;
  /**
   * The same watcher instance is needed later, because removeTextChangedListener removes only the
   * object that was added.
   */
  private TextWatcher viewet_login_user_noTextWatcher;
  private View viewet_login_password;
  private TextWatcher viewet_login_passwordTextWatcher;
  private View viewtv_login_forget_password;
  private View viewtv_login;
  private View viewrl_choose_site;
  private View viewrl_clear_info;
  private View viewrl_clear_psd;
  private View viewitv_login_rember_account;
  private View viewitv_login_rember_password;
  private View viewtv_login_rember_account;
  private View viewtv_login_rember_password;
  private View viewrl_switch_account;
  private View viewll_open_company;
  private View viewll_notice_check;
  private View viewtv_notice;

  @UiThread
  public EsLoginActivity_ViewBinding(EsLoginActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsLoginActivity_ViewBinding(final EsLoginActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names both the field and the method, so a missing id gives a clear exception
    // message.
    view = Utils.findRequiredView(source, R.id.et_login_company, "field 'mEtCompany' and method 'onTouch'");
    target.mEtCompany = Utils.castView(view, R.id.et_login_company, "field 'mEtCompany'", EditText.class);
    viewet_login_company = view;
    // The touch result is whatever target.onTouch returns: true consumes the touch, and false lets
    // the field handle it normally.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // The user number field gets a text watcher rather than a click listener, so its edits reach
    // afterTextChanged.
    view = Utils.findRequiredView(source, R.id.et_login_user_no, "field 'mEtUserNo' and method 'afterTextChanged'");
    target.mEtUserNo = Utils.castView(view, R.id.et_login_user_no, "field 'mEtUserNo'", EditText.class);
    viewet_login_user_no = view;
    // Only afterTextChanged forwards; the other two callbacks are required by TextWatcher and left
    // empty. The activity therefore sees each edit once, after the text has been updated.
    viewet_login_user_noTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(viewet_login_user_noTextWatcher);
    // A separate watcher for the password field, forwarding to afterPasswordTextChanged rather
    // than afterTextChanged.
    view = Utils.findRequiredView(source, R.id.et_login_password, "field 'mEtPwd' and method 'afterPasswordTextChanged'");
    target.mEtPwd = Utils.castView(view, R.id.et_login_password, "field 'mEtPwd'", EditText.class);
    viewet_login_password = view;
    viewet_login_passwordTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterPasswordTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(viewet_login_passwordTextWatcher);
    // These views are only stored in fields and get no listener, so unbind merely nulls them.
    target.mCrlCompany = Utils.findRequiredViewAsType(source, R.id.fl_login_user_company, "field 'mCrlCompany'", EsCustomRelativeLayout.class);
    target.mCrlUser = Utils.findRequiredViewAsType(source, R.id.fl_login_user, "field 'mCrlUser'", EsCustomRelativeLayout.class);
    target.mCrlPsd = Utils.findRequiredViewAsType(source, R.id.fl_login_psd, "field 'mCrlPsd'", EsCustomRelativeLayout.class);
    // The toolbar and notice-check icon are typed lookups, so a view of another class at these ids
    // throws here rather than failing on a later cast.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", EsBaseToolBar.class);
    target.mEtvNoticeCheck = Utils.findRequiredViewAsType(source, R.id.etv_notice_check, "field 'mEtvNoticeCheck'", EsIconTextView.class);
    target.mLayoutUserNo = Utils.findRequiredViewAsType(source, R.id.ll_edt_account_area, "field 'mLayoutUserNo'", LinearLayout.class);
    // Each clickable view is looked up once, stored in its activity field, kept in a view field
    // for unbind and given a DebouncingOnClickListener. That listener ignores a click that follows
    // another too closely.
    view = Utils.findRequiredView(source, R.id.tv_login_forget_password, "method 'forgetPassword'");
    target.mTvForgetPassword = Utils.castView(view, R.id.tv_login_forget_password, "field 'mTvForgetPassword'", TextView.class);
    viewtv_login_forget_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
    // The login click goes through the same debounce, so a quick double tap on the login view
    // calls login only once.
    view = Utils.findRequiredView(source, R.id.tv_login, "method 'login'");
    target.mTvLogin = Utils.castView(view, R.id.tv_login, "field 'mTvLogin'", TextView.class);
    viewtv_login = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_choose_site, "method 'chooseSite'");
    target.mRlChooseSite = Utils.castView(view, R.id.rl_choose_site, "field 'mRlChooseSite'", RelativeLayout.class);
    viewrl_choose_site = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseSite();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_info, "method 'clearLoginInfo'");
    target.mRlClearAccount = Utils.castView(view, R.id.rl_clear_info, "field 'mRlClearAccount'", RelativeLayout.class);
    viewrl_clear_info = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearLoginInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clear_psd, "method 'clearPasswordInfo'");
    target.mRlClearPsd = Utils.castView(view, R.id.rl_clear_psd, "field 'mRlClearPsd'", RelativeLayout.class);
    viewrl_clear_psd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPasswordInfo();
      }
    });
    // Remembering the account and remembering the password each have an icon view and a text view
    // with their own methods. These are clickRemberAccount and clickTvRemberAccount, and
    // clickRemberPassword and clickTvRemberPassword.
    view = Utils.findRequiredView(source, R.id.itv_login_rember_account, "method 'clickRemberAccount'");
    target.mITvAccount = Utils.castView(view, R.id.itv_login_rember_account, "field 'mITvAccount'", EsIconTextView.class);
    viewitv_login_rember_account = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemberAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.itv_login_rember_password, "method 'clickRemberPassword'");
    target.mITvPsd = Utils.castView(view, R.id.itv_login_rember_password, "field 'mITvPsd'", EsIconTextView.class);
    viewitv_login_rember_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemberPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_rember_account, "method 'clickTvRemberAccount'");
    target.mTvAccount = Utils.castView(view, R.id.tv_login_rember_account, "field 'mTvAccount'", TextView.class);
    viewtv_login_rember_account = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTvRemberAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_rember_password, "method 'clickTvRemberPassword'");
    target.mTvPsd = Utils.castView(view, R.id.tv_login_rember_password, "field 'mTvPsd'", TextView.class);
    viewtv_login_rember_password = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTvRemberPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_switch_account, "method 'switchAccount'");
    target.mRLSwitchAccount = Utils.castView(view, R.id.rl_switch_account, "field 'mRLSwitchAccount'", RelativeLayout.class);
    viewrl_switch_account = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchAccount();
      }
    });
    // chooseUserCompany is reached through the open-company row, separately from the touch
    // listener on the company field.
    view = Utils.findRequiredView(source, R.id.ll_open_company, "method 'chooseUserCompany'");
    target.mLLOpenCompany = Utils.castView(view, R.id.ll_open_company, "field 'mLLOpenCompany'", LinearLayout.class);
    viewll_open_company = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseUserCompany();
      }
    });
    // The notice-check row clicks through to noticeCheck, while its icon mEtvNoticeCheck, bound
    // earlier, gets no listener of its own.
    view = Utils.findRequiredView(source, R.id.ll_notice_check, "method 'noticeCheck'");
    target.mLlNoticeCheck = Utils.castView(view, R.id.ll_notice_check, "field 'mLlNoticeCheck'", LinearLayout.class);
    viewll_notice_check = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noticeCheck();
      }
    });
    // tv_notice is bound only for its click and has no activity field, so unbind has only its
    // listener to remove.
    view = Utils.findRequiredView(source, R.id.tv_notice, "method 'goStateConfirm'");
    viewtv_notice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goStateConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EsLoginActivity target = this.target;
    // A second unbind throws here, before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the views be released while the activity object lives on.
    target.mEtCompany = null;
    target.mEtUserNo = null;
    target.mEtPwd = null;
    target.mTvAccount = null;
    target.mTvPsd = null;
    target.mITvAccount = null;
    target.mITvPsd = null;
    target.mCrlCompany = null;
    target.mCrlUser = null;
    target.mCrlPsd = null;
    target.mTvForgetPassword = null;
    target.mTvLogin = null;
    target.mRlClearAccount = null;
    target.mRlClearPsd = null;
    target.mRlChooseSite = null;
    target.mRLSwitchAccount = null;
    target.mLLOpenCompany = null;
    target.mToolbar = null;
    target.mLlNoticeCheck = null;
    target.mEtvNoticeCheck = null;
    target.mLayoutUserNo = null;

    // Each listener is removed with the same kind of call that added it: touch listener, text
    // watcher or click listener.
    viewet_login_company.setOnTouchListener(null);
    viewet_login_company = null;

    ((TextView) viewet_login_user_no).removeTextChangedListener(viewet_login_user_noTextWatcher);
    // Cleared only after removeTextChangedListener above, which needs this same watcher instance.
    viewet_login_user_noTextWatcher = null;
    viewet_login_user_no = null;

    ((TextView) viewet_login_password).removeTextChangedListener(viewet_login_passwordTextWatcher);
    viewet_login_passwordTextWatcher = null;
    viewet_login_password = null;

    // Click listeners are set to null before each view reference is dropped, so none of these
    // views can call into the activity after unbind.
    viewtv_login_forget_password.setOnClickListener(null);
    viewtv_login_forget_password = null;

    viewtv_login.setOnClickListener(null);
    viewtv_login = null;

    viewrl_choose_site.setOnClickListener(null);
    viewrl_choose_site = null;

    viewrl_clear_info.setOnClickListener(null);
    viewrl_clear_info = null;

    viewrl_clear_psd.setOnClickListener(null);
    viewrl_clear_psd = null;

    viewitv_login_rember_account.setOnClickListener(null);
    viewitv_login_rember_account = null;

    viewitv_login_rember_password.setOnClickListener(null);
    viewitv_login_rember_password = null;

    viewtv_login_rember_account.setOnClickListener(null);
    viewtv_login_rember_account = null;

    viewtv_login_rember_password.setOnClickListener(null);
    viewtv_login_rember_password = null;

    viewrl_switch_account.setOnClickListener(null);
    viewrl_switch_account = null;

    viewll_open_company.setOnClickListener(null);
    viewll_open_company = null;

    viewll_notice_check.setOnClickListener(null);
    viewll_notice_check = null;

    // Last of the click views. After this, no view the constructor gave a listener still holds one
    // from this binding.
    viewtv_notice.setOnClickListener(null);
    viewtv_notice = null;
  }
}
