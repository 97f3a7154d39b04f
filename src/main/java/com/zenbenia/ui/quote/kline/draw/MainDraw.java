/*
 * Draws the main K-line chart area: one candle per bar and, while a crosshair selection is active,
 * an info panel for the selected bar. The view calls drawTranslated for each bar position to draw
 * its candle, and drawTopValue to draw the panel. drawTopValue chooses the landscape or portrait
 * panel from EsKLineData's isLand flag. Both panels build rows as label--value strings and then
 * split them on the separator, so the label text decides each row's color and layout. The paints
 * are shared mutable state, and each panel draw overwrites the text paint colors.
 */
package com.zenbenia.ui.quote.kline.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zenbenia.data.quote.bean.HisQuoteData;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.ui.R;
import com.zenbenia.ui.data.quote.EsKLineData;
import com.zenbenia.ui.quote.kline.bean.KLineEntity;
import com.zenbenia.ui.quote.kline.view.EsKLineDayView;
import com.zenbenia.ui.util.EsQuoteUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * K线主图区域绘制
 */

public class MainDraw implements IKLineDraw {
    /**
     * Separates label from value in panel rows. String.split treats it as a regex, but it has no
     * special characters, so it matches literally. No label or formatted value may contain it, or
     * the row splits into the wrong parts.
     */
    private static final String DOUBLE_LINE_STRING = "--";

    //蜡烛是否实心
    private boolean mCandleSolid = false;

    /**
     * Full candle body width; drawCandle uses half of it as the offset on each side of the bar's
     * x.
     */
    private float mCandleWidth = 0;
    /**
     * Base stroke width for wicks and body outlines, before the scaleX adjustment in drawCandle.
     */
    private float mCandleLineWidth = 0;

    /**
     * Despite its name, this paint takes the price_up resource color. It draws candles where openY
     * > closeY, and flat candles.
     */
    private Paint mRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws candles where openY < closeY, in the price_down resource color.
     */
    private Paint mGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mLastPricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSelectFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Used to resolve skin colors and label strings on every panel draw.
     */
    private Context mContext;

    public MainDraw(Context context) {
        this.mContext = context;
        // The two candle colors are read only here, while the panel colors are re-read from the
        // skin on each draw.
        mRedPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_price_up_green));
        mGreenPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_price_down_green));
    }

    /**
     * With false, the default, bodies drawn with mRedPaint are hollow outlines. The other two
     * candle branches never read this flag.
     */
    public void setCandleSolid(boolean candleSolid) {
        this.mCandleSolid = candleSolid;
    }

    /**
     * 设置蜡烛实体宽度
     */
    public void setCandleWidth(float candleWidth) {
        this.mCandleWidth = candleWidth;
    }

    /**
     * 设置影线细线宽
     */
    public void setCandleLineWidth(float candleLineWidth) {
        this.mCandleLineWidth = candleLineWidth;
    }

    /**
     * Also sets the font metrics that both panels use for row height.
     */
    public void setSelectorTextSize(float textSize) {
        mSelectTextPaint.setTextSize(textSize);
    }

    public void setSelectorPriceSize(float textSize) {
        mSelectPricePaint.setTextSize(textSize);
    }

    public void setSelectorTextColor(int color) {
        mSelectTextPaint.setColor(color);
    }

    public void setSelectorPriceColor(int color) {
        mSelectPricePaint.setColor(color);
    }

    public void setSelectorBackgroundColor(int color) {
        mSelectBackgroundPaint.setColor(color);
    }

    public void setSelectFramePaintColor(int color) {
        mSelectFramePaint.setColor(color);
    }

    public void setLastPricePaint(int color) {
        mLastPricePaint.setColor(color);
    }

    /**
     * 绘制蜡烛
     *
     * @param canvas
     * @param x      坐标
     * @param high   最高
     * @param low    最低
     * @param open   开盘
     * @param close  收盘
     */
    private void drawCandle(EsKLineDayView view, Canvas canvas, float x, double high, double low, double open, double close) {
        // Converts the four prices to screen y through the view's main-area mapping. The branches
        // below compare these y values, not the prices.
        float highY = (float) view.getMainY(high);
        float lowY = (float) view.getMainY(low);
        float openY = (float) view.getMainY(open);
        float closeY = (float) view.getMainY(close);

        // When scaleX ≥ 1 the wick is stroked at mCandleLineWidth / scaleX. For example, a width
        // of 2 at scaleX 2 is stroked at 1.
        final float scaleX = view.getScaleX();
        //scaleX< 1 的时候不缩放线宽，无论如何都保持最小值为线宽的默认值，看起来更清晰一些
        final float candleLineWidth = scaleX < 1 ? mCandleLineWidth : mCandleLineWidth / scaleX;

        //求半径，防止缩放时出现的一些小间隙 \ /溢出 \ /深色的线，
        float r = mCandleWidth / 2;
        // Wicks run from high to the body top and from the body bottom to low, so they stop at the
        // body edges and never cross a hollow body.
        if (openY > closeY) {
            mRedPaint.setStrokeWidth(candleLineWidth);
            mRedPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(x, highY, x, closeY, mRedPaint);
            canvas.drawLine(x, openY, x, lowY, mRedPaint);
            //非实心样式改为空心画笔
            if (!mCandleSolid) mRedPaint.setStyle(Paint.Style.STROKE);

            // canvas.scale(1, scaleX) multiplies y by scaleX, so both body edges are first divided
            // by it. For example, closeY 120 at scaleX 2 is drawn at 60 and lands back at 120.
            // save/restore keeps the scale from reaching later drawing.
            canvas.save();
            canvas.scale(1, scaleX);
            canvas.drawRect(x - r, closeY / scaleX, x + r, openY / scaleX, mRedPaint);
            canvas.restore();
        } else if (openY < closeY) {
            // The paint style is never set in this branch, so the body uses mGreenPaint's current
            // style. This class never changes it from Paint's default fill. A single wick from
            // high to low is drawn, and the body drawn after it covers the part of the wick inside
            // it.
            mGreenPaint.setStrokeWidth(candleLineWidth);
            canvas.drawLine(x, highY, x, lowY, mGreenPaint);
            canvas.save();
            canvas.scale(1, scaleX);
            // The body outline uses the unadjusted base width, drawn inside the scaled canvas.
            mGreenPaint.setStrokeWidth(mCandleLineWidth);
            canvas.drawRect(x - r, openY / scaleX, x + r, closeY / scaleX, mGreenPaint);
            canvas.restore();
        } else {
            // When open equals close, a horizontal dash one body wide marks the level, then a full
            // wick is drawn. The style is reset to fill because the hollow branch may have left it
            // as stroke.
            mRedPaint.setStyle(Paint.Style.FILL);
            mRedPaint.setStrokeWidth(mCandleLineWidth);
            canvas.drawLine(x - r, openY, x + r, closeY, mRedPaint);
            mRedPaint.setStrokeWidth(candleLineWidth);
            canvas.drawLine(x, highY, x, lowY, mRedPaint);
        }
    }


    /**
     * 十字线选择视图
     */
    private void drawKLineSelectorPortrait(EsKLineDayView view, Canvas canvas) {
        // Row spacing comes from the text paint's font ascent and descent.
        final Paint.FontMetrics metrics = mSelectTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float space = view.getDimension(R.dimen.x3);
        float padding = view.getTopPadding();

        // The panel reads the selection from the view, not from the position passed to
        // drawTopValue.
        int selectIndex = view.getSelectIndex();
        final HisQuoteData point = (HisQuoteData) view.getItem(selectIndex);
        final HisQuoteData lastPoint = point.getPreKlineEntity();
        // This base is used only for coloring prices at line 268 onward. With no previous bar it
        // is the open, as in the landscape panel.
        final double lastPrice = (lastPoint != null) ? lastPoint.getClosePrice() : point.getOpenPrice();  //前一根K线收盘价，没有数据则为开盘价
        final double price = point.getClosePrice();                //收盘价

        final double openPrice = point.getOpenPrice();
        final double highPrice = point.getHighPrice();
        final double lowPrice = point.getLowPrice();
        final double settlePrice = point.getSettlePrice();  // 结算价

        final BigInteger currentPosition;
        final double compareUpDownPrice;  // 用来作为“涨跌” 和 “涨跌幅”计算的基准

        // 根据设置选择“涨跌” 和 “涨跌幅”的计算基准
        int priceCalculateMethod = EsSPHelperProxy.getPriceCalculateMethod();

        // The change base depends on the saved setting: 0 uses the previous settle, 1 the previous
        // close, and any other value the open. For example, with setting 1, a previous close of
        // 100 and a close of 103, the change is 3 and the percent is 3.
        if (point.getPreKlineEntity() == null) {
            // 没有前一个点则和开盘价比较
            compareUpDownPrice = openPrice;
            currentPosition = point.getPosition();
        } else {
            if (priceCalculateMethod == 0) {
                // 按照结算价计算
                compareUpDownPrice = point.getPreKlineEntity().getSettlePrice();
            } else if (priceCalculateMethod == 1) {
                // 按照收盘价计算
                compareUpDownPrice = point.getPreKlineEntity().getClosePrice();
            } else {
                // 按照开盘价计算
                compareUpDownPrice = openPrice;
            }
            // Position change from the previous bar. For example, 1200 − 1000 = 200. On the first
            // bar the full position is used.
            currentPosition = point.getPosition().subtract(point.getPreKlineEntity().getPosition());
        }

        double upDown = price - compareUpDownPrice;  // 涨跌

        // 涨跌幅 = ((收盘价 - 分析基准) * 100) /  | (分析基准价格) |
        double upDownPercent = upDown * 100 / Math.abs(compareUpDownPrice);  //涨跌幅（%）

        List<String> stringList = new ArrayList<>();
        // In minute views the time row gets an hour-minute second part, which gives it a value
        // line and makes the panel one line taller.
        boolean isMinView = EsKLineData.getInstance().isMinTick() || EsKLineData.getInstance().isMinDayLine();  // 是否是分时，日内分时图
        if (isMinView) { //  如果是分时图，日内分时图  需要显示时分
            stringList.add(view.getShowYearMonthTime(point) + DOUBLE_LINE_STRING + view.getShowHourMinTime(point));
        } else {
            stringList.add(view.getShowYearMonthTime(point));
        }
        stringList.add(getString(R.string.es_quote_price_open) + DOUBLE_LINE_STRING + view.formatPrice(openPrice));
        stringList.add(getString(R.string.es_quote_price_high) + DOUBLE_LINE_STRING + view.formatPrice(highPrice));
        stringList.add(getString(R.string.es_quote_price_low) + DOUBLE_LINE_STRING + view.formatPrice(lowPrice));
        stringList.add(getString(R.string.es_quote_price_close) + DOUBLE_LINE_STRING + view.formatPrice(price));
        stringList.add(getString(R.string.es_quote_price_change) + DOUBLE_LINE_STRING + view.formatPrice(upDown));
        stringList.add(getString(R.string.es_quote_price_amount_increase) + DOUBLE_LINE_STRING + view.formatPercentage(upDownPercent));
        stringList.add(getString(R.string.es_quote_qty_turnover) + DOUBLE_LINE_STRING + EsQuoteUtil.dealLargeQty(view.getContext(), point.getVolume()));
        stringList.add(getString(R.string.es_quote_qty_inventory) + DOUBLE_LINE_STRING + EsQuoteUtil.dealLargeQty(view.getContext(), point.getPosition()));
        // This row ends with the separator, so split drops the empty tail and leaves one part;
        // rows after the first that split into one part are colored by the sign of the position
        // change at line 262.
        stringList.add(EsQuoteUtil.dealLargeQty(view.getContext(), currentPosition) + DOUBLE_LINE_STRING);
        stringList.add(getString(R.string.es_quote_price_settle) + DOUBLE_LINE_STRING + view.formatPrice( settlePrice));

        // The portrait panel stacks each value under its label, so it is narrower than the
        // landscape one.
        float width = view.getDimension(R.dimen.y190) + space * 2;           //设置窗口宽度

        // Each row is counted as two lines. For example, 11 rows with textHeight 20 and space 3
        // give 440 + 132 − 10 = 562, or 585 in a minute view.
        float height = (stringList.size() * 2 * textHeight + stringList.size() * 2 * space)
                - textHeight / 2;
        if (isMinView) {
            height += textHeight + space;
        }

        float left;
        float priceTopOfLeft = 0;
        float translatedX;
        translatedX = view.translateXToX(view.getX(selectIndex));
        // When the selected bar is right of centre, the panel sits at the left edge; otherwise it
        // sits at the right edge. This keeps it off the selected bar.
        left = translatedX > view.getViewWidth() / 2.0F ? space : view.getViewWidth() - width - space;

        float top = padding;

        //背景
        RectF r = new RectF(left, top, left + width, top + height);
        // The fill is drawn first and the stroked frame over it, on the same rectangle.
        canvas.drawRect(r, mSelectBackgroundPaint);
        mSelectFramePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, mSelectFramePaint);

        priceTopOfLeft = left + space;
        float priceTop = top + space + textHeight;

        // This overwrites any color set through setSelectorPriceColor on each draw.
        mSelectPricePaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_black)); //文字
        String dateLongPress = view.getLongPressStringValue();
        // The long-press string is the first line, above all rows.
        canvas.drawText(dateLongPress, priceTopOfLeft, priceTop, mSelectPricePaint);

        for (int i = 0; i < stringList.size(); i++) {
            String itemStr = stringList.get(i);
            // Each row starts one line plus one space below the previous content.
            priceTop += textHeight + space;
            String[] itemStrArr = itemStr.split(DOUBLE_LINE_STRING);  // --

            // In minute views the time value is also blue, because the time row matches none of
            // the label checks below.
            if (i == 0) {
                // 时间文字
                mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_blue));
            } else {
                mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_text_paint));
            }

            if (itemStrArr.length == 1 && i != 0) {
                setPercentTextColor(currentPosition.doubleValue());
            }
            canvas.drawText(itemStrArr[0], priceTopOfLeft, priceTop, mSelectTextPaint);

            if (itemStrArr.length == 2) {
                // Price rows are colored against lastPrice, while the change rows use
                // compareUpDownPrice. With setting 0, for example, the change can be negative
                // while the close is still colored as a rise.
                if (itemStrArr[0].equals(getString(R.string.es_quote_price_open))) {
                    setNumTextColor(openPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_high))) {
                    setNumTextColor(highPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_low))) {
                    setNumTextColor(lowPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_close))) {
                    setNumTextColor(price, lastPrice);
                }  else if (itemStrArr[0].equals(getString(R.string.es_quote_price_settle))) {
                    setNumTextColor(settlePrice, lastPrice);
                }  else if (itemStrArr[0].equals(getString(R.string.es_quote_qty_turnover)) ||
                        itemStrArr[0].equals(getString(R.string.es_quote_qty_inventory))) {
                    mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_volume_inventory));
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_change))) {
                    setPercentTextColor(upDown);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_amount_increase))) {
                    setPercentTextColor(upDownPercent);
                }
                // The value goes on its own line under the label, at the same left x.
                priceTop += textHeight;
                canvas.drawText(itemStrArr[1], priceTopOfLeft, priceTop, mSelectTextPaint);
            }
        }
    }

    /**
     * 全屏的十字线选择视图
     * @param view
     * @param canvas
     */
    private void drawKLineSelectorLandscape(EsKLineDayView view, Canvas canvas) {
        final Paint.FontMetrics metrics = mSelectTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The same layout values as the portrait panel, but here each label and value share one
        // line.
        float space = view.getDimension(R.dimen.x3);
        float padding = view.getTopPadding();

        int selectIndex = view.getSelectIndex();
        final HisQuoteData point = (HisQuoteData) view.getItem(selectIndex);
        final double price = point.getClosePrice(); //收盘价

        final double openPrice = point.getOpenPrice();
        final double highPrice = point.getHighPrice();
        final double lowPrice = point.getLowPrice();
        final double settlePrice = point.getSettlePrice();  // 结算价

        // 全屏时以前一根K线的收盘价为基准计算涨跌和涨跌幅，没有前一根则以开盘价为基准
        double upDown = price - openPrice;
        // This starts from the open as the base and the full position. Both are replaced when a
        // previous bar exists.
        BigInteger currentPosition = BigInteger.ZERO;
        double upDownPercent = upDown * 100 / Math.abs(openPrice);  //涨跌幅（%）
        double lastPrice = openPrice;
        // This panel ignores the price-calculation setting that the portrait panel reads.
        if (point.getPreKlineEntity() != null) {
            lastPrice = point.getPreKlineEntity().getClosePrice();
            upDown = price - lastPrice;
            upDownPercent = upDown * 100 / Math.abs(lastPrice);  //涨跌幅（%）

            currentPosition = point.getPosition().subtract(point.getPreKlineEntity().getPosition());
        } else {
            currentPosition = point.getPosition();
        }

        List<String> stringList = new ArrayList<>();
        boolean isMinView = EsKLineData.getInstance().isMinTick() || EsKLineData.getInstance().isMinDayLine();  // 是否是分时，日内分时图
        if (isMinView) { //  如果是分时图，日内分时图  需要显示时分
            stringList.add(view.getShowYearMonthTime(point) + DOUBLE_LINE_STRING + view.getShowHourMinTime(point));
        } else {
            stringList.add(view.getShowYearMonthTime(point));
        }
        stringList.add(getString(R.string.es_quote_price_open) + DOUBLE_LINE_STRING + view.formatPrice(openPrice));
        stringList.add(getString(R.string.es_quote_price_high) + DOUBLE_LINE_STRING + view.formatPrice(highPrice));
        stringList.add(getString(R.string.es_quote_price_low) + DOUBLE_LINE_STRING + view.formatPrice(lowPrice));
        stringList.add(getString(R.string.es_quote_price_close) + DOUBLE_LINE_STRING + view.formatPrice(price));
        stringList.add(getString(R.string.es_quote_price_change) + DOUBLE_LINE_STRING + view.formatPrice(upDown));
        stringList.add(getString(R.string.es_quote_price_amount_increase) + DOUBLE_LINE_STRING + view.formatPercentage(upDownPercent));
        stringList.add(getString(R.string.es_quote_qty_turnover) + DOUBLE_LINE_STRING + EsQuoteUtil.dealLargeQty(view.getContext(), point.getVolume()));
        stringList.add(getString(R.string.es_quote_qty_inventory) + DOUBLE_LINE_STRING + EsQuoteUtil.dealLargeQty(view.getContext(), point.getPosition()));
        // The leading separator makes split return an empty label and the quantity. The
        // empty-label branch then colors the quantity by its sign and right-aligns it.
        stringList.add(DOUBLE_LINE_STRING + EsQuoteUtil.dealLargeQty(view.getContext(), currentPosition) + DOUBLE_LINE_STRING);
        stringList.add(getString(R.string.es_quote_price_settle) + DOUBLE_LINE_STRING + view.formatPrice(settlePrice));

        // Wider than portrait to fit label and value on one line. For example, the height for 11
        // rows with textHeight 20 and space 3 is 12·20 + 14·3 = 282.
        float width = view.getDimension(R.dimen.y240) + space * 2;           //设置窗口宽度

        // 全屏时 多显示了一行
        float height = ((stringList.size() + 1) * textHeight + (stringList.size() + 3) * space);

        float left;
        float priceTopOfLeft = 0;
        float translatedX;
        translatedX = view.translateXToX(view.getX(selectIndex));
        left = translatedX > view.getViewWidth() / 2.0F ? space : view.getViewWidth() - width - space;

        float top = padding;
        // The right edge is used to right-align the values.
        float right = left + width;
        //背景
        RectF r = new RectF(left, top, left + width, top + height);
        canvas.drawRect(r, mSelectBackgroundPaint);
        mSelectFramePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(r, mSelectFramePaint);

        priceTopOfLeft = left + space;
        float priceTop = top + space + textHeight;

        mSelectPricePaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_black)); //文字
        String dateLongPress = view.getLongPressStringValue();
        canvas.drawText(dateLongPress, priceTopOfLeft, priceTop, mSelectPricePaint);

        for (int i = 0; i < stringList.size(); i++) {
            String itemStr = stringList.get(i);
            priceTop += textHeight + space;
            String[] itemStrArr = itemStr.split(DOUBLE_LINE_STRING);  // --

            if (i == 0) {
                // 时间文字
                mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_blue));
            } else {
                mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_text_paint));
            }

            // Labels are left-aligned. The position-change row's empty label draws nothing.
            canvas.drawText(itemStrArr[0], priceTopOfLeft, priceTop, mSelectTextPaint);

            if (itemStrArr.length == 2) {
                if (itemStrArr[0].equals(getString(R.string.es_quote_price_open))) {
                    setNumTextColor(openPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_high))) {
                    setNumTextColor(highPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_low))) {
                    setNumTextColor(lowPrice, lastPrice);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_close))) {
                    setNumTextColor(price, lastPrice);
                }  else if (itemStrArr[0].equals(getString(R.string.es_quote_price_settle))) {
                    setNumTextColor(settlePrice, lastPrice);
                }  else if (itemStrArr[0].equals(getString(R.string.es_quote_qty_turnover)) ||
                        itemStrArr[0].equals(getString(R.string.es_quote_qty_inventory))) {
                    mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_volume_inventory));
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_change))) {
                    setPercentTextColor(upDown);
                } else if (itemStrArr[0].equals(getString(R.string.es_quote_price_amount_increase))) {
                    setPercentTextColor(upDownPercent);
                } else if ("".equals(itemStrArr[0])) {
                    // Zero or a rise in position gets the rise color.
                    setPercentTextColor(currentPosition.doubleValue());
                }

                // Values are right-aligned against the frame. For example, with right 500, space 3
                // and a text width of 40, drawing starts at x 457.
                canvas.drawText(itemStrArr[1], right - space - mSelectTextPaint.measureText(itemStrArr[1]), priceTop, mSelectTextPaint);
            }
        }
    }

    /**
     * Colors by sign alone. Zero counts as a rise, so a change of 0.00 shows in the rise color.
     */
    private void setPercentTextColor(double result) {
        if (result < 0) {
            mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_green)); // 跌
        } else {
            mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_red)); // 涨
        }
    }

    /**
     * A price equal to its base also gets the rise color.
     */
    private void setNumTextColor(double price, double lastPrice) {
        if (price < lastPrice) {
            mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_green)); // 价格比基准价格小
        } else {
            mSelectTextPaint.setColor(SkinCompatResources.getColor(mContext, R.color.es_kline_main_draw_quote_panel_red)); // 价格不小于基准价格
        }
    }

    private String getString(@StringRes int strRes) {
        // Both panels recognize rows by comparing against these strings, so the labels must be
        // distinct.
        return mContext.getResources().getString(strRes);
    }

    // 无须实现
    @Override
    public boolean isDoubleLine(@NonNull EsKLineDayView view, int position, float x) {
        // The main area never reports a double line at a position.
        return false;
    }

    /**
     * Color and width setters from the interface are ignored. Candle colors come from the skin in
     * the constructor.
     */
    @Override
    public void setMaxColor(int maxColor) {
        // 无须实现
    }

    @Override
    public void setMidColor(int midColor) {
        // 无须实现
    }

    @Override
    public void setMinColor(int minColor) {
        // 无须实现
    }

    @Override
    public void setFourthColor(int pointColor) {
        // 无须实现
    }

    @Override
    public void setFifthColor(int fifthColor) {
        // 无须实现
    }

    @Override
    public void setSixthColor(int sixthColor) {
        // 无须实现
    }

    @Override
    public void setSeventhColor(int seventhColor) {
        // 无须实现
    }

    @Override
    public void setEighthColor(int eighthColor) {
        // 无须实现
    }

    @Override
    public void setLineWidth(float lineWidth) {
        // 无须实现
    }

    @Override
    public void setTextSize(float textSize) {
        // 无须实现
    }

    @Override
    public void drawTranslated(float lastX, float curX, @NonNull Canvas canvas, @NonNull EsKLineDayView view, int position) {
        // lastX is unused. A bar with no data draws no candle.
        final HisQuoteData point = view.getAdapterHisQuoteData(position);
        if (point != null) {
            drawCandle(view, canvas, curX, point.getHighPrice(), point.getLowPrice(), point.getOpenPrice(), point.getClosePrice());
        }
    }

    @Override
    public void drawTopValue(@NonNull Canvas canvas, @NonNull EsKLineDayView view, int position, float x, float y) {
        // 没有数据，不绘制十字线
        if (view.getItem(position) == null) {
            return;
        }
        // The panel is drawn only when the view allows a crosshair.
        if (view.canDrawCross()) {
            // 显示十字线选择视图
            if (EsKLineData.getInstance().isLand()) {
                drawKLineSelectorLandscape(view, canvas);
            } else {
                drawKLineSelectorPortrait(view, canvas);
            }
        }
    }

    @Override
    public double getMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        // All four range methods return 0 for any input.
        return 0;
    }

    @Override
    public double getMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return 0;
    }

    @Override
    public double getSubMaxValue(HisQuoteData point, KLineEntity kLineEntity) {
        return 0;
    }

    @Override
    public double getSubMinValue(HisQuoteData point, KLineEntity kLineEntity) {
        return 0;
    }
}
