package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * Outer-market quote settings, opened from 我的's row of the logged-in quote account: it shows the
 * account and logs it out, after which 我的 offers the quote login again.
 */
public class PbWaiPanHQSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "外盘行情设置");
        TextView account = new TextView(this);
        account.setText("行情账号：" + PbGlobalData.getInstance().getJGAccount());
        root.addView(account);
        Button logout = new Button(this);
        logout.setText("退出登录");
        logout.setOnClickListener(v -> {
            PbGlobalData.getInstance().setHQAccLogin(false);
            PbGlobalData.getInstance().clearJGAccInfoInFile();
            finish();
        });
        root.addView(logout);
        setContentView(root);
    }
}
