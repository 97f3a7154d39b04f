/*
 * Builds the alert list page in code. The cloud push module is looked up by name and asked for the
 * signed-in user's alerts, each alert becomes one text row, and a centred placeholder shows when
 * there are none.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.yuntzmodule.PbYunTZRequestService;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * The alert list: the signed-in user's price alerts that the cloud push module keeps, one row
 * each with the contract and the alert's price.
 */
public class PbAlertListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "我的预警");
        ArrayList<String> rows = new ArrayList<>();
        // Each item of the module's answer is read as a JSON object. The query runs inside
        // onCreate, before the page is shown.
        for (Object o : ((PbYunTZRequestService) PbH5Utils.queryModule("PbModuleYunTZ"))
                .queryAlerts(PbGlobalData.getInstance().getCloudCertifyUserId())) {
            JSONObject alert = (JSONObject) o;
            rows.add(alert.getAsString("64") + "  预警价 " + alert.getAsString("price"));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        TextView empty = new TextView(this);
        empty.setText("暂无预警");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty);
        // setEmptyView lets the ListView hide itself and show the placeholder while it has no
        // rows, so both views are added to the page.
        list.setEmptyView(empty);
        root.addView(list);
        setContentView(root);
    }
}
