/*
 * Builds a settings screen whose checkboxes, indicator rows and period rows save each change the
 * moment it is made, to preferences or to the EsKLineData singleton, with no separate save step.
 * The indicator and period lists read EsKLineData, which initData initialises. Five checkboxes map
 * to five boolean preferences through an integer selector in bind. Which indicators are shown is
 * kept as a JSON object string in the index config preference, while indicator parameters and
 * period order belong to EsKLineData. The period list is rebuilt after every move, delete or
 * reset, but a parameter edit only refreshes its own row's text.
 */
package com.zenbenia.ui.common.setting.quote.kline;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbenia.data.quote.bean.KLinePeriod;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.system.EsCodeTableSettingActivity;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineParam;
import com.zenbenia.ui.quote.kline.view.EsKLinePeriodTabView;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.view.EsBaseToolBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chart settings: the K-line's parameter configure (what the K-line shows: position cost, last price
 * line, red for up, positions, drawn lines; which indicators it switches through and their parameters;
 * its periods), and the way to the code table. The K-line page reads them when it opens.
 */
public class EsChartSettingActivity extends EsBaseActivity {

    RelativeLayout mRlParamConfig;
    EsBadgeTextView mKLineParamsBTV;
    EsBadgeTextView mCodeTableBTV;
    EsBadgeTextView mPlateSettingBTV;

    /**
     * mParams is shown or hidden by configue. mIndexes and mPeriods hold rows built in code and
     * are emptied before each refill.
     */
    private LinearLayout mParams;
    private LinearLayout mIndexes;
    private LinearLayout mPeriods;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_chart_setting;
    }

    @Override
    protected void initData() {
        super.initData();
        // the indicators, their parameters and the periods as the K-line page loads them
        EsKLineData.getInstance().init(getApplicationContext());
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_chart_setting_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_chart));
        mParams = findViewById(R.id.es_activity_chart_setting_ll_params);
        // The last argument picks the preference setter in bind: 0 position cost, 1 last price, 2
        // buy red, 3 position, 4 draw line. These numbers must match the switch there.
        bind(R.id.es_activity_chart_setting_cb_cost, EsSPHelper.getIsShowPositionCost(this), 0);
        bind(R.id.es_activity_chart_setting_cb_last, EsSPHelper.getIsShowLastPrice(this), 1);
        bind(R.id.es_activity_chart_setting_cb_buy_red, EsSPHelper.getIsKLineBuyRed(this), 2);
        bind(R.id.es_activity_chart_setting_cb_position, EsSPHelper.getIsKLinePositionShow(this), 3);
        bind(R.id.es_activity_chart_setting_cb_draw_line, EsSPHelper.getIsShowDrawLine(this), 4);
        mIndexes = findViewById(R.id.es_activity_chart_setting_ll_indexes);
        mPeriods = findViewById(R.id.es_activity_chart_setting_ll_periods);
        updateIndexes();
        updatePeriods();
        findViewById(R.id.es_activity_chart_setting_tv_reset_period).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetPeriod rewrites the stored periods, and the rows are then rebuilt because
                // each row's listeners captured their old index.
                EsKLineData.getInstance().resetPeriod(EsChartSettingActivity.this);
                updatePeriods();
            }
        });
        mCodeTableBTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EsChartSettingActivity.this, EsCodeTableSettingActivity.class));
            }
        });
    }

    /**
     * The starting state is set before the listener is attached, so this setChecked does not write
     * the preference back. Any selector other than 0 to 3 falls to the default branch, so 4, or
     * any out-of-range value, writes the draw-line preference.
     */
    private void bind(int id, boolean checked, final int setting) {
        CheckBox box = findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switch (setting) {
                case 0:
                    EsSPHelper.setIsShowPositionCost(this, isChecked);
                    break;
                case 1:
                    EsSPHelper.setIsShowLastPrice(this, isChecked);
                    break;
                case 2:
                    EsSPHelper.setIsKLineBuyRed(this, isChecked);
                    break;
                case 3:
                    EsSPHelper.setIsKLinePositionShow(this, isChecked);
                    break;
                default:
                    EsSPHelper.setIsShowDrawLine(this, isChecked);
                    break;
            }
        });
    }

    /**
     * One row per indicator (but EMPTY, the main pane without one): its box keeps it among those the
     * chart switches through (the index config, where a missing key counts as shown), and its
     * parameters, tapped, are edited.
     */
    private void updateIndexes() {
        mIndexes.removeAllViews();
        // This config is read once, for the initial states. Each listener re-reads the stored
        // config so that toggles on different rows do not overwrite one another from a stale copy.
        JSONObject config = getIndexConfig();
        for (final String key : EsKLineData.getInstance().getAllParamsKey()) {
            if (EsKLineData.KEY_EMPTY.equals(key)) {
                continue;
            }
            LinearLayout row = new LinearLayout(this);
            CheckBox box = new CheckBox(this);
            box.setText(key);
            // The default of true makes an indicator that was never toggled, or any key when the
            // config failed to parse, show as checked; only a key stored as false starts
            // unchecked.
            box.setChecked(config.optBoolean(key, true));
            box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                JSONObject json = getIndexConfig();
                try {
                    // A failed put is only logged, and the config is saved either way.
                    json.put(key, isChecked);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EsSPHelper.setIndexConfig(this, json.toString());
            });
            // Zero width with weight 1 lets the checkbox take the row's free space, which pushes
            // the parameter text to the right end.
            row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final TextView params = new TextView(this);
            params.setPadding(24, 24, 24, 24);
            params.setText(getParamsText(key));
            params.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editParams(key, params);
                }
            });
            row.addView(params);
            mIndexes.addView(row);
        }
    }

    /**
     * Returns an empty object when the stored string is not valid JSON, which makes every
     * indicator count as shown.
     */
    private JSONObject getIndexConfig() {
        try {
            return new JSONObject(EsSPHelper.getIndexConfig(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Joins the indicator's current parameter values with commas; for example, values 12, 26 and 9
     * give "12,26,9". A key with no parameter list gives an empty string.
     */
    private String getParamsText(String key) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<KLineParam> params = EsKLineData.getInstance().getAllParams().get(key);
        if (params != null) {
            for (KLineParam param : params) {
                values.add(param.getValue());
            }
        }
        return TextUtils.join(",", values);
    }

    /**
     * The indicator's parameters, each under its name: OK saves those typed, Default the indicator's
     * defaults.
     */
    private void editParams(final String key, final TextView text) {
        final ArrayList<KLineParam> params = EsKLineData.getInstance().getAllParams().get(key);
        // An indicator with no parameter list opens no dialog.
        if (params == null) {
            return;
        }
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        final ArrayList<EditText> edits = new ArrayList<>();
        for (KLineParam param : params) {
            TextView name = new TextView(this);
            name.setText(param.getName());
            fields.addView(name);
            EditText edit = new EditText(this);
            // the chart reads SAR's step and limit and BOLL's width as decimals, the others as whole numbers
            boolean decimal = EsKLineData.KEY_SAR.equals(key) || EsKLineData.KEY_BOLL.equals(key) && edits.size() == 1;
            // Because && binds tighter than ||, every SAR field is decimal, but for BOLL only the
            // field added when edits already holds one, the second. For example, BOLL with two
            // parameters gets a whole-number first field and a decimal second field.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | (decimal ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
            edit.setText(param.getValue());
            fields.addView(edit);
            edits.add(edit);
        }
        new AlertDialog.Builder(this)
                .setTitle(key)
                .setView(fields)
                .setPositiveButton(R.string.es_base_view_confirm, (dialog, which) -> {
                    // Fields and parameters share indices because one field was added per
                    // parameter, in order. An empty field keeps the old value instead of clearing
                    // it.
                    for (int i = 0; i < params.size(); i++) {
                        String value = edits.get(i).getText().toString().trim();
                        if (!value.isEmpty()) {
                            params.get(i).setValue(value);
                        }
                    }
                    // Saves the whole list even when no field changed, then redraws only this
                    // row's text.
                    EsKLineData.getInstance().saveKLineParam(this, key, params);
                    text.setText(getParamsText(key));
                })
                .setNeutralButton(R.string.es_chart_setting_default, (dialog, which) -> {
                    // The defaults come from getDefaultInfo, and the typed fields are ignored.
                    EsKLineData.getInstance().saveKLineParam(this, key, EsKLineData.getInstance().getDefaultInfo(key));
                    text.setText(getParamsText(key));
                })
                .setNegativeButton(R.string.es_base_view_cancel, null)
                .show();
    }

    /**
     * One row per period, in the K-line page's order: Up moves it before the one above, Delete
     * removes it (while another stays).
     */
    private void updatePeriods() {
        // Each row captures its index, so the whole list is rebuilt after every move or delete to
        // keep the indices in line with the stored order.
        mPeriods.removeAllViews();
        ArrayList<KLinePeriod> periods = EsKLineData.getInstance().getKLinePeriods();
        for (int i = 0; i < periods.size(); i++) {
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            TextView name = new TextView(this);
            name.setText(EsKLinePeriodTabView.getPeriodName(this, periods.get(i)));
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The first row has no Up key. Up on row i calls movePeriod with i-1 and i; for
            // example, row 2 passes 1 and 2.
            if (i > 0) {
                addPeriodKey(row, R.string.es_chart_setting_move_up, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EsKLineData.getInstance().movePeriod(EsChartSettingActivity.this, index - 1, index);
                        updatePeriods();
                    }
                });
            }
            // With only one period left there is no Delete key, so the list cannot be emptied from
            // this screen.
            if (periods.size() > 1) {
                addPeriodKey(row, R.string.es_chart_setting_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EsKLineData.getInstance().removePeriod(EsChartSettingActivity.this, index);
                        updatePeriods();
                    }
                });
            }
            mPeriods.addView(row);
        }
    }

    private void addPeriodKey(LinearLayout row, int text, View.OnClickListener listener) {
        TextView key = new TextView(this);
        key.setText(text);
        key.setPadding(24, 24, 24, 24);
        key.setTextColor(getResources().getColor(R.color.es_option_blue_text_color));
        key.setOnClickListener(listener);
        row.addView(key);
    }

    /**
     * Shows or hides the parameter configure.
     */
    public void configue() {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE.
        mParams.setVisibility(mParams.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
