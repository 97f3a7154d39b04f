package com.galrero.pbmobile.hq;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;

/**
 * Screen of the HK/outer-market quote-server login. It hosts PbHQLoginFragment, which sets
 * PbHQLoginFragment.RESULT_OK and closes it once the quote server is logged in.
 */
public class PbHQLoginActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_login_activity);
        mPagerId = 801704;
        if (getSupportFragmentManager().findFragmentById(R.id.fl_hq_login_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_hq_login_content, new PbHQLoginFragment())
                    .commitAllowingStateLoss();
        }
    }
}
