package com.galrero.pbmobile.jgchoose;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbkit.pbjg.PbJgBean;
import com.galrero.pbkit.pbjg.PbJgManager;
import com.galrero.pbmobile.utils.PbDisplayUtils;

import java.util.ArrayList;

/**
 * Choice of the futures company (institution): the company list of PbJgManager; a tap saves the
 * choice and returns RESULT_OK.
 */
public class PbJgChooseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "选择期货公司");

        final ArrayList<PbJgBean> list = new ArrayList<>();
        ArrayList<PbJgBean> all = PbJgManager.getInstance().getJGList();
        if (all != null) {
            for (PbJgBean jg : all) {
                if (!"-1".equals(jg.jgSupport)) {
                    list.add(jg);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (PbJgBean jg : list) {
            names.add(jg.jgName);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            PbJgManager.getInstance().saveChosenJGID(list.get(position).jgID, false);
            setResult(RESULT_OK);
            finish();
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    /** With no company chosen (the start clears the old choice and waits for one), back leaves the list up to pick from. */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(PbJgManager.getInstance().getChosenJGID())) {
            super.onBackPressed();
        }
    }
}
