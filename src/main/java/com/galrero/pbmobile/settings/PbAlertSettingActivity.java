package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

/**
 * Alert settings: whether each kind of alert (entrust, deal, cancel, price, network, condition
 * order) rings and vibrates; PbRingUtils reads these keys (no ring is named, so a ring is the
 * device's notification sound). Opened for a contract (extras "market" and "code"), it also sets a
 * price alert on it, the signed-in user's, with the cloud push module.
 */
public class PbAlertSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "预警设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[][]{
                {"alert_setting_entrust_ring_on", "委托响铃", false}, {"alert_setting_entrust_vib_open", "委托振动", true},
                {"alert_setting_deal_ring_on", "成交响铃", false}, {"alert_setting_deal_vib_open", "成交振动", true},
                {"alert_setting_cancel_ring_on", "撤单响铃", false}, {"alert_setting_cancel_vib_open", "撤单振动", true},
                {"alert_setting_price_ring_on", "预警响铃", false}, {"alert_setting_price_vib_open", "预警振动", true},
                {"alert_setting_network_ring_on", "网络响铃", false}, {"alert_setting_network_vib_open", "网络振动", true},
                {"alert_setting_condition_ring_on", "条件单响铃", false}, {"alert_setting_condition_vib_open", "条件单振动", true}};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the switches, with a contract's price field and key above them, scroll on a small screen
        LinearLayout root = (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getParent()).removeView(root);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
        String code = getIntent().getStringExtra("code");
        if (code == null) {
            return;
        }
        EditText price = new EditText(this);
        price.setHint(code + " 预警价格");
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        root.addView(price, 1);
        Button set = new Button(this);
        set.setText("设置预警");
        set.setOnClickListener(v -> {
            if (TextUtils.isEmpty(price.getText())) {
                Toast.makeText(this, "请输入预警价格", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject alert = new JSONObject();
            alert.put("54", String.valueOf(getIntent().getShortExtra("market", (short) 0)));
            alert.put("63", code);
            alert.put("price", price.getText().toString());
            alert.put("user_id", PbGlobalData.getInstance().getCloudCertifyUserId());
            ((PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ"))
                    .PrivateSubscribeOrUnSubscribe(0, 0, 1, alert.toJSONString());
            Toast.makeText(this, "预警已设置：" + code + " " + price.getText(), Toast.LENGTH_SHORT).show();
        });
        root.addView(set, 2);
    }
}
