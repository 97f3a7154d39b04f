// Stand-in for the online account-opening SDK (not available here): its main page, showing the broker and page it
// was opened for. Submitting the application answers the CfmmcCallback that the opener put in the "callback" extra
// with code 0 and the application ([{"brokerId", "channel"}]); leaving without it answers code 1 and [].
package com.cfmmc.app.cfmmckh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cfmmc.app.cfmmckh.handle.CfmmcCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CfmmcMainActivity extends Activity {
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("brokerId") + "\n" + getIntent().getStringExtra("cfmmcUrl"));
        Button submit = new Button(this);
        submit.setText("Submit application");
        submit.setOnClickListener(v -> {
            Map<String, Object> application = new HashMap<>();
            application.put("brokerId", getIntent().getStringExtra("brokerId"));
            application.put("channel", getIntent().getStringExtra("channel"));
            answer(0, new JSONArray().put(new JSONObject(application)).toString());
            finish();
        });
        layout.addView(text);
        layout.addView(submit);
        setContentView(layout);
    }

    @Override
    public void finish() {
        answer(1, "[]");
        super.finish();
    }

    private void answer(int code, String jsonArray) {
        CfmmcCallback callback = (CfmmcCallback) getIntent().getSerializableExtra("callback");
        if (!answered && callback != null) {
            answered = true;
            callback.cfmmcBack(code, jsonArray);
        }
    }
}
