/*
 * Wires EsTradeFragment's view fields to the views of its layout by id. The money info bar's click
 * is tied to goMoneyDetail through a debouncing listener. The constructor does all the lookups.
 * unbind undoes them once: it clears the target fields and the click listener, and a second call
 * throws IllegalStateException.
 */
package com.zenbenia.ui.trade;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.trade.view.EsTradeContractEditSets;
import com.zenbenia.ui.trade.view.EsTradeCoveredView;
import com.zenbenia.ui.trade.view.EsTradeMoneyInfoBar;
import com.zenbenia.ui.trade.view.EsTradeSimplePanel;
import com.zenbenia.ui.trade.view.EsTradeTabListsView;
import com.zenbenia.ui.trade.view.EsTradeThreeKeyView;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.view.EsBaseToolBar;

public class EsTradeFragment_ViewBinding implements Unbinder {
  private EsTradeFragment target;

  /**
   * Kept only so that unbind can detach the click listener from the same view.
   */
  private View moneyInfoView;

  @UiThread
  public EsTradeFragment_ViewBinding(final EsTradeFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw IllegalStateException when the id is missing or the view has a
    // different type, with the quoted text naming the field in the message.
    target.mEsBaseToolBar = Utils.findRequiredViewAsType(source, R.id.trade_base_toolbar, "field 'mEsBaseToolBar'", EsBaseToolBar.class);
    // One lookup serves both the field and the click handler, so the description names both.
    view = Utils.findRequiredView(source, R.id.linear_layout_trade_money_info, "field 'mMoneyInfoBar' and method 'goMoneyDetail'");
    target.mMoneyInfoBar = Utils.castView(view, R.id.linear_layout_trade_money_info, "field 'mMoneyInfoBar'", EsTradeMoneyInfoBar.class);
    moneyInfoView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap opens the money detail only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goMoneyDetail();
      }
    });
    target.mSimplePanel = Utils.findRequiredViewAsType(source, R.id.linear_layout_trade_panel, "field 'mSimplePanel'", EsTradeSimplePanel.class);
    target.mContractEdits = Utils.findRequiredViewAsType(source, R.id.linear_layout_trade_edits, "field 'mContractEdits'", EsTradeContractEditSets.class);
    target.mCoveredView = Utils.findRequiredViewAsType(source, R.id.liner_layout_trade_covered, "field 'mCoveredView'", EsTradeCoveredView.class);
    target.mThreeKeyView = Utils.findRequiredViewAsType(source, R.id.linear_layout_trade_three_key, "field 'mThreeKeyView'", EsTradeThreeKeyView.class);
    target.mTabLists = Utils.findRequiredViewAsType(source, R.id.linear_layout_trade_tabListView, "field 'mTabLists'", EsTradeTabListsView.class);
    target.mLoginInitView = Utils.findRequiredViewAsType(source, R.id.es_trade_loading_login_init, "field 'mLoginInitView'", LinearLayout.class);
    target.mEditTextLots = Utils.findRequiredViewAsType(source, R.id.et_trade_lots, "field 'mEditTextLots'", EditText.class);
    target.mEditTextPrice = Utils.findRequiredViewAsType(source, R.id.et_trade_price, "field 'mEditTextPrice'", EditText.class);
    target.mTvParorderTitle = Utils.findRequiredViewAsType(source, R.id.textView_trade_parorder, "field 'mTvParorderTitle'", EsBadgeTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EsTradeFragment target = this.target;
    // The target is nulled before the fields are cleared, so a repeated unbind fails fast instead
    // of touching a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEsBaseToolBar = null;
    target.mMoneyInfoBar = null;
    target.mSimplePanel = null;
    target.mContractEdits = null;
    target.mCoveredView = null;
    target.mThreeKeyView = null;
    target.mTabLists = null;
    target.mLoginInitView = null;
    target.mEditTextLots = null;
    target.mEditTextPrice = null;
    target.mTvParorderTitle = null;

    // Removing the listener drops the reference to the fragment held in the anonymous click
    // handler.
    moneyInfoView.setOnClickListener(null);
    moneyInfoView = null;
  }
}
