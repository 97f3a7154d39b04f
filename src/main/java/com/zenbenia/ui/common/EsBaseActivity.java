package com.zenbenia.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the zenbenia screens: sets the layout from getContentView, binds the ButterKnife views, then runs
 * initData before initWidget (subclasses read in initWidget what initData loaded).
 */
public abstract class EsBaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mUnbinder = ButterKnife.bind(this);
        initData();
        initWidget();
    }

    protected abstract int getContentView();

    protected void initData() {
    }

    protected void initWidget() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
