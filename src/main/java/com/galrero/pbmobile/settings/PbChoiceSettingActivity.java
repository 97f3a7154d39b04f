package com.galrero.pbmobile.settings;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.settings.bean.PbChoiceItem;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Defaults of a new line order (画线交易): its price kind and how long it stays valid, kept by
 * PbLineTradeUtil where new line orders and the detail drawer's row read them.
 */
public class PbChoiceSettingActivity extends PbSimpleSettingActivity {

    @Override
    protected String getSettingTitle() {
        return "画线交易默认设置";
    }

    @Override
    protected Object[][] getSwitches() {
        return new Object[0][];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        addChoices(root, "委托价格", PbLineTradeUtil.getPriceItems(), PbLineTradeUtil.getDefaultWTPrice(), PbLineTradeUtil::setDefaultWTPrice);
        addChoices(root, "有效期", PbLineTradeUtil.getValidItems(), PbLineTradeUtil.getDefaultValidTime(), PbLineTradeUtil::setDefaultValidTime);
    }

    /** A titled group of the items, the saved one checked; a choice is saved at once (an item's "new" mark shows until it is chosen). */
    private void addChoices(LinearLayout root, String title, ArrayList<PbChoiceItem> items, String saved, Consumer<String> save) {
        TextView label = new TextView(this);
        label.setText(title);
        root.addView(label);
        RadioGroup group = new RadioGroup(this);
        PbPreferenceEngine prefs = PbPreferenceEngine.getInstance();
        for (PbChoiceItem item : items) {
            RadioButton choice = new RadioButton(this);
            boolean isNew = item.guidePrefKey != null && !prefs.getBoolean(item.guidePrefName, item.guidePrefKey, item.guidePrefDefault);
            choice.setText(isNew ? item.itemName + " (新)" : item.itemName);
            group.addView(choice);
            choice.setChecked(item.itemId.equals(saved));
            choice.setOnCheckedChangeListener((v, checked) -> {
                if (checked) {
                    save.accept(item.itemId);
                    if (item.guidePrefKey != null) {
                        prefs.saveBoolean(item.guidePrefName, item.guidePrefKey, true);
                    }
                }
            });
        }
        root.addView(group);
    }
}
