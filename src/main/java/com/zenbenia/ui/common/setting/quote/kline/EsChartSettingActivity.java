package com.zenbenia.ui.common.setting.quote.kline;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.system.EsCodeTableSettingActivity;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * Chart settings: what the K-line shows (position cost, last price line, red for up, positions, drawn
 * lines), and the way to the code table.
 */
public class EsChartSettingActivity extends EsBaseActivity {

    RelativeLayout mRlParamConfig;
    EsBadgeTextView mKLineParamsBTV;
    EsBadgeTextView mCodeTableBTV;
    EsBadgeTextView mPlateSettingBTV;

    private LinearLayout mParams;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_chart_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_chart_setting_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_chart));
        mParams = findViewById(R.id.es_activity_chart_setting_ll_params);
        bind(R.id.es_activity_chart_setting_cb_cost, EsSPHelper.getIsShowPositionCost(this), 0);
        bind(R.id.es_activity_chart_setting_cb_last, EsSPHelper.getIsShowLastPrice(this), 1);
        bind(R.id.es_activity_chart_setting_cb_buy_red, EsSPHelper.getIsKLineBuyRed(this), 2);
        bind(R.id.es_activity_chart_setting_cb_position, EsSPHelper.getIsKLinePositionShow(this), 3);
        bind(R.id.es_activity_chart_setting_cb_draw_line, EsSPHelper.getIsShowDrawLine(this), 4);
        mCodeTableBTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EsChartSettingActivity.this, EsCodeTableSettingActivity.class));
            }
        });
    }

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
     * Shows or hides the K-line options.
     */
    public void configue() {
        mParams.setVisibility(mParams.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
