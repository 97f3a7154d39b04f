package com.galrero.pbmobile.settings;

import android.app.AlertDialog;
import android.media.Ringtone;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbkit.PbAppConstants;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert settings: whether each kind of alert (entrust, deal, cancel, price, network, condition
 * order) rings and vibrates, and its ring (one of the app's own rings or of the device's
 * notification sounds; none named is the device's notification sound); whether an alert rings and
 * vibrates until it is cleared or once every interval. PbRingUtils reads these keys. Opened for a
 * contract (extras "market" and "code"), it also sets a price alert on it, the signed-in user's,
 * with the cloud push module.
 */
public class PbAlertSettingActivity extends PbSimpleSettingActivity {

    private static final int[] RING_ALERTS = {PbRingUtils.ALERT.ENTRUST_BACK, PbRingUtils.ALERT.DEAL_BACK,
            PbRingUtils.ALERT.CANCEL_BACK, PbRingUtils.ALERT.PRICE_WARNING, PbRingUtils.ALERT.NETWORK, PbRingUtils.ALERT.CONDITION};
    private static final String[] RING_LABELS = {"委托铃声", "成交铃声", "撤单铃声", "预警铃声", "网络铃声", "条件单铃声"};
    private static final String INTERVAL_KEY = "alert_setting_ring_interval_value";

    private EditText interval;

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
                {"alert_setting_condition_ring_on", "条件单响铃", false}, {"alert_setting_condition_vib_open", "条件单振动", true},
                {"alert_setting_ring_mode", "持续提醒（关闭则按间隔重复提醒）", true}};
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
        for (int i = 0; i < RING_ALERTS.length; i++) {
            root.addView(ringRow(RING_LABELS[i], PbRingUtils.getPrefRingSettingType(RING_ALERTS[i])));
        }
        TextView intervalLabel = new TextView(this);
        intervalLabel.setText("提醒间隔（秒）");
        root.addView(intervalLabel);
        interval = new EditText(this);
        interval.setInputType(InputType.TYPE_CLASS_NUMBER);
        interval.setText(String.valueOf(prefs().getInt(INTERVAL_KEY, PbAppConstants.DEFAULT_ALERT_INTERVAL)));
        root.addView(interval);
        String code = getIntent().getStringExtra("code");
        if (code == null) {
            return;
        }
        EditText price = new EditText(this);
        price.setHint(code + " 预警价格");
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView priceName = new TextView(this); // the hint's words, which a typed price hides
        priceName.setText(price.getHint());
        root.addView(priceName, 1);
        root.addView(price, 2);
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
        root.addView(set, 3);
    }

    /** The interval typed is kept on leaving (an alert repeats only at a positive one). */
    @Override
    protected void onPause() {
        super.onPause();
        int seconds = PbSTD.StringToInt(interval.getText().toString());
        if (seconds > 0) {
            prefs().edit().putInt(INTERVAL_KEY, seconds).apply();
        }
    }

    /** A kind's ring: tapped, it lists the app's rings and the device's notification sounds to pick. */
    private TextView ringRow(String label, String key) {
        TextView row = new TextView(this);
        row.setPadding(0, 24, 0, 24);
        row.setText(label + "：" + ringShown(key));
        row.setOnClickListener(v -> {
            List<String> names = new ArrayList<>();
            names.add("默认");
            PackagePbSound local = PbRingUtils.getLocalRingList(this);
            if (local.getArr() != null) {
                for (PackagePbSound.Arr ring : local.getArr()) {
                    names.add(ring.getIphoneFileName());
                }
            }
            int localEnd = names.size();
            for (Ringtone tone : PbRingUtils.getRingtoneList(this)) {
                names.add(tone.getTitle(this));
            }
            new AlertDialog.Builder(this).setTitle(label).setItems(names.toArray(new String[0]), (dialog, which) -> {
                String saved = which == 0 ? "" : PbRingUtils.getInstance().getSavedRingName(which < localEnd, names.get(which));
                prefs().edit().putString(key, saved).apply();
                row.setText(label + "：" + ringShown(key));
            }).show();
        });
        return row;
    }

    private static String ringShown(String key) {
        String saved = prefs().getString(key, "");
        return saved.isEmpty() ? "默认" : PbRingUtils.getInstance().getShowName(saved);
    }
}
