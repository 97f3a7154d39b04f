/*
 * Builds a settings screen with four groups of check boxes, one group per trade-tab list, each
 * headed by the list's name. Each group starts from its stored column string.
 * EsTradeTabListsView.shownColumns decides which boxes begin ticked. Every toggle rewrites that
 * group's list of shown columns and saves it at once as one "+"-joined string through the group's
 * own callback. The two order groups share column and title arrays but are stored apart.
 */
package com.zenbenia.ui.common.setting.trade;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.trade.view.EsTradeTabListsView;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns that each list of the trade tab shows (positions, working orders, orders, fills), ticked under
 * the list's name; each tick is saved at once, and the trade tab shows those columns.
 */
public class EsTradeTableTitleSettingActivity extends EsBaseActivity {

    /**
     * Stores one list's joined column string; each group passes its own EsSPHelper setter.
     */
    private interface Config {
        void save(String columns);
    }

    /**
     * Container that addList appends headers and boxes to, so it must be found before the first
     * addList call.
     */
    private LinearLayout mLists;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_trade_table_title_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_trade_table_title_setting_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_trade_setting_table_title));
        mLists = findViewById(R.id.es_activity_trade_table_title_setting_ll_lists);
        // The order of these calls is the order of the groups on screen.
        addList(R.string.es_trade_tab_lists_position, EsTradeTabListsView.POSITION_COLUMNS,
                EsTradeTabListsView.POSITION_TITLES, EsSPHelper.getPositionTitleConfig(this),
                columns -> EsSPHelper.setPositionTitleConfig(this, columns));
        addList(R.string.es_trade_tab_lists_parorder, EsTradeTabListsView.ORDER_COLUMNS,
                EsTradeTabListsView.ORDER_TITLES, EsSPHelper.getParOrderTitleConfig(this),
                columns -> EsSPHelper.setParOrderTitleConfig(this, columns));
        addList(R.string.es_trade_tab_lists_order, EsTradeTabListsView.ORDER_COLUMNS,
                EsTradeTabListsView.ORDER_TITLES, EsSPHelper.getOrderTitleConfig(this),
                columns -> EsSPHelper.setOrderTitleConfig(this, columns));
        addList(R.string.es_trade_tab_lists_match, EsTradeTabListsView.MATCH_COLUMNS,
                EsTradeTabListsView.MATCH_TITLES, EsSPHelper.getMatchTitleConfig(this),
                columns -> EsSPHelper.setMatchTitleConfig(this, columns));
    }

    /**
     * Needs titles to be at least as long as columns, since titles[i] labels columns[i].
     */
    private void addList(int nameId, String[] columns, int[] titles, String config, final Config saved) {
        TextView name = new TextView(this);
        name.setText(nameId);
        name.setPadding(0, 24, 0, 8);
        mLists.addView(name);
        // Copied into a mutable list that all of this group's boxes share; new ticks append at the
        // end, so ticking a, b then c after unticking a saves "b+c+a" when the start was [a, b].
        final List<String> shown = new ArrayList<>(EsTradeTabListsView.shownColumns(config, columns));
        for (int i = 0; i < columns.length; i++) {
            final String column = columns[i];
            CheckBox box = new CheckBox(this);
            box.setText(titles[i]);
            box.setChecked(shown.contains(column));
            // The listener is set after setChecked, so the initial tick does not save anything.
            box.setOnCheckedChangeListener((b, checked) -> {
                if (checked) {
                    shown.add(column);
                } else {
                    shown.remove(column);
                }
                // Unticking every box saves an empty string.
                saved.save(TextUtils.join("+", shown));
            });
            mLists.addView(box);
        }
    }
}
