package com.zenbenia.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenbenia.ui.BasePresenter;

/**
 * A screen with a presenter: the presenter is made before initData runs, so initData may already use it.
 */
public abstract class EsMVPActivity<P extends BasePresenter> extends EsBaseActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
