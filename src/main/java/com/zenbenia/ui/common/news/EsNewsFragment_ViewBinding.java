/*
 * Connects an EsNewsFragment to the views of its layout and routes clicks on some of those views
 * to methods on the fragment. The constructor looks up each required view in `source` by resource
 * id, casts it to the declared type and stores it in a field of the target. It also puts a Butter
 * Knife DebouncingOnClickListener on seven views and keeps a reference to each of them here.
 * `unbind` reverses all of this once: it clears the target's fields, detaches the listeners and
 * drops its own references, and a second call throws.
 */
package com.zenbenia.ui.common.news;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenbenia.ui.R;
import com.github.chrisbanes.photoview.PhotoView;

public class EsNewsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; `unbind` sets it to null, and that is how a repeated `unbind` is
   * detected.
   */
  private EsNewsFragment target;

  /**
   * This and the other View fields below hold each view that received a click listener, so
   * `unbind` can detach it later.
   */
  private View mRlPicView;

  private View mSearchRecordOneView;

  private View mSearchRecordTwoView;

  private View mSearchRecordThreeView;

  private View mCleanTextView;

  private View mCalendarView;

  private View mNoContentView;

  @UiThread
  public EsNewsFragment_ViewBinding(final EsNewsFragment target, View source) {
    this.target = target;

    View view;
    // Butter Knife's `findRequiredViewAsType` throws if the id is missing from `source` or the
    // view has a different type; the quoted text only names the field in that error.
    target.mRvNews = Utils.findRequiredViewAsType(source, R.id.es_news_rv_news, "field 'mRvNews'", RecyclerView.class);
    target.mSRLContainer = Utils.findRequiredViewAsType(source, R.id.es_news_srl_container, "field 'mSRLContainer'", SwipeRefreshLayout.class);
    target.mEtSearch = Utils.findRequiredViewAsType(source, R.id.et_news_et_search, "field 'mEtSearch'", EditText.class);
    target.mLvSearch = Utils.findRequiredViewAsType(source, R.id.es_news_lv_search_tag, "field 'mLvSearch'", ListView.class);
    target.mLlSearch = Utils.findRequiredViewAsType(source, R.id.es_news_ll_search_tag, "field 'mLlSearch'", LinearLayout.class);
    // The view is looked up once as a plain View because it serves two purposes: it is cast to
    // fill `mRlPic`, and the plain reference is kept for the listener.
    view = Utils.findRequiredView(source, R.id.es_news_rl_pic, "field 'mRlPic' and method 'dealPhoto'");
    target.mRlPic = Utils.castView(view, R.id.es_news_rl_pic, "field 'mRlPic'", RelativeLayout.class);
    mRlPicView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding a tap to
    // `dealPhoto`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dealPhoto();
      }
    });
    target.mPvPic = Utils.findRequiredViewAsType(source, R.id.es_news_iv_pic, "field 'mPvPic'", PhotoView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.es_activity_bill_query_tv_date, "field 'mTvDate'", TextView.class);
    target.mLlSearchRecord = Utils.findRequiredViewAsType(source, R.id.search_record, "field 'mLlSearchRecord'", LinearLayout.class);

    // The three search-record views follow the same pattern, and each one is routed to its own
    // handler (`clickOne`, `clickTwo`, `clickThree`).
    view = Utils.findRequiredView(source, R.id.search_record_one, "field 'mRecordTv1' and method 'clickOne'");
    target.mRecordTv1 = Utils.castView(view, R.id.search_record_one, "field 'mRecordTv1'", TextView.class);
    mSearchRecordOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOne();
      }
    });

    view = Utils.findRequiredView(source, R.id.search_record_two, "field 'mRecordTv2' and method 'clickTwo'");
    target.mRecordTv2 = Utils.castView(view, R.id.search_record_two, "field 'mRecordTv2'", TextView.class);
    mSearchRecordTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTwo();
      }
    });

    view = Utils.findRequiredView(source, R.id.search_record_three, "field 'mRecordTv3' and method 'clickThree'");
    target.mRecordTv3 = Utils.castView(view, R.id.search_record_three, "field 'mRecordTv3'", TextView.class);
    mSearchRecordThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickThree();
      }
    });
    // This view and the next two fill no field on the target; they are looked up only to attach a
    // click handler, which is why the lookup text names just the method.
    view = Utils.findRequiredView(source, R.id.itv_activity_search_clean_text, "method 'cleanEditText'");
    mCleanTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cleanEditText();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_activity_bill_query_rl_calendar, "method 'selectTime'");
    mCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.es_news_lv_search_tag_no_content, "method 'dealSearch'");
    mNoContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dealSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken first because `this.target` is cleared before the field resets below.
    EsNewsFragment target = this.target;
    // Calling `unbind` twice reaches this check, because the first call left `target` null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The twelve typed fields are reset so the fragment no longer holds on to views after they are
    // released.
    target.mRvNews = null;
    target.mSRLContainer = null;
    target.mEtSearch = null;
    target.mLvSearch = null;
    target.mLlSearch = null;
    target.mRlPic = null;
    target.mPvPic = null;
    target.mTvDate = null;
    target.mLlSearchRecord = null;
    target.mRecordTv1 = null;
    target.mRecordTv2 = null;
    target.mRecordTv3 = null;

    // Each anonymous listener captures `target`, so detaching it releases the view's hold on the
    // fragment; every stored view is assumed non-null here, which the constructor ensures.
    mRlPicView.setOnClickListener(null);
    mRlPicView = null;
    mSearchRecordOneView.setOnClickListener(null);
    mSearchRecordOneView = null;
    mSearchRecordTwoView.setOnClickListener(null);
    mSearchRecordTwoView = null;
    mSearchRecordThreeView.setOnClickListener(null);
    mSearchRecordThreeView = null;
    mCleanTextView.setOnClickListener(null);
    mCleanTextView = null;
    mCalendarView.setOnClickListener(null);
    mCalendarView = null;
    mNoContentView.setOnClickListener(null);
    mNoContentView = null;
  }
}
