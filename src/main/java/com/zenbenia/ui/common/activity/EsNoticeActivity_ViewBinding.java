/*
 * Binds EsNoticeActivity's web view and confirm text view from a root view with Butter Knife and
 * sends confirm clicks to target.confirm(). unbind undoes every field assignment and the click
 * listener.
 */
package com.zenbenia.ui.common.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;

public class EsNoticeActivity_ViewBinding implements Unbinder {
    private EsNoticeActivity target;

    private View view7f0b00dd;

    @UiThread
    public EsNoticeActivity_ViewBinding(EsNoticeActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EsNoticeActivity_ViewBinding(final EsNoticeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, so the layout must contain both views.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.es_notice_webView, "field 'mWebView'", WebView.class);
        view = Utils.findRequiredView(source, R.id.es_activity_notice_tv_confirm, "field 'mTvConfirm' and method 'confirm'");
        target.mTvConfirm = Utils.castView(view, R.id.es_activity_notice_tv_confirm, "field 'mTvConfirm'", TextView.class);
        view7f0b00dd = view;
        // The debouncing listener drops repeat clicks in quick succession, so a double tap calls
        // confirm only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EsNoticeActivity target = this.target;
        // A second unbind throws; target is nulled right after the check so any later call sees
        // the cleared state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.mTvConfirm = null;

        view7f0b00dd.setOnClickListener(null);
        view7f0b00dd = null;
    }
}
