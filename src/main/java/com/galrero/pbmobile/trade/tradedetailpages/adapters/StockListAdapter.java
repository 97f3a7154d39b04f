/*
 * Binds each position record to a list row showing name, available and held quantity, average open
 * price to two digits, latest price and floating profit. Rows whose record reports isQHQQ or
 * isGZQQ also get a due date, remaining days, a rights-or-obligation flag and, in some cases, a
 * margin. Other rows get a long/short marker instead.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.StockListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbFutureOption;

import java.util.List;

/**
 *
 * 股票列表Adapter
 *
 */
public class StockListAdapter extends BaseTradeAdapter<PbFutureOption, StockListItem, FragmentActivity> {

    public StockListAdapter(FragmentActivity context, List<PbFutureOption> list) {
        super(context, list);
    }

    @Override
    protected void onGetViewFinishedConvertingView(StockListItem item, @NonNull PbFutureOption data, int position, View convertView, ViewGroup parent) {
        item.setStockName(data.getHyName().toString());
        //可用数量
        item.setAvailableAmount(String.valueOf(data.getKyNum()));
        //开仓均价
        item.setOpenAveragePrice(PbTradeDetailUtils.formatWithDigits(data.getOriginalAveragePrice().toString(), 2));
        // 持仓数量
        item.setStockQuantity(data.getCcNum().toString());

        // This one flag drives several outputs. When true, the row is marked as a rights position
        // and shows no deposit. When false, the deposit from getBaoZJ is shown.
        boolean bIsOPSG = data.getMMBZ();
        item.setItemFuture(data.isQHQQ() || data.isGZQQ());
        // Reads the field that setItemFuture just set, so these two lines must stay in this order.
        if (item.isItemFuture) {
            //剩余时间
            String strDueDate = data.getDueDate().toString();
            item.setDueDate(strDueDate);
            // Remaining days are worked out from the due-date string exactly as the record returns
            // it.
            item.setOptionRemainDays(PbTradeDetailUtils.getDaysFromDates(strDueDate));
            //权利仓
            item.setRightsOrObligations(bIsOPSG);
            item.setFutureDepositAvailable(!bIsOPSG);
            if (!bIsOPSG) {
                //保证金
                item.setOptionDeposit(data.getBaoZJ().toString());
            }
        } else {
            item.setFutureDepositAvailable(false);
            // Non-option rows hide the deposit and pass the inverted flag as the middle argument
            // to choose the marker drawable.
            item.setShortLongDrawableType(false, !bIsOPSG, false);
        }

        // 最新价
        item.setCurrentPrice(String.valueOf(data.getNowPrice()));
        // 浮动盈亏
        item.setFloating(String.valueOf(data.getFDYK()));
    }

    @Override
    public void setResultData(List<PbFutureOption> list) {

        super.setResultData(list);

    }

    @Override
    protected StockListItem getItemViewHolder(FragmentActivity context) {
        return new StockListItem(context);
    }
}
