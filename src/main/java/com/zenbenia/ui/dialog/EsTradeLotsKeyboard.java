/*
 * Wraps an EsTradeLotsKeyboardView in a full-width popup as tall as its content and passes the
 * target field, listener, re-input flag and open-quantity settings through to that view. The popup
 * registers itself as the view's done listener, so the view's done action closes the window.
 */
package com.zenbenia.ui.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbenia.ui.trade.view.EsTradeLotsKeyboardView;

public class EsTradeLotsKeyboard extends PopupWindow implements EsTradeLotsKeyboardView.TradeLotsKeyboardDismissListener{

    private EsTradeLotsKeyboardView mView;

    public EsTradeLotsKeyboard(Context context, TextView edit) {

        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mView = new EsTradeLotsKeyboardView(context, edit);
        mView.setDoneListener(this);

        setContentView(mView);
    }

    public void setEdit(TextView edit){
        mView.setEdit(edit);
    }

    public void setListener(EsTradeLotsKeyboardView.TradeLotsKeyboardListener listener) {
        mView.setListener(listener);
    }

    public void setReInput(boolean reInput){
        mView.setReInput(reInput);
    }

    public void showOpenQty(boolean show, long qty){
        mView.showCanOpenQty(show, qty);
    }

    /**
     * Unlike the boolean overload, which only toggles the display through showCanOpenQty, this
     * overload passes both counts to refreshCanOpenQty.
     */
    public void showOpenQty(long qty, long canOpenQty){
        mView.refreshCanOpenQty(qty, canOpenQty);
    }

    public void showTips(boolean show){
        mView.showTips(show);

    }

    @Override
    public void onDoneClick(){
        dismiss();
    }
}
