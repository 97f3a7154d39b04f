/*
 * Shows a selectable list of display names for the login types passed in the launching intent, and
 * returns the tapped row's position to the caller. onPreCreated inflates the layout, binds the
 * header and list views, builds the list from the "LoginTypeList" extra, then applies theme
 * colors. Each raw entry becomes one row through PbDataTools.getLoginTypeTradeName, so row
 * positions match positions in the caller's list. Tapping a row returns result code 50 with the
 * "LoginTypeIndex" extra and finishes. The cancel text finishes without setting a result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;

public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;

    private TextView cancelView;

    private ListView typeListView;
    private ArrayList<String> loginTypeNames;
    private PbTradeLeiXingAdapter typeAdapter;

    @Override
    public void onPreCreated() {

        super.onPreCreated();

        setContentView(R.layout.pb_trade_login_jy_type_activity);

        // initViews must run first because loadLoginTypes sets its adapter on typeListView, which
        // is still null before findViewById.
        initViews();

        // 显示登录类型
        loadLoginTypes();

        applyThemeColors();

    }


    private void applyThemeColors() {

        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_type_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_type_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jylx, "c_4_12");


    }

    private void initViews() {

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiLeiXing);
        titleView.setVisibility(View.VISIBLE);

        cancelView = findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = findViewById(R.id.lv_jy_type);

    }

    /**
     * 加载交易类型列表
     */
    private void loadLoginTypes() {

        loginTypeNames = new ArrayList<String>();

        Intent intent = getIntent();

        ArrayList<String> loginTypeList = (ArrayList<String>) intent.getSerializableExtra("LoginTypeList");
        // A missing extra returns before any adapter or item listener is set, so the list stays
        // empty and only cancel works.
        if (loginTypeList == null) {
            PbLog.e("loginTypeList not exist.");
            return;
        }

        int size = loginTypeList.size();
        // An empty list also returns early: no adapter and no click handling, just like the
        // missing-extra case.
        if (size == 0) {
            return;
        }

        for (int i = 0; i < size; i++) {

            String loginType = loginTypeList.get(i);
            String loginTypeName = PbDataTools.getLoginTypeTradeName(loginType);
            loginTypeNames.add(loginTypeName);
        }

        // With no "CurrentLoginTypeIndex" extra, the first row (index 0) is preselected.
        int loginIndex = intent.getIntExtra("CurrentLoginTypeIndex", 0);
        boolean inputNull = intent.getBooleanExtra("InputNull", false);

        typeAdapter = new PbTradeLeiXingAdapter(this, loginTypeNames);

        typeListView.setAdapter(typeAdapter);

        // "InputNull" set to true overrides the index, so no row is highlighted; for example,
        // index 2 with InputNull true still selects -1.
        if (inputNull) {
            typeAdapter.setSelection(-1);
        } else {
            typeAdapter.setSelection(loginIndex);
        }

        typeListView.setOnItemClickListener(this);


    }

    @Override
    public void onClick(View v) {

        if (v.getId() == cancelView.getId()) {
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        // position indexes loginTypeNames, which was filled one name per loginTypeList entry in
        // the same order, so the caller can map it back to its own list.
        typeAdapter.setSelection(position);
        typeAdapter.notifyDataSetChanged();

        bundle.putInt("LoginTypeIndex", position);

        intent.putExtras(bundle);

        setResult(50, intent);


        finish();


    }


}
