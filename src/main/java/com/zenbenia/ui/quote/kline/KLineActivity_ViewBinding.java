/*
 * Fills KLineActivity's view fields from the layout found under a source view, and clears them
 * again on unbind. The one-argument constructor takes the activity's window decor view as that
 * source, and each binding can be unbound only once.
 */
package com.zenbenia.ui.quote.kline;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsKlineNavButton;

/**
 * Binds the views of KLineActivity (ButterKnife's generated form); unbind reverses it.
 */
public class KLineActivity_ViewBinding implements Unbinder {
    private KLineActivity target;

    @UiThread
    public KLineActivity_ViewBinding(KLineActivity target) {
        // The search starts at the decor view, so the activity's content view must already be set,
        // or the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public KLineActivity_ViewBinding(KLineActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type throws, and the quoted
        // field name is put in that error's message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.es_kline_toolbar, "field 'mToolbar'", EsKlineToolbar.class);
        target.mFlipperView = Utils.findRequiredViewAsType(source, R.id.view_flipper_and_scroll_view, "field 'mFlipperView'", FlipperAndScrollView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mProgressBar'", ProgressBar.class);
        target.mEsKlineBottomView = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_bottomView, "field 'mEsKlineBottomView'", EsKlineBottomView.class);
        target.mNavBtnNews = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_news, "field 'mNavBtnNews'", EsKlineNavButton.class);
        target.mNavBtnPannel = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_pannel, "field 'mNavBtnPannel'", EsKlineNavButton.class);
        target.mNavBtnMin = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_min, "field 'mNavBtnMin'", EsKlineNavButton.class);
        target.mNavBtnKline = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_kline, "field 'mNavBtnKline'", EsKlineNavButton.class);
        target.mNavBtnTrade = Utils.findRequiredViewAsType(source, R.id.es_kline_nav_button_trade, "field 'mNavBtnTrade'", EsKlineNavButton.class);
        target.mRlOverLay = Utils.findRequiredViewAsType(source, R.id.rl_approving, "field 'mRlOverLay'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KLineActivity target = this.target;
        // A null target marks a binding already cleared, so a second unbind throws instead of
        // passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to its views, so they are not held
        // once the layout is gone.
        target.mToolbar = null;
        target.mFlipperView = null;
        target.mProgressBar = null;
        target.mEsKlineBottomView = null;
        target.mNavBtnNews = null;
        target.mNavBtnPannel = null;
        target.mNavBtnMin = null;
        target.mNavBtnKline = null;
        target.mNavBtnTrade = null;
        target.mRlOverLay = null;
    }
}
