/*
 * Builds the stop-loss order page in code and exposes its widgets as public fields, for the page's
 * controller to wire up. The page is a vertical layout whose scrolling part, rootView, holds the
 * form, the summary grid and three lists. The price keyboard sits under it and is hidden at first.
 * getRootView returns that outer layout, not rootView. The price field opens the keyboard when
 * clicked, and the keyboard also supplies the order price and whether FOK and FAK may be chosen.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;

/**
 * The views of the stop-loss order page: contract code, price, quantity (with the lots that can be
 * opened on each side), the stop-loss and take-profit price distances, FOK/FAK switches and the buy
 * and sell buttons, the lists (positions, orders, the stop orders posted for the orders), all in a
 * scrolling page; below it the price keyboard that the price field opens.
 */
public class PbTradeZSOrderViewHolder {

    /**
     * The outer page. The scroll view gets height 0 and weight 1, so it takes all the height the
     * keyboard leaves.
     */
    private final LinearLayout pageView;
    public final LinearLayout rootView;
    public final PbTradeOrderCodePriceKeyBoard keyboard;
    public final EditText codeEdit;
    public final Button codeConfirm;
    public final TextView contractView;
    public final EditText priceEdit;
    public final Button priceMinus;
    public final Button pricePlus;
    public final EditText amountEdit;
    public final TextView kmslView;
    public final EditText stopLossEdit;
    public final EditText stopGainEdit;
    public final CheckBox absoluteStopLoss;
    public final CheckBox fokBox;
    public final CheckBox fakBox;
    public final CheckBox closeBox;
    public final GridView titleGrid;
    public final ListView positionList;
    public final ListView orderList;
    public final ListView stopOrderList;
    public final Button buyButton;
    public final Button sellButton;
    public final TextView messageView;
    private ProgressDialog progress;

    public PbTradeZSOrderViewHolder(Context context) {
        pageView = new LinearLayout(context);
        pageView.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        pageView.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        keyboard = new PbTradeOrderCodePriceKeyBoard(context);
        // Stays hidden until the price field is clicked.
        keyboard.hideKeyBoard();
        pageView.addView(keyboard);
        rootView = new LinearLayout(context);
        scroll.addView(rootView);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(32, 24, 32, 24);

        LinearLayout codeRow = new LinearLayout(context);
        // edit adds the field's label to rootView at once. The field itself goes into codeRow,
        // which is added afterwards, so the label sits above the row.
        codeEdit = edit(context, "合约代码", InputType.TYPE_CLASS_TEXT);
        codeConfirm = new Button(context);
        codeConfirm.setText("确定");
        codeRow.addView(codeEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        codeRow.addView(codeConfirm);
        rootView.addView(codeRow);
        contractView = new TextView(context);
        rootView.addView(contractView);

        LinearLayout priceRow = new LinearLayout(context);
        priceMinus = new Button(context);
        priceMinus.setText("-");
        priceEdit = edit(context, "委托价格", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.setFocusable(false); // the price keyboard below the page takes the price
        priceEdit.setOnClickListener(v -> keyboard.showKeyBoard());
        pricePlus = new Button(context);
        pricePlus.setText("+");
        priceRow.addView(priceMinus);
        priceRow.addView(priceEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        priceRow.addView(pricePlus);
        rootView.addView(priceRow);

        amountEdit = edit(context, "委托数量", InputType.TYPE_CLASS_NUMBER);
        rootView.addView(amountEdit);
        kmslView = new TextView(context);
        kmslView.setText("可开 --");
        rootView.addView(kmslView);
        stopLossEdit = edit(context, "止损价差", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        rootView.addView(stopLossEdit);
        absoluteStopLoss = new CheckBox(context);
        absoluteStopLoss.setText("止损按绝对价格");
        rootView.addView(absoluteStopLoss);
        stopGainEdit = edit(context, "止盈价差", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        rootView.addView(stopGainEdit);

        LinearLayout fokRow = new LinearLayout(context);
        fokBox = new CheckBox(context);
        fokBox.setText("FOK");
        fakBox = new CheckBox(context);
        fakBox.setText("FAK");
        closeBox = new CheckBox(context);
        closeBox.setText("平仓");
        fokRow.addView(fokBox);
        fokRow.addView(fakBox);
        fokRow.addView(closeBox);
        rootView.addView(fokRow);

        LinearLayout buttons = new LinearLayout(context);
        buyButton = new Button(context);
        buyButton.setText("买入开仓");
        sellButton = new Button(context);
        sellButton.setText("卖出开仓");
        buttons.addView(buyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sellButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(buttons);
        messageView = new TextView(context);
        rootView.addView(messageView);
        titleGrid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // in the scrolling page it is as high as all its rows (left unbounded it measures one)
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        // Cells fill two to a row. The overridden onMeasure lets the grid grow to all its rows
        // inside the scroll view.
        titleGrid.setNumColumns(2);
        rootView.addView(titleGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // list adds its title and its list to rootView in call order, so the three lists follow
        // the grid in this order.
        positionList = list(context, "持仓");
        orderList = list(context, "委托（点选未成交的委托改单）");
        stopOrderList = list(context, "止损止盈单");
        // Only the button texts change here. This listener passes the open or close choice nowhere
        // else.
        closeBox.setOnCheckedChangeListener((b, close) -> {
            buyButton.setText(close ? "买入平仓" : "买入开仓");
            sellButton.setText(close ? "卖出平仓" : "卖出开仓");
        });
    }

    private ListView list(Context context, String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        rootView.addView(titleView);
        ListView list = new ListView(context);
        // Lets the list scroll inside the outer ScrollView.
        list.setNestedScrollingEnabled(true);
        // The height is a fixed 160 dp converted to pixels, so at density 2.0 it is 320 px. A list
        // with more rows than fit scrolls on its own.
        rootView.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (160 * context.getResources().getDisplayMetrics().density)));
        return list;
    }

    /** A field; its name (the hint's words, which a value hides) goes over the row that it is added in next. */
    private EditText edit(Context context, String hint, int inputType) {
        TextView name = new TextView(context);
        name.setText(hint);
        rootView.addView(name);
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(inputType);
        // The field is returned unattached, and the caller adds it to its row or to rootView.
        return e;
    }

    public EditText getEtStopLossPriceDiff() {
        return stopLossEdit;
    }

    public EditText getEtStopGainPriceDiff() {
        return stopGainEdit;
    }

    public EditText getTradeAmount() {
        return amountEdit;
    }

    /**
     * The price of a buy ('0') or sell ('1') order: the typed price, or the one the price type chosen
     * on the keyboard (对手价 ...) names for that side.
     */
    public String getPriceEditContent(char side) {
        return keyboard.getPriceEditContent(side);
    }

    public boolean isAbsoluteStopLoss() {
        return absoluteStopLoss.isChecked();
    }

    /**
     * Fills the quantity with the last quantity ordered when it is empty.
     */
    public void initKMSLAmount() {
        if (amountEdit.getText().length() == 0) {
            // A quantity that is already filled in is kept. Only an empty field gets the default
            // quick-trade amount.
            amountEdit.setText(String.valueOf(PbTradeOrderDefaultCountUtil.getDefaultQuickTradeAmount()));
        }
    }

    public void showFOK(boolean fok, PbTradeOrderCodePriceKeyBoard keyboard) {
        fokBox.setChecked(fok);
    }

    public void showFAK(boolean fak, PbTradeOrderCodePriceKeyBoard keyboard) {
        fakBox.setChecked(fak);
    }

    /**
     * Unchecks both boxes without changing whether they are enabled.
     */
    public void invalidateFAKFOK() {
        fokBox.setChecked(false);
        fakBox.setChecked(false);
    }

    /** With the step keys, FOK and FAK follow the keyboard, on which the manager has just set whether they may be chosen. */
    public void setPriceAddAndMinusBtnEnable(boolean enable) {
        // The enable argument drives only the two step keys.
        priceMinus.setEnabled(enable);
        pricePlus.setEnabled(enable);
        fokBox.setEnabled(keyboard.isFOKFAKEnabled());
        fakBox.setEnabled(keyboard.isFOKFAKEnabled());
    }

    public void showProgress() {
        Context context = rootView.getContext();
        // The dialog is made once, on first use, with the context the page was built with, and
        // reused afterwards.
        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setMessage("正在委托…");
        }
        progress.show();
    }

    public void closeProgress() {
        // Does nothing if the dialog was never made or is not showing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    public View getRootView() {
        // Returns the outer page, keyboard included, so callers attach the whole page and not just
        // the scrolling part.
        return pageView;
    }
}
