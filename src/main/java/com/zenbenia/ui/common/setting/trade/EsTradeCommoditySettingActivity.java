/*
 * Edits one per-commodity number, chosen by the kind extra, with a plate list beside that plate's
 * commodities. initWidget creates exactly one of the three commodity adapters with no data. It
 * then builds the plate list from plates that have content. showPlate highlights a plate and loads
 * its commodities into whichever adapter exists.
 */
package com.zenbenia.ui.common.setting.trade;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.quote.bean.Plate;
import com.zenbenia.plate.PlateDataManager;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.common.setting.trade.adapter.EsCommodityInfoAdapter;
import com.zenbenia.ui.common.setting.trade.adapter.EsExceedPointAdapter;
import com.zenbenia.ui.common.setting.trade.adapter.EsPlateInfoAdapter;
import com.zenbenia.ui.common.setting.trade.adapter.EsStopLossPointAdapter;
import com.zenbenia.ui.view.EsBaseToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A number for each commodity, plate by plate (extra "kind"): its default lots, the ticks its exceed price
 * adds, or its stop loss and take profit ticks; the toolbar says which (extra "title").
 */
public class EsTradeCommoditySettingActivity extends EsBaseActivity {

    /**
     * Values of the kind extra, as sent by EsTradeSettingActivity.openCommodities.
     */
    public static final int KIND_LOTS = 0;
    public static final int KIND_EXCEED = 1;
    public static final int KIND_STOP_LOSS = 2;

    private EsPlateInfoAdapter mPlates;
    private EsCommodityInfoAdapter mLots;
    private EsExceedPointAdapter mExceed;
    private EsStopLossPointAdapter mStopLoss;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_trade_commodity_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_trade_commodity_setting_toolbar);
        toolBar.setSimpleBack(getIntent().getStringExtra("title"));
        RecyclerView commodities = findViewById(R.id.es_activity_trade_commodity_setting_rv_commodity);
        commodities.setLayoutManager(new LinearLayoutManager(this));
        // A missing extra, or any value other than KIND_EXCEED and KIND_STOP_LOSS, gives the lots
        // list.
        int kind = getIntent().getIntExtra("kind", KIND_LOTS);
        if (kind == KIND_EXCEED) {
            // Adapters start without data; showPlate fills them through update.
            mExceed = new EsExceedPointAdapter(this, null);
            commodities.setAdapter(mExceed);
        } else if (kind == KIND_STOP_LOSS) {
            mStopLoss = new EsStopLossPointAdapter(this, null);
            commodities.setAdapter(mStopLoss);
        } else {
            mLots = new EsCommodityInfoAdapter(this, null);
            commodities.setAdapter(mLots);
        }
        // the plates that hold commodities: the first, highlighted as the page opens, is the one shown
        List<Plate> plates = new ArrayList<>();
        // Plates with empty content are left out, so every listed plate has commodities to show.
        for (Plate plate : PlateDataManager.getInstance().getPlates()) {
            if (!EsDataApi.getContentOfPlate(plate).isEmpty()) {
                plates.add(plate);
            }
        }
        RecyclerView plateList = findViewById(R.id.es_activity_trade_commodity_setting_rv_plate);
        plateList.setLayoutManager(new LinearLayoutManager(this));
        mPlates = new EsPlateInfoAdapter(this, plates);
        // A tapped plate goes through showPlate, the same path as the first selection.
        mPlates.setOnItemListener((view, position) -> showPlate(position));
        plateList.setAdapter(mPlates);
        // With no plates, nothing is selected and the commodity adapter keeps the data it was
        // created with.
        if (!plates.isEmpty()) {
            showPlate(0);
        }
    }

    /**
     * Expects a valid position in mPlates. The null checks follow initWidget's branches, so the
     * adapter created there is the one updated.
     */
    private void showPlate(int position) {
        mPlates.setDefSelect(position);
        Plate plate = mPlates.getItem(position);
        if (mExceed != null) {
            mExceed.update(plate);
        } else if (mStopLoss != null) {
            mStopLoss.update(plate);
        } else {
            mLots.update(plate);
        }
    }
}
