package com.galrero.pbmobile.trade.login;

import androidx.fragment.app.Fragment;

import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

/**
 * The trade login opened from another page for its result (PbYTZUtils.checkTradeLogin): the login
 * page on its own, which answers RESULT_OK once an account is logged in, having started the
 * cloud-trade binding first when asked to.
 */
public class PbTradeLoginActivity extends PbTradeDetailActivity {

    /** Whether the cloud-trade binding follows the login (the opener waits for it). */
    public static final String EXTRA_BIND = "bind";

    @Override
    protected Fragment createPage() {
        PbTradeLoginFragment login = new PbTradeLoginFragment();
        login.setLoginParam(false, true, -1);
        return login;
    }
}
