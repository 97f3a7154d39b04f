package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;

import java.util.ArrayList;

/**
 * The K-line cycles of one market (extra "market": QH, GJS, WP, GP, ZS, QQ): each one in the chart's
 * tab bar (常用), under its 更多, or hidden, kept by that market's PbCycleManager, which its charts
 * read; the detail page reloads them on the way back.
 */
public class PbQhCycleSettingActivity extends PbSimpleSettingActivity {

    private static final String[] PLACES = {"常用", "更多", "隐藏"};

    private PbCycleManager cycleManager;
    /** Each cycle in the order of its list, and where it is put. */
    private final ArrayList<PbCycleBean> cycles = new ArrayList<>();
    private final ArrayList<RadioGroup> places = new ArrayList<>();

    public static void startActForResult(android.app.Activity activity, String market, int requestCode) {
        android.content.Intent intent = new android.content.Intent(activity, PbQhCycleSettingActivity.class);
        intent.putExtra("market", market);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getSettingTitle() {
        return "周期设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[0][];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String market = getIntent().getStringExtra("market");
        cycleManager = new PbCycleManager(market == null ? PbCycleManager.QH : market);
        ArrayList<ArrayList<PbCycleBean>> lists = new ArrayList<>();
        lists.add(cycleManager.getCommonCycles());
        lists.add(cycleManager.getMoreCycles());
        lists.add(cycleManager.getHiddenCycles());
        for (int place = 0; place < lists.size(); place++) {
            for (PbCycleBean cycle : lists.get(place)) {
                RadioGroup row = addChoices(PLACES, place, chosen -> save());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(16, 0, 16, 0);
                TextView name = new TextView(this);
                name.setText(PbCycleBean.getCycleName(cycle.viewType));
                row.addView(name, 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cycles.add(cycle);
                places.add(row);
            }
        }
        scrollRows();
    }

    /** The three lists in the order of the rows, each cycle in the one picked for it. */
    private void save() {
        StringBuilder[] lists = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        for (int i = 0; i < cycles.size(); i++) {
            StringBuilder list = lists[places.get(i).getCheckedRadioButtonId() - 1];
            list.append(list.length() == 0 ? "" : ",").append(cycles.get(i).viewType);
        }
        cycleManager.saveCommonCycleSetting(lists[0].toString());
        cycleManager.saveMoreCycleSetting(lists[1].toString());
        cycleManager.saveHiddenCycleSetting(lists[2].toString());
    }
}
