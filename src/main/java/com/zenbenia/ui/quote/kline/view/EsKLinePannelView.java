/*
 * Shows two tabs that switch between a bet info view and a detail view, keeping the chosen tab in
 * the shared EsKLineData flag so a rebuilt panel restores it. The portrait or landscape layout is
 * chosen by EsKLineData.isLand when init inflates it, and resetView repeats the whole build so a
 * changed orientation takes effect. updateContract refreshes only the child the flag marks as
 * shown.
 */
package com.zenbenia.ui.quote.kline.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;

/**
 * K线面板
 */
public class EsKLinePannelView extends LinearLayout implements View.OnClickListener {
    private TextView mTvQuoteInfo;
    private TextView mTvMatchDetail;

    private EsKLineBetInfoView mBetInfoView;
    private EsKLineDetailView mDetailView;

    /**
     * Each constructor chains to the four-argument one, so initWidget runs once per instance.
     */
    public EsKLinePannelView(Context context) {
        this(context, null);
    }

    public EsKLinePannelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EsKLinePannelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EsKLinePannelView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWidget();
    }

    private void initWidget() {
        init();

        bindOnClick();

        bindViewValue();
    }

    private void init() {
        // Removing the old children first keeps resetView from stacking a second layout on the
        // first.
        removeAllViews();

        // Both layouts supply the same four views under different ids, so the rest of the class
        // works with either.
        if (!EsKLineData.getInstance().isLand()) {
            LayoutInflater.from(getContext()).inflate(R.layout.es_kline_pannel_view, this, true);

            mTvQuoteInfo = findViewById(R.id.es_kline_pannel_view_tv_quote);
            mTvMatchDetail = findViewById(R.id.es_kline_pannel_view_tv_match_detail);

            mBetInfoView = findViewById(R.id.es_kline_pannel_view_bet_info_view);
            mDetailView = findViewById(R.id.es_kline_pannel_view_detail_view);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.es_kline_pannel_landscape_view,
                    this, true);

            mTvQuoteInfo = findViewById(R.id.es_kline_pannel_landscape_view_tv_quote);
            mTvMatchDetail = findViewById(R.id.es_kline_pannel_landscape_view_tv_match_detail);

            mBetInfoView = findViewById(R.id.es_kline_pannel_landscape_view_bet_info_view);
            mDetailView = findViewById(R.id.es_kline_pannel_landscape_view_detail_view);
        }
    }

    private void bindOnClick() {
        mTvQuoteInfo.setOnClickListener(this);
        mTvMatchDetail.setOnClickListener(this);
    }

    private void bindViewValue() {
        // True selects the quote tab and shows the bet info view; false selects the match detail
        // tab and shows the detail view.
        boolean checked = EsKLineData.getInstance().getPannelChecked();
        if (checked) {
            mTvQuoteInfo.setSelected(true);
            mTvMatchDetail.setSelected(false);

            mBetInfoView.setVisibility(VISIBLE);
            mDetailView.setVisibility(GONE);
        } else {
            mTvQuoteInfo.setSelected(false);
            mTvMatchDetail.setSelected(true);

            mBetInfoView.setVisibility(GONE);
            mDetailView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mTvQuoteInfo.getId()) {
            mBetInfoView.setVisibility(VISIBLE);
            mDetailView.setVisibility(GONE);

            mTvQuoteInfo.setSelected(true);
            mTvMatchDetail.setSelected(false);

            // The choice is stored before refreshing, so a later resetView or updateContract
            // follows the tab just tapped.
            EsKLineData.getInstance().setPannelChecked(true);
            mBetInfoView.updateContract();
        } else if (id == mTvMatchDetail.getId()) {
            mBetInfoView.setVisibility(GONE);
            mDetailView.setVisibility(VISIBLE);

            mTvQuoteInfo.setSelected(false);
            mTvMatchDetail.setSelected(true);

            EsKLineData.getInstance().setPannelChecked(false);
            mDetailView.updateContract();
        }
    }

    //更新当前合约
    public void updateContract() {
        boolean checked = EsKLineData.getInstance().getPannelChecked();
        // Only the visible child loads new contract data; the hidden one is refreshed when its tab
        // is tapped.
        if (mBetInfoView != null && checked) {
            mBetInfoView.updateContract();
        } else if (mDetailView != null && !checked) {
            mDetailView.updateContract();
        }
    }

    public void resetView() {
        initWidget();
    }
}
