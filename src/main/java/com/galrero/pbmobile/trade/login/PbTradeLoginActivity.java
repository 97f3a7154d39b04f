package com.galrero.pbmobile.trade.login;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.galrero.pbmobile.PbBaseActivity;

/**
 * The trade login opened from another page for its result (PbYTZUtils.checkTradeLogin): the login
 * page on its own, which answers RESULT_OK once an account is logged in, having started the
 * cloud-trade binding first when asked to.
 */
public class PbTradeLoginActivity extends PbBaseActivity {

    /** Whether the cloud-trade binding follows the login (the opener waits for it). */
    public static final String EXTRA_BIND = "bind";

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
            PbTradeLoginFragment login = new PbTradeLoginFragment();
            login.setLoginParam(false, true, -1);
            getSupportFragmentManager().beginTransaction().add(containerId, login).commitAllowingStateLoss();
        }
    }
}
