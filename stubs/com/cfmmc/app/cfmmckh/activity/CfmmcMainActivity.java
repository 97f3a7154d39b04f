// Stand-in for the online account-opening SDK (not available here): its main page, showing the broker and page it was opened for.
package com.cfmmc.app.cfmmckh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CfmmcMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("brokerId") + "\n" + getIntent().getStringExtra("cfmmcUrl"));
        setContentView(text);
    }
}
