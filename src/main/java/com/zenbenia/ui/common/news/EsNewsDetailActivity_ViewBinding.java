/*
 * Binds views from the news detail layout into the activity's fields and routes clicks on the
 * share view to target.share(); unbind() undoes both. The one-argument constructor uses the
 * window's decor view as the lookup root and hands off to the two-argument constructor, which does
 * the lookups. Each lookup throws if its id is missing or the view has the wrong type. The share
 * view is kept in a field so that unbind() can detach its listener later.
 */
package com.zenbenia.ui.common.news;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.EsIconTextView;

public class EsNewsDetailActivity_ViewBinding implements Unbinder {
  private EsNewsDetailActivity target;

  private View shareView;

  @UiThread
  public EsNewsDetailActivity_ViewBinding(EsNewsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EsNewsDetailActivity_ViewBinding(final EsNewsDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mBaseToolBar = Utils.findRequiredViewAsType(source, R.id.es_news_detail_toolbar, "field 'mBaseToolBar'", EsBaseToolBar.class);
    target.mTitleContent = Utils.findRequiredViewAsType(source, R.id.detail_activity_content_title, "field 'mTitleContent'", TextView.class);
    target.mPublishTime = Utils.findRequiredViewAsType(source, R.id.detail_activity_news_item_date, "field 'mPublishTime'", TextView.class);
    target.mTagContainer = Utils.findRequiredViewAsType(source, R.id.detail_activity_item_tag_container, "field 'mTagContainer'", LinearLayout.class);
    // The view is fetched once as a plain View, so the same instance serves both the typed field
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.detail_activity_item_share, "field 'mShareTv' and method 'share'");
    target.mShareTv = Utils.castView(view, R.id.detail_activity_item_share, "field 'mShareTv'", EsIconTextView.class);
    shareView = view;
    // The debouncing listener filters rapid repeated clicks, so a double tap does not run share()
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share();
      }
    });
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.detail_activity_content_tv, "field 'mContentTv'", TextView.class);
    target.mActivityTotalLl = Utils.findRequiredViewAsType(source, R.id.detail_activity_total_Ll, "field 'mActivityTotalLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EsNewsDetailActivity target = this.target;
    // target is cleared before the fields, so a second unbind() call fails here instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBaseToolBar = null;
    target.mTitleContent = null;
    target.mPublishTime = null;
    target.mTagContainer = null;
    target.mShareTv = null;
    target.mContentTv = null;
    target.mActivityTotalLl = null;

    // The listener captures target, so detaching it drops the last reference this binding keeps to
    // the activity.
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
