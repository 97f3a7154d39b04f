package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.utils.PbSettingDataManager;

/**
 * Default price kind of a futures quick order from the detail page (对手价, 最新价, 挂单价,
 * 对手价超一), kept by PbSettingDataManager where the quick-trade bar reads it.
 */
public class PbQhKmkmPriceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "期货下单默认价格";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[0][];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        RadioGroup kinds = new RadioGroup(this);
        for (int i = 0; i < PbSettingDataManager.sKmkmPriceTypesQH.length; i++) {
            RadioButton kind = new RadioButton(this);
            kind.setId(i + 1);
            kind.setText(PbSettingDataManager.sKmkmPriceTypesQH[i]);
            kinds.addView(kind);
        }
        kinds.check(PbSettingDataManager.getQhKmkmPriceIndex() + 1);
        kinds.setOnCheckedChangeListener((group, checkedId) -> PbSettingDataManager.saveQhKmkmPrice(checkedId - 1));
        root.addView(kinds);
    }
}
