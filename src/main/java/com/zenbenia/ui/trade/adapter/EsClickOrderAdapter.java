/*
 * Drives a vertical price ladder in which each row holds an integer tick index rather than a
 * price, so a row's price is always its index times the current tick size from the
 * EsTradePointData singleton. onBindViewHolder turns the index into a price, fills the buy and
 * sell cells for it and tags every cell with that price. onTouch reads the tag back when a cell is
 * tapped and reports the price and a column code to the listener. The index list runs from high to
 * low; updateLastPrice builds it around the last price, and addHeaderData and addLastData extend
 * it at either end. updateLastPrice and setFirstAndLastPosition must run before
 * getLastPricePosition, which reads the state they set.
 */
package com.zenbenia.ui.trade.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.trade.EsTradePointData;
import com.zenbenia.ui.trade.point.EsTradeClickPriceView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class EsClickOrderAdapter extends RecyclerView.Adapter<EsClickOrderAdapter.ItemViewHolder>
        implements View.OnTouchListener {
    /**
     * Tick indexes, one per row, kept in descending order by every method that fills or extends
     * it, so adapter position 0 is the highest price.
     */
    private List<Integer> mPositionList;

    /**
     * Visible adapter-position range from setFirstAndLastPosition, read only by
     * getLastPricePosition.
     */
    private int mFirstPosition;
    private int mLastPosition;

    /**
     * Half-width of the list updateLastPrice builds around the last price, giving up to 200001
     * rows.
     */
    private static final int NUM_INIT_COUNT = 100000;

    private Context mContext;

    /**
     * Tick index of the last price, set by updateLastPrice; the row holding this index is drawn as
     * the last-price row.
     */
    private int mPosition;

    private View mClickView;//操作表单时被按住的View
    private Double mClickPrice;//操作表单时被按住的View上的价格
    /**
     * Y coordinate at ACTION_DOWN, compared with the Y at UP or CANCEL to tell a tap from a
     * scroll.
     */
    private float mClickY;
    private OnItemClickListener mItemClickListener;

    /**
     * Column codes passed to OnItemClickListener; onTouch derives them from the touched cell's
     * view id.
     */
    public static final int TRADE_CLICK_COLUMN_TYPE_CANCEL_BUY = 0;
    public static final int TRADE_CLICK_COLUMN_TYPE_BID_QTY = 1;
    public static final int TRADE_CLICK_COLUMN_TYPE_LAST_PRICE = 2;
    public static final int TRADE_CLICK_COLUMN_TYPE_ASK_QTY = 3;
    public static final int TRADE_CLICK_COLUMN_TYPE_CANCEL_SELL = 4;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int motionAction = event.getAction();
        // Only one cell is tracked at a time. While a press is held, every other view's events are
        // ignored. The press ends only when UP or CANCEL arrives on the same view that was pressed,
        // so a rebind that replaces the tag does not leave the press stuck.
        if (mClickPrice == null || (mClickView == view
                && (motionAction == MotionEvent.ACTION_UP || motionAction == MotionEvent.ACTION_CANCEL))) {
            switch (motionAction) {
                case MotionEvent.ACTION_DOWN:
                    mClickView = view;
                    // The tag is the row price set in onBindViewHolder, so the press stores the
                    // price of the row as it was bound.
                    mClickPrice = (Double) view.getTag();
                    mClickView.setBackgroundResource(R.color.es_trade_click_order_cell_bg_bid_qty_click);
                    mClickY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float currentY = event.getY();
                    // Only vertical travel counts: a DOWN at y=40 and an UP at y=180 give 140,
                    // which is too far for a tap.
                    currentY = Math.abs(mClickY - currentY);

                    if (mItemClickListener != null && mClickPrice != null && mClickView != null) {
                        int id = view.getId();
                        int column = -1;
                        if (id == R.id.es_click_order_view_buy) {
                            column = TRADE_CLICK_COLUMN_TYPE_CANCEL_BUY;
                        } else if (id == R.id.es_click_order_view_buy_qty) {
                            column = TRADE_CLICK_COLUMN_TYPE_BID_QTY;
                        } else if (id == R.id.es_click_order_view_last) {
                            column = TRADE_CLICK_COLUMN_TYPE_LAST_PRICE;
                        } else if (id == R.id.es_click_order_view_sell_qty) {
                            column = TRADE_CLICK_COLUMN_TYPE_ASK_QTY;
                        } else if (id == R.id.es_click_order_view_sell) {
                            column = TRADE_CLICK_COLUMN_TYPE_CANCEL_SELL;
                        }
                        // Restores the resting colour for the quantity and cancel columns; for the
                        // last-price column and an unmatched id (-1) setViewColor changes nothing.
                        setViewColor(column);

                        // An UP with finger travel under 100 pixels counts as a tap and fires the
                        // callback. CANCEL or larger travel counts as a scroll and only restores
                        // the cell colour.
                        if (motionAction == MotionEvent.ACTION_UP && currentY < 100) {
                            mItemClickListener.onItemClick(mClickPrice, column);
                        }
                        // Clearing the price reopens the gate at the top of onTouch, so the next
                        // ACTION_DOWN on any cell can start a new press.
                        mClickView = null;
                        mClickPrice = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Requires mClickView to be set, as it is inside onTouch while a press is held.
     */
    private void setViewColor(int column) {
        switch (column) {
            case TRADE_CLICK_COLUMN_TYPE_BID_QTY:
                mClickView.setBackgroundResource(R.color.es_trade_click_order_cell_bg_bid_qty_normal);
                break;
            case TRADE_CLICK_COLUMN_TYPE_ASK_QTY:
                mClickView.setBackgroundResource(R.color.es_trade_click_order_cell_bg_ask_qty_normal);
                break;
            case TRADE_CLICK_COLUMN_TYPE_CANCEL_BUY:
            case TRADE_CLICK_COLUMN_TYPE_CANCEL_SELL:
                mClickView.setBackgroundResource(R.color.es_viewBkColor);
                break;
            default:
                break;
        }
    }

    public EsClickOrderAdapter(Context context) {
        mContext = context;
        // The list starts empty, so getItemCount is 0 until setData or updateLastPrice fills it.
        mPositionList = new ArrayList<>();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(mContext).inflate(R.layout.es_click_order_view_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Each row stores a tick index, not a price. The price is the index times the current tick
        // size, taken in decimal so that it equals the price as the trade data gives it (the
        // position map's key).
        double price = BigDecimal.valueOf(EsTradePointData.getInstance().getTickPrice())
                .multiply(BigDecimal.valueOf(mPositionList.get(position))).doubleValue();
        BigInteger buyMaxPos;
        BigInteger sellMaxPos;
        // Position sizes on each side at this exact price, handed to the price cell together with
        // the price.
        buyMaxPos = EsTradePointData.getInstance().getPositionByPrice(price, 'B');
        sellMaxPos = EsTradePointData.getInstance().getPositionByPrice(price, 'S');

        // Row position of the last-price index, or -1 if that index is not in the list, in which
        // case no row is marked. With indexes from 119956 down and mPosition 19956, this gives
        // 100000.
        int lastPosition =
                mPositionList.lastIndexOf(mPosition);
        holder.mLastPrice.setPrice(price, buyMaxPos, sellMaxPos, lastPosition == position);
        // The outer buy and sell cells show par order quantities; the inner cells show quote
        // quantities.
        holder.mBuyPrice.setText(EsTradePointData.getInstance().getParOrderQty(price, 'B'));
        holder.mBuyQty.setText(EsTradePointData.getInstance().getQuoteQty(price, 'B'));

        holder.mSellQty.setText(EsTradePointData.getInstance().getQuoteQty(price, 'S'));
        holder.mSellPrice.setText(EsTradePointData.getInstance().getParOrderQty(price, 'S'));

        // Every cell of a row carries the same price, so onTouch only needs the view id to pick
        // the column.
        holder.mBuyPrice.setTag(price);
        holder.mBuyQty.setTag(price);
        holder.mLastPrice.setTag(price);
        holder.mSellQty.setTag(price);
        holder.mSellPrice.setTag(price);

        // All cells share this one listener, so the press state in the adapter's fields covers the
        // whole ladder.
        holder.mBuyPrice.setOnTouchListener(this);
        holder.mBuyQty.setOnTouchListener(this);
        holder.mLastPrice.setOnTouchListener(this);
        holder.mSellQty.setOnTouchListener(this);
        holder.mSellPrice.setOnTouchListener(this);
    }

    @Override
    public int getItemCount() {
        return mPositionList.size();
    }

    /**
     * 设置数据
     *
     * @param positionList 位置列表
     */
    public void setData(List<Integer> positionList) {
        // Keeps the caller's list itself, so later clear and add calls change that list too;
        // nothing is redrawn until the caller notifies.
        mPositionList = positionList;
    }

    public void setFirstAndLastPosition(int firstPosition, int lastPosition) {
        mFirstPosition = firstPosition;
        mLastPosition = lastPosition;
    }

    /**
     * 增加头部数据
     */
    public void addHeaderData() {
        // Reads the first entry, so an empty list throws IndexOutOfBoundsException. Prepends the
        // index one above the top: [10, 9, 8] becomes [11, 10, 9, 8].
        int position = mPositionList.get(0);
        // The copy holds the old entries while the list is cleared and refilled in place, so
        // setData callers keep seeing the same list object.
        List<Integer> tempPositionList = new ArrayList<>(mPositionList);
        mPositionList.clear();
        // 设置positionList
        mPositionList.add(position + 1);
        mPositionList.addAll(tempPositionList);

        notifyDataSetChanged();
    }

    public void addLastData() {
        // Appends the index one below the bottom: [10, 9, 8] becomes [10, 9, 8, 7]; an empty list
        // throws.
        int position = mPositionList.get(getItemCount() - 1);
        mPositionList.add(position - 1);
        notifyDataSetChanged();
    }

    public void updateLastPrice() {
        // The last price is a whole number of ticks; rounding keeps a quotient such as
        // 3991.2 / 0.2 = 19955.999999999996 on its own row.
        mPosition = (int) Math.round(EsTradePointData.getInstance().getLastPrice()
                        / EsTradePointData.getInstance().getTickPrice());
        if (EsTradePointData.getInstance().isLastPriceCentered()) {
            mPositionList.clear();
            // Builds indexes from mPosition + 100000 down to mPosition - 100000. When negatives
            // are hidden, the loop stops right after adding the first index at or below 0. For
            // mPosition 19956 that gives 119956 down to 0, which is 119957 rows. No notify call is
            // made here.
            for (int position = mPosition + NUM_INIT_COUNT;
                 position >= mPosition - NUM_INIT_COUNT; position--) {
                mPositionList.add(position);
                if (position <= 0 && !EsTradePointData.getInstance().isShowNegative()) {
                    return;
                }
            }
        }
    }

    /**
     * Returns an adapter position to scroll to, so the last-price row ends up near the middle of
     * the visible range.
     */
    public int getLastPricePosition() {
        int position = mPositionList.lastIndexOf(mPosition);
        int centerPosition = (mLastPosition + mFirstPosition) / 2;
        // The division is done in ints before Math.ceil, so first 10 and last 25 give 7. A span
        // under 2 gives 0 and falls back to a fixed offset of 5.
        int centerVal = (int) Math.ceil((mLastPosition - mFirstPosition) / 2);
        if (centerVal == 0) {
            return position - 5;
        }

        // Above the centre, the target moves up by half a screen; otherwise it moves down. For row
        // 100000 with 99990..100010 visible, the centre is 100000 and the result is 100010.
        if (position < centerPosition) {
            return position - centerVal;
        } else {
            return position + centerVal;
        }
    }

    /**
     * Holds the five cells of a row; their view ids are the ones onTouch maps to column codes.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mBuyPrice;

        TextView mBuyQty;

        EsTradeClickPriceView mLastPrice;

        TextView mSellQty;

        TextView mSellPrice;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            mBuyPrice = itemView.findViewById(R.id.es_click_order_view_buy);
            mBuyQty = itemView.findViewById(R.id.es_click_order_view_buy_qty);
            mLastPrice = itemView.findViewById(R.id.es_click_order_view_last);
            mSellQty = itemView.findViewById(R.id.es_click_order_view_sell_qty);
            mSellPrice = itemView.findViewById(R.id.es_click_order_view_sell);
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Receives the price taken from the tapped cell's tag and one of the TRADE_CLICK_COLUMN_TYPE
     * codes.
     */
    public interface OnItemClickListener {
        void onItemClick(double price, int column);
    }
}
