/*
 * Holds one position row and keeps every detail value in a field, because the detail lines are
 * rebuilt from all of them at once. Each detail setter stores its value and calls refresh, which
 * rewrites the quantity and price line and shows or hides the option line by isItemFuture. The
 * name and direction setters write their views directly. Values start as empty strings, so a row
 * filled in several steps shows blanks until each setter has run, and a reused row keeps its old
 * values until they are set again.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

/**
 * One position row: name, direction, quantities, prices and floating profit; option positions
 * (isItemFuture) also show their expiry, days left, rights or obligation side and deposit.
 */
public class StockListItem extends BaseViewHolder<Context> {

    /**
     * This field is public as well as set through setItemFuture. Assigning it directly does not
     * redraw the row until the next setter calls refresh.
     */
    public boolean isItemFuture = false;

    private TextView nameView;
    private TextView directionView;
    private TextView detailView;
    private TextView optionView;

    private String availableAmount = "";
    private String openAveragePrice = "";
    private String stockQuantity = "";
    private String currentPrice = "";
    private String floating = "";
    private String dueDate = "";
    private String remainDays = "";
    private String deposit = "";
    private boolean depositAvailable = false;
    private boolean rights = false;

    public StockListItem(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.pb_trade_stock_list_item;
    }

    @Override
    protected void assignViews(View rootView) {
        nameView = rootView.findViewById(R.id.tv_stock_name);
        directionView = rootView.findViewById(R.id.tv_stock_direction);
        detailView = rootView.findViewById(R.id.tv_stock_detail);
        optionView = rootView.findViewById(R.id.tv_stock_option);
    }

    public void setStockName(String name) {
        nameView.setText(name);
    }

    public void setAvailableAmount(String v) {
        availableAmount = v;
        refresh();
    }

    public void setOpenAveragePrice(String v) {
        openAveragePrice = v;
        refresh();
    }

    public void setStockQuantity(String v) {
        stockQuantity = v;
        refresh();
    }

    public void setCurrentPrice(String v) {
        currentPrice = v;
        refresh();
    }

    public void setFloating(String v) {
        floating = v;
        refresh();
    }

    public void setItemFuture(boolean itemFuture) {
        isItemFuture = itemFuture;
        refresh();
    }

    public void setDueDate(String v) {
        dueDate = v;
        refresh();
    }

    public void setOptionRemainDays(String v) {
        remainDays = v;
        refresh();
    }

    public void setRightsOrObligations(boolean isRights) {
        rights = isRights;
        // Writes the direction text at once, without refresh. It shares directionView with
        // setShortLongDrawableType, so whichever of the two runs last decides the text.
        directionView.setText(isRights ? "权利" : "义务");
    }

    public void setFutureDepositAvailable(boolean available) {
        depositAvailable = available;
        refresh();
    }

    public void setOptionDeposit(String v) {
        deposit = v;
        refresh();
    }

    /**
     * Long or short marker of a non-option position.
     */
    public void setShortLongDrawableType(boolean hidden, boolean isLong, boolean isCovered) {
        // Example: hidden false, isLong true and isCovered true give "多(备兑)". Hidden true clears
        // the text whatever the other two flags are.
        directionView.setText(hidden ? "" : (isLong ? "多" : "空") + (isCovered ? "(备兑)" : ""));
    }

    private void refresh() {
        // Every value is inserted as stored, with no formatting, so a field not yet set shows as
        // an empty gap.
        detailView.setText("持仓 " + stockQuantity + "  可用 " + availableAmount + "  均价 " + openAveragePrice
                + "  现价 " + currentPrice + "  浮盈 " + floating);
        // Example: remainDays "12" with depositAvailable false gives "到期 <dueDate>  剩余 12天" with
        // no deposit part. With depositAvailable true, "  保证金 " and the deposit are appended.
        if (isItemFuture) {
            optionView.setVisibility(View.VISIBLE);
            optionView.setText("到期 " + dueDate + "  剩余 " + remainDays + "天"
                    + (depositAvailable ? "  保证金 " + deposit : ""));
        } else {
            // GONE rather than INVISIBLE, so a non-option row takes no space for this line.
            optionView.setVisibility(View.GONE);
        }
    }
}
