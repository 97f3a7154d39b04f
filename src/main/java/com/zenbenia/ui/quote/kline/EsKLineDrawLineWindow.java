/*
 * The toolbar creates this window and shows it. show registers it on EventBus and picks the first
 * line, the line buttons pick others, and each pick or change comes back as a KLineEvent that
 * refreshes the buttons, lots and price. Confirm turns the picked line into an order; dismiss
 * unregisters it.
 */
package com.zenbenia.ui.quote.kline;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.trade.bean.InsertOrder;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.data.setting.EsLoginAccountData;
import com.zenbenia.ui.event.KLineEvent;
import com.zenbenia.ui.quote.kline.bean.DrawLine;
import com.zenbenia.ui.util.EsInsertOrderHelper;
import com.zenbenia.ui.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The draw-line order window under the chart: pick the line (open long, open short, cover long,
 * cover short), drag it on the chart to a price, and confirm to place a draw-line order ('d') at
 * that price for the lots shown.
 */
public class EsKLineDrawLineWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Each button's index in this array is its line type, 0 to 3, used by selectDrawLine, by
     * updateView and by the order mapping in insertDrawLineOrder, so this order must stay.
     */
    private static final int[] LINE_BUTTON_IDS = {R.id.es_kline_draw_line_open_long,
            R.id.es_kline_draw_line_open_short, R.id.es_kline_draw_line_cover_long,
            R.id.es_kline_draw_line_cover_short};

    private final Context mContext;
    private final View mView;
    private final TextView mLotsText;
    private final TextView mPriceText;

    EsKLineDrawLineWindow(Context context) {
        // Full width, with the height of its content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.es_kline_draw_line_window, null);
        setContentView(mView);
        for (int id : LINE_BUTTON_IDS) {
            mView.findViewById(id).setOnClickListener(this);
        }
        mView.findViewById(R.id.es_kline_draw_line_confirm).setOnClickListener(this);
        mLotsText = mView.findViewById(R.id.es_kline_draw_line_lots);
        mPriceText = mView.findViewById(R.id.es_kline_draw_line_price);
    }

    void show(View parent) {
        // EventBus throws when a subscriber registers twice, and show can run again while the
        // window is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The open long line is picked first.
        EsKLineData.getInstance().selectDrawLine(mContext, 0);
        // Without a window token the parent is not attached and showAtLocation cannot run, but the
        // registration and the first pick have already happened.
        if (parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        // Also reached when the window is not showing, as exitDrawLineDialog calls it, hence the
        // check; events stop before the window closes.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The loop index doubles as the line type; any other id falls through to the confirm
        // check.
        for (int type = 0; type < LINE_BUTTON_IDS.length; type++) {
            if (id == LINE_BUTTON_IDS[type]) {
                EsKLineData.getInstance().selectDrawLine(mContext, type);
                return;
            }
        }
        if (id == R.id.es_kline_draw_line_confirm) {
            insertDrawLineOrder();
        }
    }

    /**
     * Places the selected line's order at the line's price: type 0 open buy, 1 open sell, 2 cover
     * long (sell), 3 cover short (buy).
     */
    void insertDrawLineOrder() {
        DrawLine line = EsKLineData.getInstance().getSelectedLine();
        EsLoginAccountData.LoginAccount account = EsLoginAccountData.getInstance().getCurrentAccount();
        Contract contract = EsKLineData.getInstance().getContract();
        // Without a line or contract nothing happens and no message is shown; only a missing
        // account gets a toast.
        if (line == null || contract == null) {
            return;
        }
        if (account == null) {
            ToastHelper.show(mContext, R.string.es_kline_draw_line_no_account);
            return;
        }
        InsertOrder order = EsInsertOrderHelper.defaultOrder(mContext, account.getCompanyNo(),
                account.getUserNo(), account.getAddrTypeNo(), contract.getContractNo());
        int type = line.getType();
        // Example: type 2 (cover long) sells and type 3 (cover short) buys.
        char direct = type == 0 || type == 3 ? 'B' : 'S';
        // The line's price on the commodity's tick, never paying more than the line.
        double price = EsDataApi.formatOrderPrice(contract, String.valueOf(line.getPrice()), direct);
        // The tick-rounded price goes back to text with the quote's price format.
        order.setOrderPrice(EsKLineData.getInstance().getBetData().price2String(price));
        order.setOrderQty(EsKLineData.getInstance().getDrawLineLots());
        order.setOrderType('2');
        order.setOrderWay('d');
        order.setDirect(direct);
        // Types 0 and 1 open and types 2 and 3 cover, each through its own helper.
        if (type < 2) {
            order.setOffset('O');
            EsInsertOrderHelper.insertOrderOpen(mContext, order);
        } else {
            order.setOffset('C');
            EsInsertOrderHelper.insertOrderCover(mContext, order);
        }
    }

    /**
     * The price text changes only when a line is picked and a quote exists; otherwise it keeps its
     * former text.
     */
    private void updateView() {
        DrawLine selected = EsKLineData.getInstance().getSelectedLine();
        for (int type = 0; type < LINE_BUTTON_IDS.length; type++) {
            mView.findViewById(LINE_BUTTON_IDS[type]).setSelected(selected != null && selected.getType() == type);
        }
        mLotsText.setText(EsKLineData.getInstance().getDrawLineLots().toString());
        if (selected != null && EsKLineData.getInstance().getBetData() != null) {
            mPriceText.setText(EsKLineData.getInstance().getBetData().price2String(selected.getPrice()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(KLineEvent event) {
        // Events from any other sender are ignored.
        if (event.getSender() != 2) {
            return;
        }
        int action = event.getAction();
        // 2107 a line is picked, 2108 its lots or price changed.
        if (action == 2107 || action == 2108) {
            updateView();
        }
    }
}
