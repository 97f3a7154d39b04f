/*
 * Settings screen with on/off toggles for the lines drawn on the chart, each toggle tied to its
 * own key in the MySettingConfig store. onPreCreated sets the layout, checks cloud-trade support,
 * then wires the views and applies theme colours. initViews reads the support result, so the check
 * must come first. The draw-line and zszy toggles are hidden without cloud-trade support, while
 * the holding and entrust toggles always show. The header back button and the hardware back key
 * both leave through finishWithGuideDismiss.
 */
package com.galrero.pbmobile.stockdetail;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_toggle_layout;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 盘口页面，绘图设置界面
 */
public class PbDetailDrawLineSettingActivity extends PbBaseActivity {
    /**
     * Computed once per creation, so toggle visibility does not change if support changes while
     * the screen is open.
     */
    boolean cloudTradeSupported;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_detail_drawline_setting_activity);

        cloudTradeSupported = PbGlobalData.getInstance().checkCloudTradeSupport(-1, -1);

        initViews();
        applyThemeColors();
    }

    private ImageView backButton;
    private TextView titleView;
    private Pb_toggle_layout drawLineShowToggle;
    private Pb_toggle_layout zszyLineToggle;
    private Pb_toggle_layout shapeLineToggle;
    private Pb_toggle_layout holdingLineToggle;
    private Pb_toggle_layout entrustLineToggle;

    private void initViews() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((view) -> onBackClick(view));

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.hqmenu_drawline_display);
        titleView.setVisibility(View.VISIBLE);

        drawLineShowToggle = findViewById(R.id.tg_drawline_show);
        drawLineShowToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_DRAW_LINE_TRADE_SHOW", true);

        zszyLineToggle = findViewById(R.id.tg_zszyline_show);
        zszyLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_ZSZY_LINE_SHOW", true);
        // The zszy toggle also gets a guide flag in the hq_detail_guide store, which
        // finishWithGuideDismiss later updates through setGuidePrefShowed.
        zszyLineToggle.setGuidePrefAttrs("hq_detail_guide", "pb_detail_drawer_setting_zszy_new", false);

        shapeLineToggle = findViewById(R.id.tg_line_show);
        shapeLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_SHAPE_LINE_SHOW", true);

        if (cloudTradeSupported) {
            drawLineShowToggle.setVisibility(View.VISIBLE);
            zszyLineToggle.setVisibility(View.VISIBLE);
        } else {
            drawLineShowToggle.setVisibility(View.GONE);
            zszyLineToggle.setVisibility(View.GONE);
        }

        holdingLineToggle = findViewById(R.id.tg_ccline_show);
        holdingLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_HOLDING_LINE_SHOW", true);

        entrustLineToggle = findViewById(R.id.tg_wtline_show);
        entrustLineToggle.setPrefAttrs("MySettingConfig", "PREF_KEY_IS_ENTRUST_LINE_SHOW", true);

    }

    private void onBackClick(View view) {
        finishWithGuideDismiss();
    }

    private void applyThemeColors() {
        // Runs after setContentView, because it finds these views by id in the inflated layout.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_drawline_setting, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_drawline_setting_head, "c_2_1");
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key by returning true, so the default back handling does not run
            // as well.
            return finishWithGuideDismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean finishWithGuideDismiss() {
        // The guide is updated only when the zszy toggle is visible, which within initViews
        // happens only with cloud-trade support.
        if (zszyLineToggle != null && zszyLineToggle.getVisibility() == View.VISIBLE) {
            zszyLineToggle.setGuidePrefShowed();
        }
        finish();
        return true;
    }

    
}
