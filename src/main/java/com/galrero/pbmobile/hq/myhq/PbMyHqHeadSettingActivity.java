/*
 * Builds a page of check boxes for the "my quotes" markets and stores the ticked ones through
 * PbMineHQDataManager when the page finishes. onCreate loads the manager's data, then lists the
 * selected markets first, followed by each group of unselected markets in a fixed order. Only the
 * selected markets start ticked. mMarkets and mBoxes are filled side by side, so box i belongs to
 * market i, and getCheckedMarkets relies on that to map ticks back to markets.
 */
package com.galrero.pbmobile.hq.myhq;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galrero.pbmobile.hq.myhq.data.PbMineHQDataManager;
import com.galrero.pbmobile.hq.myhq.data.PbMineHQModel;
import com.galrero.pbmobile.utils.PbDisplayUtils;

import java.util.ArrayList;

/**
 * Chooses the markets of "my quotes": one box per market, the selection saved when the page
 * closes and read again by the quote tab.
 */
public class PbMyHqHeadSettingActivity extends Activity {
    private final ArrayList<PbMineHQModel> mMarkets = new ArrayList<>();
    private final ArrayList<CheckBox> mBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PbMineHQDataManager mine = PbMineHQDataManager.getInstance();
        mine.setContextAndData(getApplicationContext());
        mine.initMyHqSettingData();
        // This is a copy, so later changes to the manager's own list do not alter which boxes
        // start ticked.
        ArrayList<PbMineHQModel> selected = new ArrayList<>(mine.getUserSelectedMarket());
        mMarkets.addAll(selected);
        // A market already in the list is not added again; contains compares by reference, since
        // PbMineHQModel does not override equals.
        addUnselected(mine.getUnSelectedMarketQH());
        addUnselected(mine.getUnSelectedMarketQHQQ());
        addUnselected(mine.getUnSelectedMarketGZQQ());
        addUnselected(mine.getUnSelectedMarketGPQQ());
        addUnselected(mine.getUnSelectedMarketGP());
        addUnselected(mine.getUnSelectedMarketWP());
        addUnselected(mine.getUnSelectedMarketWPDelay());
        addUnselected(mine.getUnSelectedMarketGJS());
        addUnselected(mine.getUnSelectedMarketXH());
        addUnselected(mine.getUnSelectedMarketBank());

        LinearLayout root = PbDisplayUtils.titledPage(this, "我的行情设置");
        for (PbMineHQModel market : mMarkets) {
            CheckBox box = new CheckBox(this);
            // Falls back to the full market name when no short name is set.
            box.setText(market.shortName != null ? market.shortName : market.marketName);
            box.setChecked(selected.contains(market));
            root.addView(box);
            mBoxes.add(box);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }

    private void addUnselected(ArrayList<PbMineHQModel> list) {
        if (list == null) {
            return;
        }
        for (PbMineHQModel m : list) {
            if (!mMarkets.contains(m)) {
                mMarkets.add(m);
            }
        }
    }

    /**
     * The ticked markets, in list order.
     */
    public ArrayList<PbMineHQModel> getCheckedMarkets() {
        ArrayList<PbMineHQModel> checked = new ArrayList<>();
        for (int i = 0; i < mBoxes.size(); i++) {
            if (mBoxes.get(i).isChecked()) {
                checked.add(mMarkets.get(i));
            }
        }
        return checked;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving only when finishing skips pauses the page returns from, such as going to the
        // background.
        if (isFinishing()) {
            PbMineHQDataManager.getInstance().saveMyHqSettingData(getCheckedMarkets());
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK with the incoming intent.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
