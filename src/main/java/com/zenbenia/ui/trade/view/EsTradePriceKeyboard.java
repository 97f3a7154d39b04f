/*
 * A full-width, content-height PopupWindow that hosts an EsTradePriceKeyboardView for entering a
 * price into a given TextView. Apart from onDoneClick and getView, each public method forwards to
 * that view, so configuration takes effect on the hosted view directly. The view reports its done
 * key back through onDoneClick, which closes the popup.
 */
package com.zenbenia.ui.trade.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 价格键盘
 */
public class EsTradePriceKeyboard
        extends PopupWindow implements EsTradePriceKeyboardView.TradePriceKeyboardDismissListener {

    /**
     * Assigned once in the constructor, so every forwarding method and getView reach the same view
     * instance.
     */
    private final EsTradePriceKeyboardView mView;

    /**
     * keyPadType goes unchanged to the view's constructor. The popup registers itself as the done
     * listener so that the view's done key can close it.
     */
    public EsTradePriceKeyboard(Context context, TextView fromTextView, char keyPadType) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView = new EsTradePriceKeyboardView(context, fromTextView, keyPadType);
        mView.setDoneListener(this);
        setContentView(mView);
    }

    /**
     * Builds the view through its simplified factory instead of the keyPadType constructor;
     * listener and content wiring are the same.
     */
    public EsTradePriceKeyboard(Context context, TextView fromTextView) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mView = EsTradePriceKeyboardView.EsTradePriceKeyboardViewSimple(context, fromTextView);
        mView.setDoneListener(this);
        setContentView(mView);
    }

    public boolean didSetSpecialPrice() {
        return mView.didSetSpecialPrice();
    }

    public int getSpecialPriceId() {
        return mView.getSpecialPriceId();
    }

    public int getExceedPriceId() {
        return mView.getExceedPriceId();
    }

    public void setSpecialPrice(String text) {
        mView.setSpecialPrice(text);
    }

    public void enableMarketPrice(boolean enable) {
        mView.enableMarketPrice(enable);
    }

    public void enableDecimalPoint(boolean enable) {
        mView.enableDecimalPoint(enable);
    }

    public void enableGTC(boolean enable){
        mView.enableGTC(enable);
    }

    public void enablePriceWarn(boolean enable) {
        mView.enablePriceWarn(enable);
    }

    public void setReturnRange(boolean isReturnedRange) {
        mView.setReturnRange(isReturnedRange);
    }

    public void setIsPriceLinkage(boolean isPriceLinkage) {
        mView.setPriceLinkage(isPriceLinkage);
    }

    public void setIsParam(boolean isWinningStopParam, boolean isGTT){
        mView.setIsParam(isWinningStopParam, isGTT);
    }

    public void setReInput(boolean isReInput){
        mView.setReInput(isReInput);
    }

    public void setListener(EsTradePriceKeyboardView.TradePriceKeyboardListener listener) {
        mView.setListener(listener);
    }

    public void setShowFAKFOK(boolean isShowFAKFOK){
        mView.setShowFAKFOK(isShowFAKFOK);
    }

    public void setEdit(TextView textView) {
        mView.setEdit(textView);
    }

    /**
     * Called by the hosted view's done key; it closes the popup through PopupWindow.dismiss.
     */
    @Override
    public void onDoneClick() {
        dismiss();
    }

    /**
     * Gives callers the hosted view for calls that have no forwarding method here.
     */
    public EsTradePriceKeyboardView getView() {
        return mView;
    }

    public void setExceedClickable(boolean exceedClickable) {
        mView.setExceedClickable(exceedClickable);
    }
}
