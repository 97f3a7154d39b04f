/*
 * Fills a grid of account summary cells. Each title from TradeConfManager's stock title list
 * becomes a cell's name. The cell's value is chosen by position, 0 to 3, from figures
 * StockDataManager computes, and is formatted as currency. setValues asks the grid to redraw,
 * which fetches those figures again.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.StockDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeConfManager;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockTitleGridItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 *
 * 股票信息标题Adapter
 *
 */
public class StockInfoTitleGridAdapter extends BaseTradeAdapter<String, StockTitleGridItem, FragmentActivity> {

    private JSONArray holdStockData;

    /**
     * Titles are set before the early returns, so the grid still lists them when there is no
     * current trade data or hold-stock object. In that case holdStockData stays null.
     */
    public StockInfoTitleGridAdapter(FragmentActivity context) {
        super(context);
        this.dataSets = TradeConfManager.getInstance().getStockTitles();

        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) return;

        JSONObject jsonObj = tradeData.GetHoldStock();
        if (jsonObj == null) return;

        // The "data" entry is cast without a check, so a value there that is not a JSONArray
        // throws ClassCastException.
        holdStockData = (JSONArray) jsonObj.get("data");
    }

    /**
     * Replaces the held array and makes the grid rebind every visible cell.
     */
    public void setValues(JSONArray values) {
        holdStockData = values;
        notifyDataSetChanged();
    }

    @Override
    protected void onGetViewFinishedConvertingView(
            StockTitleGridItem item,
            @NonNull String data,
            int position, View convertView,
            ViewGroup parent) {

        item.setName(data);
        // Positions above 3 get a name but no value from this method.
        switch (position) {
            case 0:// 当前权益
                item.setValue(PbTradeDetailUtils.formatCurrency(StockDataManager.getInstance().getCurrentEquity(2)));
                break;
            case 1:// 浮动盈亏
                String floatString = StockDataManager.getInstance().getTotalFloating();
                // When isNumeric rejects the total, the cell shows "--" and skips the sign and
                // colour handling.
                if (!PbTradeDetailUtils.isNumeric(floatString)) {
                    item.setValue("--");
                    break;
                }

                // Only a total above zero gets a leading "+" and pb_color20. Zero and losses get
                // pb_color21 and no prefix. For example, "12.345" is cut to two digits by
                // formatWithDigits, then formatted as currency and shown with "+".
                double floatPnl = PbSTD.StringToDouble(floatString);
                //浮动盈亏保留两位小数
                item.setValue(floatPnl > 0 ? "+" + PbTradeDetailUtils.formatCurrency(PbTradeDetailUtils.formatWithDigits(floatString, 2))
                        : PbTradeDetailUtils.formatCurrency(PbTradeDetailUtils.formatWithDigits(floatString, 2)), floatPnl > 0 ? R.color.pb_color20 : R.color.pb_color21);
                break;
            case 2:// 占用保证金
                item.setValue(PbTradeDetailUtils.formatCurrency(StockDataManager.getInstance().getUsedMargin(2)));
                break;
            case 3:// 可用资金
                item.setValue(PbTradeDetailUtils.formatCurrency(StockDataManager.getInstance().getFreeMargin(2)));
                break;
        }
    }

    @Override
    protected StockTitleGridItem getItemViewHolder(FragmentActivity context) {
        return new StockTitleGridItem(context);
    }
}
