/*
 * Builds the guide list once, when the widgets are set up. The toolbar gets a back title, and then
 * one row per strategy from the shared tactic data is inflated and filled with an icon, a name and
 * an introduction.
 */
package com.zenbenia.ui.quote.option;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.bean.EsOpTactic;
import com.zenbenia.ui.data.quote.EsOpTacticData;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.view.EsBaseToolBar;

/**
 * The option strategy guide (策略指引): every strategy with its icon, name and introduction.
 */
public class EsTaticDetailActivity extends EsBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.es_activity_tatic_detail;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_tatic_detail_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_activity_tatic_detail_title));
        // Read once before the loop, so every row uses the same icon set; a later theme change
        // does not redraw rows that are already built.
        boolean isDayTheme = EsSPHelper.getTheme(this);
        LinearLayout list = findViewById(R.id.es_activity_tatic_detail_ll_list);
        for (EsOpTactic tactic : EsOpTacticData.getInstance(this).getOpTactics()) {
            // Inflating against the list without attaching gives the row the list's layout params,
            // and addView below attaches it exactly once.
            View item = LayoutInflater.from(this).inflate(R.layout.es_item_tatic_detail, list, false);
            ((ImageView) item.findViewById(R.id.es_item_tatic_detail_iv_icon)).setImageResource(
                    isDayTheme ? tactic.getTacticIcon() : tactic.getTacticNightIcon());
            ((TextView) item.findViewById(R.id.es_item_tatic_detail_tv_name)).setText(tactic.getTacticName());
            ((TextView) item.findViewById(R.id.es_item_tatic_detail_tv_introduction)).setText(tactic.getIntroduction());
            list.addView(item);
        }
    }
}
