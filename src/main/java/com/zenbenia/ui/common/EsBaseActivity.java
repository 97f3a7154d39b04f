package com.zenbenia.ui.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the zenbenia screens: runs initData, then sets the layout from getContentView, binds the
 * ButterKnife views and runs initWidget (views built from the layout, such as the K-line page's charts,
 * read in their constructors what initData loaded; initWidget reads it too).
 */
public abstract class EsBaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(getContentView());
        mUnbinder = ButterKnife.bind(this);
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
