/*
 * Wires a settings fragment's inflated layout to that fragment: the constructor looks up each view
 * by resource id under source, casts it to the expected widget type, and writes it into a field of
 * the fragment. Clickable rows also get a click listener that calls a method on the fragment, and
 * the binding keeps its own reference to each of those views. unbind undoes both steps, first
 * clearing the fragment's fields and then detaching every listener. The binding expects to be
 * built once on the UI thread after the layout exists, and unbound once; the target field records
 * which of those two states it is in.
 */
package com.zenbenia.ui.common.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBadgeTextView;

/**
 * Implements Unbinder so the fragment can hold this object and release all of its view references
 * and listeners through one unbind call when its view goes away.
 */
public class EsSettingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment while bound; unbind sets it to null and checks for null first, so a second
   * unbind call throws instead of running again.
   */
  private EsSettingFragment target;

  /**
   * This and the fields below keep the clickable views separately from the fragment's own fields,
   * because unbind clears the fragment's fields before it detaches listeners, and three clickable
   * views never get a fragment field at all.
   */
  private View accountNumView;

  private View loginDetailView;

  private View loginView;

  private View tradeLoginView;

  private View charSettingView;

  private View tradeSettingView;

  private View conditionOrderView;

  private View stopTradeView;

  private View priceWarnView;

  private View stopOpenView;

  private View aboutTradeView;

  private View messageView;

  private View estarView;

  private View cloudView;

  private View openAccountView;

  private View settingView;

  private View aboutView;

  private View changeSkinView;

  private View containerView;

  private View scrollContainerView;

  private View storeView;

  private View tradeCalendarView;

  private View championView;

  private View headerView;

  @UiThread
  public EsSettingFragment_ViewBinding(final EsSettingFragment target, View source) {
    this.target = target;

    // Reused as scratch for every view that needs both a field and a listener, so each assignment
    // to a view field must come before view is overwritten by the next lookup.
    View view;
    // The row is both stored on the fragment and made clickable, so it is found once as a plain
    // View and cast in a separate step, which lets the same object be passed to the listener and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_account_num, "field 'mLlAccountNum' and method 'onViewClicked'");
    target.mLlAccountNum = Utils.castView(view, R.id.es_fragment_login_rl_account_num, "field 'mLlAccountNum'", LinearLayout.class);
    accountNumView = view;
    // The listener captures the final target parameter, not this.target, so it keeps calling the
    // fragment even after unbind has cleared the field; detaching it in unbind is what cuts that
    // link.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Many rows share onViewClicked and the view passed in is the only thing that tells them
        // apart; for example a tap on this row passes the view with id
        // es_fragment_login_rl_account_num.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_textView_loginDetail, "field 'mTextViewDetail' and method 'onViewClicked'");
    target.mTextViewDetail = Utils.castView(view, R.id.es_textView_loginDetail, "field 'mTextViewDetail'", TextView.class);
    loginDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Only a field is bound here, with no listener, so no reference is kept in the binding and
    // unbind just nulls the fragment field.
    target.mLlAccountDetail = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_ll_accouont_detail, "field 'mLlAccountDetail'", LinearLayout.class);
    // The login view is cast to Button; if the layout declares a different class at this id,
    // castView fails before the listener is attached.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_tv_login, "field 'mTvLogin' and method 'jumpLoginPage'");
    target.mTvLogin = Utils.castView(view, R.id.es_fragment_login_tv_login, "field 'mTvLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike onViewClicked, this handler takes no argument, so it needs no view id to decide
        // what to do.
        target.jumpLoginPage();
      }
    });
    target.mTvNetWorkState = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_tv_network_state, "field 'mTvNetWorkState'", TextView.class);
    // The trade-login row calls its own dedicated handler instead of the shared onViewClicked.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_trade_login, "field 'mRlTradeLogin' and method 'LoginMultiAccount'");
    target.mRlTradeLogin = Utils.castView(view, R.id.es_fragment_login_rl_trade_login, "field 'mRlTradeLogin'", RelativeLayout.class);
    tradeLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.LoginMultiAccount();
      }
    });
    // Chart settings also have a dedicated handler with no view argument.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_char_setting, "field 'mCharSetting' and method 'charSetting'");
    target.mCharSetting = Utils.castView(view, R.id.es_fragment_login_rl_char_setting, "field 'mCharSetting'", RelativeLayout.class);
    charSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.charSetting();
      }
    });
    // From here through the about row, most rows route to the shared onViewClicked; the exceptions
    // in between are the cloud row and, after it, the change-skin row.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_trade_setting, "field 'mRlTradeSetting' and method 'onViewClicked'");
    target.mRlTradeSetting = Utils.castView(view, R.id.es_fragment_login_rl_trade_setting, "field 'mRlTradeSetting'", RelativeLayout.class);
    tradeSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_condition_order, "field 'mRlConditionOrder' and method 'onViewClicked'");
    target.mRlConditionOrder = Utils.castView(view, R.id.es_fragment_login_rl_condition_order, "field 'mRlConditionOrder'", RelativeLayout.class);
    conditionOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_stop_trade, "field 'mRlStopTrade' and method 'onViewClicked'");
    target.mRlStopTrade = Utils.castView(view, R.id.es_fragment_login_rl_stop_trade, "field 'mRlStopTrade'", RelativeLayout.class);
    stopTradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_price_warn, "field 'mRlPriceWarn' and method 'onViewClicked'");
    target.mRlPriceWarn = Utils.castView(view, R.id.es_fragment_login_rl_price_warn, "field 'mRlPriceWarn'", RelativeLayout.class);
    priceWarnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_stop_open, "field 'mRlStopLossOpen' and method 'onViewClicked'");
    target.mRlStopLossOpen = Utils.castView(view, R.id.es_fragment_login_rl_stop_open, "field 'mRlStopLossOpen'", RelativeLayout.class);
    stopOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_about_trade, "field 'mRlTradeAbout' and method 'onViewClicked'");
    target.mRlTradeAbout = Utils.castView(view, R.id.es_fragment_login_rl_about_trade, "field 'mRlTradeAbout'", RelativeLayout.class);
    aboutTradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_message, "field 'mRlMessage' and method 'onViewClicked'");
    target.mRlMessage = Utils.castView(view, R.id.es_fragment_login_rl_message, "field 'mRlMessage'", RelativeLayout.class);
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_estar, "field 'mRlEstarLogin' and method 'onViewClicked'");
    target.mRlEstarLogin = Utils.castView(view, R.id.es_fragment_login_rl_estar, "field 'mRlEstarLogin'", RelativeLayout.class);
    estarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The cloud row is the one row in this run that calls its own handler, cloudService, rather
    // than onViewClicked.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_cloud, "field 'mRlCloudService' and method 'cloudService'");
    target.mRlCloudService = Utils.castView(view, R.id.es_fragment_login_rl_cloud, "field 'mRlCloudService'", RelativeLayout.class);
    cloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cloudService();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_sdk, "field 'mRlOpenAccount' and method 'onViewClicked'");
    target.mRlOpenAccount = Utils.castView(view, R.id.es_fragment_login_rl_sdk, "field 'mRlOpenAccount'", RelativeLayout.class);
    openAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_setting, "field 'mRlSetting' and method 'onViewClicked'");
    target.mRlSetting = Utils.castView(view, R.id.es_fragment_login_rl_setting, "field 'mRlSetting'", RelativeLayout.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_about, "field 'mRlAbout' and method 'onViewClicked'");
    target.mRlAbout = Utils.castView(view, R.id.es_fragment_login_rl_about, "field 'mRlAbout'", RelativeLayout.class);
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Skin switching goes to changeSkin; its listener is detached in unbind like the others.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_change_skin, "field 'mRlChangeSkin' and method 'changeSkin'");
    target.mRlChangeSkin = Utils.castView(view, R.id.es_fragment_login_rl_change_skin, "field 'mRlChangeSkin'", RelativeLayout.class);
    changeSkinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeSkin();
      }
    });
    // These two are bound as plain View with no cast, since the fragment only needs the base View
    // type for them.
    target.mUnderLineBelowMessage = Utils.findRequiredView(source, R.id.es_fragment_login_view_below_message_underline, "field 'mUnderLineBelowMessage'");
    target.mUnderLine = Utils.findRequiredView(source, R.id.es_view_loginDetail, "field 'mUnderLine'");
    // Plain TextViews bound for display only, with no listeners.
    target.mTvAccountNum = Utils.findRequiredViewAsType(source, R.id.es_login_has_login_num_txt, "field 'mTvAccountNum'", TextView.class);
    target.mTvCondition = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_etv_condition_order, "field 'mTvCondition'", TextView.class);
    target.mTvStoplp = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_etv_stop_trade, "field 'mTvStoplp'", TextView.class);
    // The outer container itself is clickable and calls container(), so taps that land on it
    // outside any child row reach the fragment through this listener.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_ll_container, "field 'mLlContainer' and method 'container'");
    target.mLlContainer = Utils.castView(view, R.id.es_fragment_login_ll_container, "field 'mLlContainer'", LinearLayout.class);
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.container();
      }
    });
    // The scroll view gets a listener too; it calls svContainer(), a handler separate from the one
    // on the inner container.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_sv_container, "field 'mSvContainer' and method 'svContainer'");
    target.mSvContainer = Utils.castView(view, R.id.es_fragment_login_sv_container, "field 'mSvContainer'", ScrollView.class);
    scrollContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.svContainer();
      }
    });
    // The store row routes through the shared onViewClicked, like most rows above.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_store, "field 'mRlStore' and method 'onViewClicked'");
    target.mRlStore = Utils.castView(view, R.id.es_fragment_login_rl_store, "field 'mRlStore'", RelativeLayout.class);
    storeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The badge text views are display-only fields of the custom EsBadgeTextView type; a view of
    // another class at any of these ids makes the cast fail during construction.
    target.mQuoteSettingBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_char_setting, "field 'mQuoteSettingBTV'", EsBadgeTextView.class);
    target.mTradeSettingBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_trade_setting, "field 'mTradeSettingBTV'", EsBadgeTextView.class);
    target.mConditionOrderBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_condition_order, "field 'mConditionOrderBTV'", EsBadgeTextView.class);
    target.mStopTradeBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_stop_trade, "field 'mStopTradeBTV'", EsBadgeTextView.class);
    target.mStopOpenBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_stop_open, "field 'mStopOpenBTV'", EsBadgeTextView.class);
    target.mPriceWarnBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_price_warn, "field 'mPriceWarnBTV'", EsBadgeTextView.class);
    target.mAboutTradeBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_about_trade, "field 'mAboutTradeBTV'", EsBadgeTextView.class);
    target.mMessageBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_message, "field 'mMessageBTV'", EsBadgeTextView.class);
    target.mQuoteLoginBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_quote_login, "field 'mQuoteLoginBTV'", EsBadgeTextView.class);
    target.mCloudServiceBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_cloud_service, "field 'mCloudServiceBTV'", EsBadgeTextView.class);
    target.mOpenAccountBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_open_account, "field 'mOpenAccountBTV'", EsBadgeTextView.class);
    target.mStoreBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_store, "field 'mStoreBTV'", EsBadgeTextView.class);
    target.mTradeCalendarBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_trade_calendar, "field 'mTradeCalendarBTV'", EsBadgeTextView.class);
    target.mBTVChampion = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_champion, "field 'mBTVChampion'", EsBadgeTextView.class);
    target.mChangeSkinBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_change_skin, "field 'mChangeSkinBTV'", EsBadgeTextView.class);
    target.mSettingBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_setting, "field 'mSettingBTV'", EsBadgeTextView.class);
    target.mAboutBTV = Utils.findRequiredViewAsType(source, R.id.es_fragment_login_btv_about, "field 'mAboutBTV'", EsBadgeTextView.class);
    // Its description names only a method, so this view is never stored on the fragment and the
    // binding's own field is the sole reference unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_trade_calendar, "method 'tradeCalendar'");
    tradeCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tradeCalendar();
      }
    });
    // Like the calendar row, the champion row is handler-only and is reachable for cleanup only
    // through championView.
    view = Utils.findRequiredView(source, R.id.es_fragment_login_rl_champion, "method 'championList'");
    championView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.championList();
      }
    });
    // The header is the last handler-only view and shares onViewClicked with the rows above, so
    // onViewClicked receives this header view as well.
    view = Utils.findRequiredView(source, R.id.es_login_rl_header, "method 'onViewClicked'");
    headerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * CallSuper requires any override of unbind to call this version, or the fields and listeners
   * cleared here stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local before clearing the field, so the nulling below can still
    // reach the fragment while the binding already counts as unbound.
    EsSettingFragment target = this.target;
    // A null target means unbind has already run; throwing here stops a second pass from calling
    // setOnClickListener on view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each bound field stops the fragment from holding views that outlive its layout; any
    // fragment code that reads these fields after unbind will see null.
    target.mLlAccountNum = null;
    target.mTextViewDetail = null;
    target.mLlAccountDetail = null;
    target.mTvLogin = null;
    target.mTvNetWorkState = null;
    target.mRlTradeLogin = null;
    target.mCharSetting = null;
    target.mRlTradeSetting = null;
    target.mRlConditionOrder = null;
    target.mRlStopTrade = null;
    target.mRlPriceWarn = null;
    target.mRlStopLossOpen = null;
    target.mRlTradeAbout = null;
    target.mRlMessage = null;
    target.mRlEstarLogin = null;
    target.mRlCloudService = null;
    target.mRlOpenAccount = null;
    target.mRlSetting = null;
    target.mRlAbout = null;
    target.mRlChangeSkin = null;
    target.mUnderLineBelowMessage = null;
    target.mUnderLine = null;
    target.mTvAccountNum = null;
    target.mTvCondition = null;
    target.mTvStoplp = null;
    target.mLlContainer = null;
    target.mSvContainer = null;
    target.mRlStore = null;
    target.mQuoteSettingBTV = null;
    target.mTradeSettingBTV = null;
    target.mConditionOrderBTV = null;
    target.mStopTradeBTV = null;
    target.mStopOpenBTV = null;
    target.mPriceWarnBTV = null;
    target.mAboutTradeBTV = null;
    target.mMessageBTV = null;
    target.mQuoteLoginBTV = null;
    target.mCloudServiceBTV = null;
    target.mOpenAccountBTV = null;
    target.mStoreBTV = null;
    target.mTradeCalendarBTV = null;
    target.mBTVChampion = null;
    target.mChangeSkinBTV = null;
    target.mSettingBTV = null;
    target.mAboutBTV = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // hold the fragment and the views could otherwise keep it reachable; the view fields are never
    // null at this point, since the constructor set all of them or threw.
    accountNumView.setOnClickListener(null);
    accountNumView = null;
    loginDetailView.setOnClickListener(null);
    loginDetailView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    tradeLoginView.setOnClickListener(null);
    tradeLoginView = null;
    charSettingView.setOnClickListener(null);
    charSettingView = null;
    tradeSettingView.setOnClickListener(null);
    tradeSettingView = null;
    conditionOrderView.setOnClickListener(null);
    conditionOrderView = null;
    stopTradeView.setOnClickListener(null);
    stopTradeView = null;
    priceWarnView.setOnClickListener(null);
    priceWarnView = null;
    stopOpenView.setOnClickListener(null);
    stopOpenView = null;
    aboutTradeView.setOnClickListener(null);
    aboutTradeView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    estarView.setOnClickListener(null);
    estarView = null;
    cloudView.setOnClickListener(null);
    cloudView = null;
    openAccountView.setOnClickListener(null);
    openAccountView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    changeSkinView.setOnClickListener(null);
    changeSkinView = null;
    // The container and scroll view listeners are removed the same way as the row listeners, even
    // though their handlers are not the shared onViewClicked.
    containerView.setOnClickListener(null);
    containerView = null;
    scrollContainerView.setOnClickListener(null);
    scrollContainerView = null;
    storeView.setOnClickListener(null);
    storeView = null;
    // These last three views have no fragment field, so this is the only cleanup they get; without
    // it their listeners would keep calling into the fragment.
    tradeCalendarView.setOnClickListener(null);
    tradeCalendarView = null;
    championView.setOnClickListener(null);
    championView = null;
    headerView.setOnClickListener(null);
    headerView = null;
  }
}
