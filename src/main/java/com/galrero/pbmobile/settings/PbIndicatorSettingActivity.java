/*
 * Lists every indicator, main-chart ones first, with one numeric field per default parameter. Each
 * field is pre-filled with the user's value where one exists and with the default otherwise. On
 * back, each indicator's fields are compared with its saved user values, and the changed ones are
 * stored through PbIndexManager. The result intent carries whether anything was saved.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;
import com.galrero.pbmobile.utils.PbDisplayUtils;

import java.util.ArrayList;

/**
 * Indicator settings of the K-line chart: one row per indicator, main-chart ones first, with a
 * field for each of its parameters. Leaving the page saves the changed parameters, which the
 * charts read, and tells the caller through the "indicator" extra.
 */
public class PbIndicatorSettingActivity extends Activity {

    /**
     * beans and fields are parallel: fields.get(i) holds the edit fields of beans.get(i), in
     * parameter order.
     */
    private final ArrayList<PbIndexBean> beans = new ArrayList<>();
    private final ArrayList<ArrayList<EditText>> fields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "指标设置");
        beans.addAll(PbIndexManager.getInstance().getAllIndexes(true));
        beans.addAll(PbIndexManager.getInstance().getAllIndexes(false));
        for (PbIndexBean bean : beans) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(this);
            name.setText(bean.IndexName);
            name.setPadding(24, 0, 24, 0);
            row.addView(name);
            ArrayList<EditText> edits = new ArrayList<>();
            // The number of fields follows DefaultParams; a missing name leaves an empty hint, and
            // a missing user value shows the default.
            for (int i = 0; i < bean.DefaultParams.size(); i++) {
                EditText edit = new EditText(this);
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit.setHint(i < bean.ParamNames.size() ? bean.ParamNames.get(i) : "");
                edit.setText(i < bean.UserParams.size() ? bean.UserParams.get(i) : bean.DefaultParams.get(i));
                edit.setMinEms(2);
                row.addView(edit);
                edits.add(edit);
            }
            fields.add(edits);
            root.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        boolean changed = false;
        for (int i = 0; i < beans.size(); i++) {
            ArrayList<String> params = new ArrayList<>();
            for (EditText edit : fields.get(i)) {
                params.add(edit.getText().toString().trim());
            }
            // An indicator with any empty field is not saved, and neither is one whose values
            // equal UserParams. For example, fields "5","20" against user values "5","10" are
            // stored.
            if (!params.contains("") && !params.equals(beans.get(i).UserParams)) {
                PbIndexManager.getInstance().saveUserParams(beans.get(i).IndexId, params);
                changed = true;
            }
        }
        // The result is set before super.onBackPressed finishes the activity; "indicator" is true
        // when at least one indicator was saved.
        setResult(RESULT_OK, getIntent().putExtra("indicator", changed));
        super.onBackPressed();
    }
}
