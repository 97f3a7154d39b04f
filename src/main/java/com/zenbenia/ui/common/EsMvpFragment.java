package com.zenbenia.ui.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenbenia.ui.BasePresenter;

/**
 * A tab fragment with a presenter. The presenter is made once the fragment has a context and gets this
 * fragment as its view; unRegister runs when the fragment is destroyed.
 */
public abstract class EsMvpFragment<P extends BasePresenter> extends EsBaseFragment {

    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mPresenter == null) {
            mPresenter = createPresenter();
            mPresenter.attactView(this);
        }
    }

    protected abstract P createPresenter();

    /**
     * Leaves the fragment's subscriptions when it is destroyed; a fragment whose presenter tears down elsewhere
     * overrides it.
     */
    protected void unRegister() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegister();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
