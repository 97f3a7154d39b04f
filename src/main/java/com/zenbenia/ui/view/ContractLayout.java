/*
 * Wraps an inflated layout that holds a skinnable contract label and a notice view, and passes
 * text and text size through to the label. setContractNo hides the notice when the number is null
 * or contains "MAIN", and otherwise shows it only when EsDataApi.isMainContract accepts the
 * number. The setters dereference the two view fields, so they rely on init having filled them
 * during construction.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.ui.R;

import skin.support.widget.SkinCompatTextView;

public class ContractLayout extends LinearLayout {

    private SkinCompatTextView mTvContract;
    private TextView mMainNotice;

    public ContractLayout(Context context) {
        this(context, null);
    }

    public ContractLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContractLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so init runs exactly once whichever constructor the
     * framework or caller uses.
     */
    public ContractLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // The layout is inflated with a null root, so its own root layout params are not applied;
        // explicit MATCH_PARENT params are set before it is added as a child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.es_contract_layout, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        addView(view);

        mTvContract = (SkinCompatTextView) view.findViewById(R.id.es_contract_layout_tv_contract);
        mMainNotice = (TextView) view.findViewById(R.id.es_contract_layout_tv_quote_main_notice);
    }

    public final void setText(String text) {
        mTvContract.setText(text);
    }

    public void setContractNo(String contractNo) {
        if (null == contractNo) {
            mMainNotice.setVisibility(View.GONE);
        } else {
            if (!contractNo.contains("MAIN") && EsDataApi.isMainContract(contractNo)) {
                mMainNotice.setVisibility(View.VISIBLE);
            } else {
                mMainNotice.setVisibility(View.GONE);
            }
        }
    }

    public void setTextSize(int unit, float size) {
        mTvContract.setTextSize(unit, size);
    }
}
