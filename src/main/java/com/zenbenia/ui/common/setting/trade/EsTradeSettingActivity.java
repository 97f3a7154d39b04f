/*
 * Builds the trade settings page. Each row or switch is wired through onRow or onSwitch, which
 * first remove the badge of the row's section and then open a dialog or screen or save a flag.
 * Price types are picked in an EsNewCustomListDialog whose choice is saved and shown at once. Stop
 * order prices use their own dialog, whose close redraws both labels. Per-commodity numbers open
 * EsTradeCommoditySettingActivity with a kind and title. Values are read from EsSPHelperProxy or
 * EsSPHelper when the page is built and written back on each change.
 */
package com.zenbenia.ui.common.setting.trade;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.common.EsBaseActivity;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.util.EsSPHelper;
import com.zenbenia.ui.util.EstarFieldTransformation;
import com.zenbenia.ui.view.EsBadgeTextView;
import com.zenbenia.ui.view.EsBaseToolBar;
import com.zenbenia.ui.view.dialog.EsNewCustomListDialog;
import com.zenbenia.ui.view.dialog.EsStopLossDefaultOrderPriceListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Trade settings (the Settings row): the price an order starts at, its exceed ticks and the reverse's
 * price; the counter price for market orders that are refused; default lots and the lots a position closes
 * with; stop loss and take profit with each open, their strategy, order prices and ticks; split orders, close
 * today first, hedge, sound and fingerprint login; the trade lists' columns. A section's badge goes once it
 * is used.
 */
public class EsTradeSettingActivity extends EsBaseActivity {

    /** The price types an order can start at (EsSPHelperProxy.getDefaultPriceType), as offered. */
    private static final int[] PRICE_TYPES = {2, 3, 4, 5, 6};
    /** The price types a reverse can be priced at (EsReservePosOrder.getPrice): no exceed price. */
    private static final int[] REVERSE_PRICE_TYPES = {2, 3, 4, 5};

    /**
     * Saves a chosen price type; choosePrice passes the type, not the list index.
     */
    private interface IntSetting {
        void save(int value);
    }

    /**
     * Saves a switch's new state.
     */
    private interface BooleanSetting {
        void save(boolean value);
    }

    /**
     * Kept as fields because showStopPrices redraws them after the stop price dialog closes.
     */
    private TextView mTvStopLossPrice;
    private TextView mTvStopProfitPrice;

    @Override
    protected int getContentView() {
        return R.layout.es_activity_trade_setting;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        EsBaseToolBar toolBar = findViewById(R.id.es_activity_trade_setting_toolbar);
        toolBar.setSimpleBack(getString(R.string.es_setting_row_trade));
        // Each section is a badge view tied to a node key; rows pass their section so that using
        // any of them clears its badge.
        EsBadgeTextView price = section(R.id.es_activity_trade_setting_btv_price,
                EsBadgeDataManger.NODE_KEY_TRADE_SETTING_DEFAULT_PRICE);
        EsBadgeTextView market = section(R.id.es_activity_trade_setting_btv_market,
                EsBadgeDataManger.NODE_KEY_TRADE_SETTING_MARKET_PRICE);
        EsBadgeTextView lots = section(R.id.es_activity_trade_setting_btv_lots,
                EsBadgeDataManger.NODE_KEY_TRADE_SETTING_POSITION_QTY);
        EsBadgeTextView stopLoss = section(R.id.es_activity_trade_setting_btv_stop_loss,
                EsBadgeDataManger.NODE_KEY_TRADE_SETTING_STOP_LOSS);
        EsBadgeTextView columns = section(R.id.es_activity_trade_setting_btv_table_title,
                EsBadgeDataManger.NODE_KEY_TRADE_SETTING_TABLE_TITLE);

        final TextView defaultPrice = findViewById(R.id.es_activity_trade_setting_tv_default_price);
        final TextView reversePrice = findViewById(R.id.es_activity_trade_setting_tv_reverse_price);
        mTvStopLossPrice = findViewById(R.id.es_activity_trade_setting_tv_stop_loss_price);
        mTvStopProfitPrice = findViewById(R.id.es_activity_trade_setting_tv_stop_profit_price);
        // The labels show the saved types as text before any dialog is opened.
        defaultPrice.setText(EstarFieldTransformation.priceTypeToStr(this, EsSPHelperProxy.getDefaultPriceType(this)));
        reversePrice.setText(EstarFieldTransformation.priceTypeToStr(this, EsSPHelperProxy.getReversePriceType(this)));
        showStopPrices();

        // The three price rows share the price section's badge. Inside these lambdas this is the
        // activity, which reads and writes the preferences.
        onRow(R.id.es_activity_trade_setting_rl_default_price, price, v -> choosePrice(R.string.es_default_order_price,
                PRICE_TYPES, EsSPHelperProxy.getDefaultPriceType(this), defaultPrice, type -> EsSPHelperProxy.setDefaultPriceType(this, type)));
        onRow(R.id.es_activity_trade_setting_rl_exceed_point, price, v -> openCommodities(
                EsTradeCommoditySettingActivity.KIND_EXCEED, R.string.es_trade_setting_exceed_point));
        onRow(R.id.es_activity_trade_setting_rl_reverse_price, price, v -> choosePrice(R.string.es_trade_setting_reverse_price,
                REVERSE_PRICE_TYPES, EsSPHelperProxy.getReversePriceType(this), reversePrice, type -> EsSPHelperProxy.setReversePriceType(this, type)));
        // Both switches use one setter; its boolean argument picks the CFFEX setting (true) or the
        // common one (false).
        onSwitch(R.id.es_activity_trade_setting_sw_market_common, market, EsSPHelper.getMarketPriceCommonSetting(this),
                on -> EsSPHelper.setMarketPriceSetting(this, false, on));
        onSwitch(R.id.es_activity_trade_setting_sw_market_cffex, market, EsSPHelper.getMarketPriceCFFEXSetting(this),
                on -> EsSPHelper.setMarketPriceSetting(this, true, on));
        onRow(R.id.es_activity_trade_setting_rl_default_lots, lots, v -> openCommodities(
                EsTradeCommoditySettingActivity.KIND_LOTS, R.string.es_trade_setting_default_lots));
        onSwitch(R.id.es_activity_trade_setting_sw_default_qty, lots, EsSPHelperProxy.getIsTradeDefaultQty(this),
                on -> EsSPHelperProxy.setIsTradeDefaultQty(this, on));
        onSwitch(R.id.es_activity_trade_setting_sw_stop_loss_auto, stopLoss, EsSPHelperProxy.getStopLossAuto(this),
                on -> EsSPHelperProxy.setStopLossAuto(this, on));
        // The stop loss section's badge goes when its switch or any of its four rows is used.
        onRow(R.id.es_activity_trade_setting_rl_default_strategy, stopLoss,
                v -> startActivity(new Intent(this, EsDefaultStrategyActivity.class)));
        onRow(R.id.es_activity_trade_setting_rl_stop_loss_price, stopLoss, v -> chooseStopPrice("EsStopLoseAndBreakEvenPrice"));
        onRow(R.id.es_activity_trade_setting_rl_stop_profit_price, stopLoss, v -> chooseStopPrice("EsStopProfitPrice"));
        onRow(R.id.es_activity_trade_setting_rl_stop_loss_point, stopLoss, v -> openCommodities(
                EsTradeCommoditySettingActivity.KIND_STOP_LOSS, R.string.es_trade_setting_stop_loss_point));
        // A null section means the switch has no badge to clear.
        onSwitch(R.id.es_activity_trade_setting_sw_separate, null, EsSPHelperProxy.getIsSeparateOrder(this),
                on -> EsSPHelperProxy.setIsSeparateOrder(this, on));
        onSwitch(R.id.es_activity_trade_setting_sw_close_today, null, EsSPHelperProxy.getIsCloseT(this),
                on -> EsSPHelperProxy.setIsCloseT(this, on));
        onSwitch(R.id.es_activity_trade_setting_sw_hedge, null, EsSPHelperProxy.getIsHedge(this),
                on -> EsSPHelperProxy.setIsHedge(this, on));
        onSwitch(R.id.es_activity_trade_setting_sw_ring, null, EsSPHelperProxy.getIsUseTradeRington(this),
                on -> EsSPHelperProxy.setIsUseTradeRington(this, on));
        onSwitch(R.id.es_activity_trade_setting_sw_fingerprint, null, EsSPHelperProxy.getIsFingerPrinter(this),
                on -> EsSPHelperProxy.setIsFingerPrinter(this, on));
        onRow(R.id.es_activity_trade_setting_rl_table_title, columns,
                v -> startActivity(new Intent(this, EsTradeTableTitleSettingActivity.class)));
    }

    /**
     * Binds the badge view to its node key and returns it for the rows of that section.
     */
    private EsBadgeTextView section(int id, String badgeKey) {
        EsBadgeTextView section = findViewById(id);
        section.setKey(badgeKey);
        return section;
    }

    /**
     * Tolerates null so rows outside any badge section can share onRow and onSwitch; invalidate
     * redraws the view without the badge.
     */
    private static void used(EsBadgeTextView section) {
        if (section != null) {
            section.removeBadge();
            section.invalidate();
        }
    }

    private void onRow(int id, final EsBadgeTextView section, final View.OnClickListener job) {
        // The badge is removed before the job runs, so it goes even when the job opens another
        // screen.
        findViewById(id).setOnClickListener(v -> {
            used(section);
            job.onClick(v);
        });
    }

    private void onSwitch(int id, final EsBadgeTextView section, boolean on, final BooleanSetting setting) {
        CompoundButton button = findViewById(id);
        // The saved state is set before the listener is attached, so showing it neither saves it
        // again nor clears the badge.
        button.setChecked(on);
        button.setOnCheckedChangeListener((b, isChecked) -> {
            used(section);
            setting.save(isChecked);
        });
    }

    /**
     * Names are built in the order of types, so a dialog index maps straight back to types[index].
     * checked is the position of current, or -1 when current is not offered. For example, with
     * REVERSE_PRICE_TYPES and current 4, checked is 2; with current 6 it stays -1.
     */
    private void choosePrice(int titleId, final int[] types, int current, final TextView value, final IntSetting setting) {
        List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < types.length; i++) {
            names.add(EstarFieldTransformation.priceTypeToStr(this, types[i]));
            if (types[i] == current) {
                checked = i;
            }
        }
        EsNewCustomListDialog dialog = new EsNewCustomListDialog(this, getString(titleId), names, false,
                new EsNewCustomListDialog.LeaveMyDialogListener() {
                    // The dialog's own click needs no action; the choice arrives through
                    // useSelectValue.
                    @Override
                    public void onClick(View v) {
                    }

                    @Override
                    public void useSelectValue(String name, int index) {
                        // Saves first, then shows the chosen name in the row's label.
                        setting.save(types[index]);
                        value.setText(name);
                    }
                });
        dialog.show();
        dialog.setDefaultCheckIndex(checked);
    }

    /** The order price of a stop loss ("EsStopLoseAndBreakEvenPrice") or take profit ("EsStopProfitPrice"). */
    private void chooseStopPrice(String orderType) {
        // The one-element array lets the close callback reach its own dialog. A lambda can only
        // capture effectively final locals, and the dialog does not exist yet while its argument
        // is built.
        final EsStopLossDefaultOrderPriceListDialog[] dialog = new EsStopLossDefaultOrderPriceListDialog[1];
        dialog[0] = new EsStopLossDefaultOrderPriceListDialog(this, () -> {
            dialog[0].dismiss();
            // Both labels are redrawn from preferences, whichever order type was edited.
            showStopPrices();
        }, orderType);
        dialog[0].show();
    }

    /** Unset (0), the engine's price: nothing shown. */
    private void showStopPrices() {
        int stopLoss = EsSPHelperProxy.getStopLoseAndBreakEvenPrice(this);
        int stopProfit = EsSPHelperProxy.getStopProfitPrice(this);
        mTvStopLossPrice.setText(stopLoss == 0 ? "" : EstarFieldTransformation.priceTypeToStr(this, stopLoss));
        mTvStopProfitPrice.setText(stopProfit == 0 ? "" : EstarFieldTransformation.priceTypeToStr(this, stopProfit));
    }

    /**
     * kind and title are the extras EsTradeCommoditySettingActivity reads to pick its adapter and
     * toolbar text.
     */
    private void openCommodities(int kind, int titleId) {
        Intent intent = new Intent(this, EsTradeCommoditySettingActivity.class);
        intent.putExtra("kind", kind);
        intent.putExtra("title", getString(titleId));
        startActivity(intent);
    }
}
