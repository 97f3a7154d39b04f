/*
 * Paints the order book and the latest trades as rows of name, price and volume. getPankouLines
 * turns the IPChengJiao source's stock record into strings, and onDraw colours each price against
 * a reference price and draws a divider before the trades. setHaveFiveDang chooses five levels or
 * one and updateData sets how many trades are listed, so either must run after the source is set
 * for the depth to match the data. A release anywhere on the view fires the click listener.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.galrero.hqunit.data.PbHQRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 图表右侧的盘口面板：上半部分为卖五至买五（只有一档时为卖一、买一），下半部分为最近的成交明细
 */
public class PbFFWuDangView extends View {

    public interface OnViewClickListener {
        void onClick();
    }

    /**
     * compact selects the 10dp text size instead of 11dp, and row height follows from it.
     */
    private final boolean compact;
    private boolean forStock;
    /**
     * Set only by setHaveFiveDang; setIPChengjiao leaves it unchanged.
     */
    private boolean haveFiveDang;
    /**
     * True lists 10 trade rows and false lists 5; see getDealRows.
     */
    private boolean showSingleLine = true;
    private IPChengJiao chengJiao;
    private OnViewClickListener clickListener;
    private final Paint paint = new Paint();

    public PbFFWuDangView(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        paint.setAntiAlias(true);
        paint.setTextSize(PbViewTools.dip2px(context, compact ? 10 : 11));
    }

    /**
     * Makes formatVolume divide volumes by the lot size.
     */
    public void setForStock(boolean forStock) {
        this.forStock = forStock;
        invalidate();
    }

    /**
     * 行情有五档时显示五档，否则只显示一档
     */
    public void setHaveFiveDang() {
        PbStockRecord record = chengJiao == null ? null : chengJiao.getStockRecord();
        haveFiveDang = false;
        if (record != null && record.HQRecord != null) {
            PbHQRecord hq = record.HQRecord;
            // Scanning starts at index 1. A nonzero buy or sell price at any deeper level means
            // five levels, while index 0 alone gives the single-level layout. sellPrice is indexed
            // as far as buyPrice.
            for (int i = 1; i < hq.buyPrice.length; i++) {
                if (hq.buyPrice[i] != 0 || hq.sellPrice[i] != 0) {
                    haveFiveDang = true;
                    break;
                }
            }
        }
        invalidate();
    }

    public void setIPChengjiao(IPChengJiao chengJiao) {
        this.chengJiao = chengJiao;
        invalidate();
    }

    public void setViewClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Stores the trade row count first, then recomputes the depth and redraws.
     */
    public void updateData(boolean bShowSingleLine) {
        showSingleLine = bShowSingleLine;
        setHaveFiveDang();
    }

    public void updateWuDangPrices() {
        invalidate();
    }

    public void onThemeChanged() {
        invalidate();
    }

    private String formatPrice(int price, PbStockRecord record) {
        if (price == 0) {
            return "--";
        }
        // A zero rate is treated as 1. For example, price 123450 with rate 100 and PriceDecimal 2
        // gives "1234.50", while a zero price shows "--".
        int rate = record.PriceRate == 0 ? 1 : record.PriceRate;
        return String.format(Locale.US, "%." + Math.max(0, (int) record.PriceDecimal) + "f", 1.0 * price / rate);
    }

    private String formatVolume(double volume, PbStockRecord record) {
        // 个股按手显示（合约的每手数量）
        double value = forStock ? volume / Math.max(1, record.VolUnit) : volume;
        return String.format(Locale.US, "%d", (long) value);
    }

    /**
     * 面板各行：名称、价格、量。卖档在上（卖五到卖一），买档在下（买一到买五），其后为最近的成交明细（时间、价格、量），
     * 按右侧逐笔成交排序：由上至下为最新的在上，由下至上为最新的在下
     */
    public ArrayList<String[]> getPankouLines() {
        ArrayList<String[]> lines = new ArrayList<>();
        PbStockRecord record = chengJiao == null ? null : chengJiao.getStockRecord();
        if (record == null || record.HQRecord == null) {
            return lines;
        }
        PbHQRecord hq = record.HQRecord;
        // The level count is capped at 5 and at the array length; otherwise only index 0 is used.
        int levels = haveFiveDang ? Math.min(5, hq.sellPrice.length) : 1;
        // Sells are added in reverse, so with five levels the rows run sell 5 down to sell 1 and
        // then buy 1 to buy 5, meeting at level 1.
        for (int i = levels - 1; i >= 0; i--) {
            lines.add(new String[]{"卖" + (i + 1), formatPrice(hq.sellPrice[i], record), formatVolume(hq.sellVolume[i], record)});
        }
        for (int i = 0; i < levels; i++) {
            lines.add(new String[]{"买" + (i + 1), formatPrice(hq.buyPrice[i], record), formatVolume(hq.buyVolume[i], record)});
        }
        ArrayList<PbCJListData> deals = chengJiao.getDeals();
        if (deals != null) {
            // from skips all but the last getDealRows() trades. With 25 deals and 10 rows, from =
            // 15, so indices 15 to 24 are listed.
            int from = Math.max(0, deals.size() - getDealRows());
            boolean newestAtBottom = PbSettingDataManager.getRightCjDetailIndex() == 1;
            for (int n = 0; n < deals.size() - from; n++) {
                // A setting of 1 reads forward from from; otherwise it reads backward from the
                // last deal, giving indices 24, 23, ... 15 in the example above.
                PbCJListData deal = deals.get(newestAtBottom ? from + n : deals.size() - 1 - n);
                // time is read as HHMMSS, so 93512 gives 09:35 (93512/10000 = 9, 93512/100 % 100 =
                // 35).
                lines.add(new String[]{String.format(Locale.US, "%02d:%02d", deal.time / 10000 % 100, deal.time / 100 % 100),
                        formatPrice(deal.price, record), formatVolume(deal.volume, record)});
            }
        }
        return lines;
    }

    private int getDealRows() {
        return showSingleLine ? 10 : 5;
    }

    private int colorOf(String[] line, PbStockRecord record) {
        // A reference of zero makes every row neutral.
        int base = PbViewTools.getCustomZDPrice(record);
        try {
            // The formatted price is parsed back and rescaled by PriceRate to compare with the
            // integer reference, so "1234.50" at rate 100 rounds to 123450. A "--" price throws
            // and falls through to the neutral colour.
            double price = Double.parseDouble(line[1]) * (record.PriceRate == 0 ? 1 : record.PriceRate);
            if (base == 0 || Math.round(price) == base) {
                return PbFFConstants.getZDCenterTextColor();
            }
            // Prices above the reference get the yang colour, and prices below it get the yin
            // colour.
            return price > base ? PbFFConstants.getYangCandleColor() : PbFFConstants.getYinCandleColor();
        } catch (NumberFormatException e) {
            return PbFFConstants.getZDCenterTextColor();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The record is read here only for colouring; the rows themselves come from
        // getPankouLines.
        PbStockRecord record = chengJiao == null ? null : chengJiao.getStockRecord();
        ArrayList<String[]> lines = getPankouLines();
        if (record == null || lines.isEmpty()) {
            return;
        }
        // Rows are 1.6 text sizes apart, and y is the text baseline, starting one row down.
        float rowHeight = paint.getTextSize() * 1.6f;
        float y = rowHeight;
        int width = getWidth();
        // levels * 2 is the index of the first trade row: 2 with one level, 10 with five.
        int levels = haveFiveDang ? 5 : 1;
        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i);
            // Before the first trade row, a divider is drawn half a row above the baseline, and
            // all later rows shift down half a row.
            if (i == levels * 2) {
                paint.setColor(PbFFConstants.getBaseLineColor());
                canvas.drawLine(0, y - rowHeight / 2, width, y - rowHeight / 2, paint);
                y += rowHeight / 2;
            }
            paint.setColor(PbFFConstants.getZDCenterTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            // The name is left-aligned at 2px, the price is centred, and the volume is
            // right-aligned 2px from the edge.
            canvas.drawText(line[0], 2, y, paint);
            paint.setColor(colorOf(line, record));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(line[1], width / 2f, y, paint);
            paint.setColor(PbFFConstants.getZDCenterTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line[2], width - 2, y, paint);
            y += rowHeight;
            // Drawing stops once the next baseline passes the view's bottom, so extra rows are not
            // drawn.
            if (y > getHeight()) {
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any ACTION_UP with a listener set counts as a click; the position is not checked.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            clickListener.onClick();
            return true;
        }
        // Returning true on ACTION_DOWN keeps the gesture, so the later ACTION_UP is delivered
        // here.
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
