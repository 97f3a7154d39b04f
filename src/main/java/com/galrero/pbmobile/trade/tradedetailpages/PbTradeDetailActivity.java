package com.galrero.pbmobile.trade.tradedetailpages;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * The trade detail page: the stop-loss order page (PbTradeZSOrderFragment) on its own, for the
 * contract the app has current; a subclass shows another trade page on its own (createPage).
 */
public class PbTradeDetailActivity extends PbBaseActivity {

    private int containerId;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        FrameLayout container = new FrameLayout(this);
        containerId = android.view.View.generateViewId();
        container.setId(containerId);
        setContentView(container);
    }

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        super.onSuccessfulCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(containerId) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(containerId, createPage()).commitAllowingStateLoss();
        }
    }

    protected Fragment createPage() {
        return new PbTradeZSOrderFragment();
    }
}
