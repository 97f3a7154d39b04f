/*
 * Builds a page with a row of market buttons (only markets the quote service supports and that
 * have a full title configuration) above the columns of the chosen market. Each market's editable
 * column list is made the first time it is shown and cached in mEdits. Switching markets therefore
 * keeps unsaved ticks and order, and showColumns rebuilds the rows from that list every time. When
 * the page finishes, onPause passes each opened market's ticked columns, in list order, to
 * updateDZMyTitleSettings. A market whose tab was never opened is not saved.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbkit.config.system.PbBaseMarketConfigBean;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.config.system.PbOutsideConfigBean;
import com.galrero.pbkit.config.system.PbSpotConfigBean;
import com.galrero.pbkit.config.system.PbStockConfigBean;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which columns a quote list shows, and in which order: each supported market's columns of its
 * title configuration (getTitleSettingArray_DZ_ALL), the shown ones ticked, a row moved up by its
 * 上移. The ticked columns are saved as the market's own titles (updateDZMyTitleSettings) when the
 * page closes, and the lists read them when shown again. From the self-stock drawer
 * (go_group_contracts) it sets the self list's columns, the stock market's titles.
 */
public class PbTitleSettingActivity extends Activity {
    /**
     * Keyed by each market's configuration instance, in the order the markets were first shown. It
     * is empty until the first showColumns call.
     */
    private final LinkedHashMap<PbBaseMarketConfigBean, ArrayList<PbMyTitleSetting>> mEdits = new LinkedHashMap<>();
    private LinearLayout mColumns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = PbDisplayUtils.titledPage(this, "列表标题设置");
        RadioGroup markets = new RadioGroup(this);
        markets.setOrientation(RadioGroup.HORIZONTAL);
        root.addView(markets);
        mColumns = new LinearLayout(this);
        mColumns.setOrientation(LinearLayout.VERTICAL);
        root.addView(mColumns);
        // Each choice holds a label, the market id that isHQSupport checks, and that market's
        // configuration bean.
        Object[][] choices = getIntent().getBooleanExtra("go_group_contracts", false)
                ? new Object[][]{{"自选", "0", PbStockConfigBean.getInstance()}}
                : new Object[][]{{"期货", "8", PbFuturesConfigBean.getInstance()}, {"股票", "0", PbStockConfigBean.getInstance()},
                {"现货", "10", PbSpotConfigBean.getInstance()}, {"贵金属", "7", PbGoldConfigBean.getInstance()},
                {"外盘", "9", PbOutsideConfigBean.getInstance()}};
        for (Object[] choice : choices) {
            final PbBaseMarketConfigBean market = (PbBaseMarketConfigBean) choice[2];
            // A market without a full configuration gets no button, since showColumns needs that
            // list to offer the hidden columns.
            if (!PbGlobalData.getInstance().isHQSupport((String) choice[1]) || market.getTitleSettingArray_DZ_ALL() == null) {
                continue;
            }
            RadioButton button = new RadioButton(this);
            button.setText((String) choice[0]);
            button.setOnClickListener(v -> showColumns(market));
            markets.addView(button);
            // Only the first kept market is checked and shown. Its showColumns call puts it into
            // mEdits, so the later markets find the map non-empty.
            if (mEdits.isEmpty()) {
                button.setChecked(true);
                showColumns(market);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    /** The market's columns: its shown ones in their order, then the others of its configuration. */
    private void showColumns(PbBaseMarketConfigBean market) {
        ArrayList<PbMyTitleSetting> columns = mEdits.get(market);
        if (columns == null) {
            columns = new ArrayList<>();
            // The currently shown columns come first, ticked and in their saved order. Then come
            // the full list's columns that match none already added (by isEQuqla), unticked. For
            // example, shown [A, C] and all [A, B, C] give A ticked, C ticked, then B.
            for (PbMyTitleSetting shown : market.getTitleSettingArray_DZ()) {
                columns.add(copy(shown, true));
            }
            for (PbMyTitleSetting all : market.getTitleSettingArray_DZ_ALL()) {
                boolean shown = false;
                for (PbMyTitleSetting column : columns) {
                    shown |= column.isEQuqla(all);
                }
                if (!shown) {
                    columns.add(copy(all, false));
                }
            }
            mEdits.put(market, columns);
        }
        final ArrayList<PbMyTitleSetting> list = columns;
        mColumns.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final PbMyTitleSetting column = list.get(i);
            final int index = i;
            LinearLayout row = new LinearLayout(this);
            CheckBox box = new CheckBox(this);
            box.setText(column.name);
            box.setChecked(column.isChecked);
            // a fixed column always shows
            box.setEnabled(!column.isFixed);
            // The tick changes only the copy in the cached list; nothing reaches the configuration
            // until onPause.
            box.setOnCheckedChangeListener((v, checked) -> column.isChecked = checked);
            row.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The first row has no 上移, because there is no row above it.
            if (i > 0) {
                TextView up = new TextView(this);
                up.setText("上移");
                up.setPadding(24, 24, 24, 24);
                up.setOnClickListener(v -> {
                    // Moves the row above its neighbour: for index 2, the item removed at 2 is
                    // inserted at 1. The redraw then rebuilds every row, so each captured index
                    // matches the new order.
                    list.add(index - 1, list.remove(index));
                    showColumns(market);
                });
                row.addView(up);
            }
            mColumns.addView(row);
        }
    }

    /**
     * Copies the column so that ticks and moves never change the configuration's own objects. A
     * fixed column comes out ticked whatever checked says.
     */
    private static PbMyTitleSetting copy(PbMyTitleSetting from, boolean checked) {
        PbMyTitleSetting to = new PbMyTitleSetting();
        to.id = from.id;
        to.name = from.name;
        to.sortType = from.sortType;
        to.market = from.market;
        to.subID = from.subID;
        to.isFixed = from.isFixed;
        to.isChecked = checked || from.isFixed;
        return to;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only when the page is closing, so a trip to the background does not write partial
        // edits.
        if (isFinishing()) {
            for (Map.Entry<PbBaseMarketConfigBean, ArrayList<PbMyTitleSetting>> edit : mEdits.entrySet()) {
                ArrayList<PbMyTitleSetting> shown = new ArrayList<>();
                for (PbMyTitleSetting column : edit.getValue()) {
                    if (column.isChecked) {
                        shown.add(column);
                    }
                }
                edit.getKey().updateDZMyTitleSettings(shown);
            }
        }
    }
}
