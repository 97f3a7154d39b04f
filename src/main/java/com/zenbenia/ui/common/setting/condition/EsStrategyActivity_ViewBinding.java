/*
 * Finds the views of an EsStrategyActivity's layout, stores them in its fields, and routes clicks
 * on the buy and sell buttons to its onClick. The constructor searches a root view by id for each
 * view, and unbind undoes every step. The two button views are also kept here, because unbind
 * clears their listeners after the activity's own fields are already null. A binding can be
 * unbound only once.
 */
package com.zenbenia.ui.common.setting.condition;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyInputs;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyPanel;
import com.zenbenia.ui.common.setting.condition.EsStrategyView.EsStrategyToolBar;

public class EsStrategyActivity_ViewBinding implements Unbinder {
  private EsStrategyActivity target;

  /**
   * Holds the same buy button instance as target.mBtnBuy, so its listener can still be removed
   * after that field is cleared.
   */
  private View buyButtonView;

  private View sellButtonView;

  @UiThread
  public EsStrategyActivity_ViewBinding(EsStrategyActivity target) {
    // Searches the window's decor view, so the activity's content must already be set or the
    // required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsStrategyActivity_ViewBinding(final EsStrategyActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if no view with that id exists under source or its type does not
    // match; the quoted text names the field in that error.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.trade_strategy_toolbar, "field 'mToolBar'", EsStrategyToolBar.class);
    target.mPanel = Utils.findRequiredViewAsType(source, R.id.trade_strategy_simple_panel, "field 'mPanel'", EsStrategyPanel.class);
    target.mInputs = Utils.findRequiredViewAsType(source, R.id.trade_strategy_inputs, "field 'mInputs'", EsStrategyInputs.class);
    view = Utils.findRequiredView(source, R.id.trade_strategy_button_buy, "field 'mBtnBuy' and method 'onClick'");
    target.mBtnBuy = Utils.castView(view, R.id.trade_strategy_button_buy, "field 'mBtnBuy'", TextView.class);
    buyButtonView = view;
    // Both buttons call the same onClick, which must tell them apart by the clicked view; the
    // debouncing base class ignores a click that comes right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.trade_strategy_button_sell, "field 'mBtnSell' and method 'onClick'");
    target.mBtnSell = Utils.castView(view, R.id.trade_strategy_button_sell, "field 'mBtnSell'", TextView.class);
    sellButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mOffsetLL = Utils.findRequiredViewAsType(source, R.id.trade_strategy_offset_qty, "field 'mOffsetLL'", LinearLayout.class);
    target.mOffsetBuy = Utils.findRequiredViewAsType(source, R.id.trade_strategy_offset_qty_buy, "field 'mOffsetBuy'", TextView.class);
    target.mOffsetSell = Utils.findRequiredViewAsType(source, R.id.trade_strategy_offset_qty_sell, "field 'mOffsetSell'", TextView.class);
    target.mLlOffsetQtyBuy = Utils.findRequiredViewAsType(source, R.id.trade_strategy_offset_qty_ll_buy, "field 'mLlOffsetQtyBuy'", LinearLayout.class);
    target.mLlOffsetQtySell = Utils.findRequiredViewAsType(source, R.id.trade_strategy_offset_qty_ll_sell, "field 'mLlOffsetQtySell'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EsStrategyActivity target = this.target;
    // A second call to unbind lands here, because the line below has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mPanel = null;
    target.mInputs = null;
    target.mBtnBuy = null;
    target.mBtnSell = null;
    target.mOffsetLL = null;
    target.mOffsetBuy = null;
    target.mOffsetSell = null;
    target.mLlOffsetQtyBuy = null;
    target.mLlOffsetQtySell = null;

    // The anonymous listeners hold the activity, so they are detached to stop the buttons from
    // keeping it reachable.
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    sellButtonView.setOnClickListener(null);
    sellButtonView = null;
  }
}
