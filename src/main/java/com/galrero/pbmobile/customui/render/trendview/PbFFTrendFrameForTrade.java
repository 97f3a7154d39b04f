/*
 * Builds a trend frame for a trade screen. The constructor sets up a TJD data injector whose
 * refresh callback redraws the frame. That injector's untriggered line is handed to the view
 * through a read-only line-trade source. The trend view draws a centred hint box below the top
 * grid line unless it was opened from the trend detail page. Double tap jumps to stock detail, and
 * stock changes reach the injector after the parent has handled them.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.galrero.pbmobile.customui.render.IPDetail;
import com.galrero.pbmobile.customui.render.PbDataInjectorForTJD;
import com.galrero.pbmobile.stockdetail.util.PbLineTradeDataInjector;
import com.galrero.uimanager.data.cloudtrade.PbLineTradeModel;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbFFTrendFrameForTrade extends PbFFTrendFrame {


    public PbFFTrendFrameForTrade(Context context, IPTrendData ipTrendData) {
        super(context, ipTrendData);

        // showLineTrade() is overridable; in this class it returns true, so the injector is set up
        // during construction.
        if (showLineTrade()) {
            initTJDData(ipTrendData);
        }

    }

    /**
     * The injector is created only while the field is null, so repeated calls keep the same
     * injector and refresh callback; the two setters run on every call.
     */
    protected void initTJDData(IPDetail ipData) {
        if (dataInjector == null) {
            // When the injector reports new TJD data, the frame redraws through updateData().
            dataInjector = new PbDataInjectorForTJD(ipData, () -> onTjdRefresh()
            );
        }
        setInjectorForTJD(dataInjector);
        // The source only reads. Reset, price and mode setters ignore their calls and the mode is
        // fixed at 1, so getLineTradeData returns whatever untriggered line the injector holds at
        // that moment.
        setLineTradeSource(new PbLineTradeDataInjector() {
            @Override
            public PbLineTradeModel getLineTradeData() {
                return dataInjector.getUntriggerLine();
            }

            @Override
            public int getEditMode() {
                return 1;
            }

            @Override
            public void resetLineTradeData() {

            }

            @Override
            public void setLineTradePrice(float price) {

            }

            @Override
            public void setEditMode(int mode) {

            }
        });
    }

    private void onTjdRefresh() {
        updateData();
    }


    @Override
    protected PbFFTrendView createTrendView(Context context) {
        return new PbFFTrendView(context,this.trendData) {
            @Override
            protected void drawSomethingElse(Canvas canvas) {
                drawDoubleTapHint(canvas);
            }

            // Skipped on the trend detail page; otherwise draws a filled box 118 dp by 20 dp,
            // centred horizontally and 5 dp below mLineTopY.
            protected void drawDoubleTapHint(Canvas canvas) {

                if (mbIsFromTrendDetailPage) {
                    return;
                }
                Context context = getContext();

                float sw = (float) (mClientRect.right - mClientRect.left);

                float hintWidth = PbViewTools.dip2px(context, 118);
                float hintHeight = PbViewTools.dip2px(context, 20);
                float margin = PbViewTools.dip2px(context, 5);

                // Example: a client width of 400 px with the hint at 236 px (density 2) gives
                // hintLeft = left + 82, which centres the box.
                float hintLeft = (float) mClientRect.left + (float) ((sw - hintWidth) / 2.0);
                float hintTop = mLineTopY + margin;

                float hintRight = hintLeft + hintWidth;
                float hintBottom = hintTop + hintHeight;

                RectF rectF = new RectF();

                //画框
                mPaint.setStrokeWidth(2.0f);
                // mPaint is the view's shared paint, so the stroke, colour and style set here stay
                // on it for later draws; the text step resets only the stroke width, colour and
                // size.
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_8_17"));
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                rectF.set(hintLeft, hintTop, hintRight, hintBottom);
                canvas.drawRect(rectF, mPaint);

                //画文字
                mPaint.setStrokeWidth(0.0f);
                mPaint.setColor(PbThemeManager.getInstance().getColorById("c_1_14"));
                mPaint.setTextSize(PbViewTools.dip2px(context, 12));

                String doubleTapHint = "双击走势进入K线";
                // The leftover width is split equally, so left + offset and right - offset frame
                // exactly the measured text; top and bottom are each inset 8 dp.
                int alignOffset = (int) (( hintWidth - (int)mPaint.measureText(doubleTapHint)) / 2.0f);

                PbViewTools.DrawText(
                        canvas,
                        doubleTapHint,
                        (int)hintLeft + alignOffset,
                        (int)hintRight - alignOffset,
                        (int)hintTop + PbViewTools.dip2px(context, 8),
                        (int)hintBottom - PbViewTools.dip2px(context, 8),
                        mPaint);
            }
        };
    }

    @Override
    protected boolean isForTrade() {
        return true;
    }

    /**
     * Asks the injector for the untriggered line, then runs its stock-change handling; nothing
     * happens before the injector exists.
     */
    protected void getTJD() {
        if (dataInjector != null) {
            dataInjector.queryUnTriggerLine();
            dataInjector.onStockChange();
        }
    }

    @Override
    public void onStockChange() {
        // The parent switches the stock first, then the injector is told so its TJD data follows
        // the new stock.
        super.onStockChange();
        if (dataInjector != null) {
            dataInjector.onStockChange();
        }
    }

    @Override
    protected void doubleTap() {
        jumpToStockDetail();
    }

    @Override
    protected boolean isBlockPop() {
        return false;
    }


    public boolean showLineTrade() {
        return true;
    }

    /**
     * Null until initTJDData runs, which is why every use outside that method checks it.
     */
    PbDataInjectorForTJD dataInjector;
}
