/*
 * Lays out the landscape K-line chart. drawInit splits the frame into a main price area (drawAR0)
 * and, when sub views are shown, one sub-indicator strip below it. It then sets the price-line
 * geometry and binds indexes to those areas. Font sizes come from the landscape constants, and the
 * sub view count is fixed at one.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.galrero.pbmobile.customui.render.IPTouchEvent;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbFFKLineViewForLand extends PbFFKLineView {
    public PbFFKLineViewForLand(@NonNull Context context, IPKlineData klineData, IPTouchEvent touchEvent) {
        super(context, klineData, touchEvent);
    }

    @Override
    protected void initSubViewState() {
        setSubViewNum(1);
    }

    @Override
    protected void setFontSize(){
        mFontSize = PbFFConstants.getLandFont(getContext());
        mFontH = PbViewTools.getFontHeight(mFontSize);
        mCountDownFontSize = PbFFConstants.getCountFont(getContext());
        mCountFontH =  PbViewTools.getFontHeight(mCountDownFontSize);
    }

    @Override
    protected void drawInit(Rect frameViewRect) {
        mLineLeft = frameViewRect.left + HORIZONTAL_MARGIN_BORDER_LEFT;
        mLineRight = frameViewRect.right - HORIZONTAL_MARGIN_BORDER_RIGHT;
        // The sub view list is cleared and drawAR0 is reused on each call, so repeated layouts
        // replace rectangles rather than add them.
        if (subViews == null) {
            subViews = new ArrayList<>();
        }
        subViews.clear();
        if (drawAR0 == null) {
            drawAR0 = new PbRenderView.PbDrawLimit(0);
        }
        if (showSubViewNum == 0) {
            // draw full kline
            mLineBottomY = frameViewRect.bottom - mFontH;
        } else {
            // For example, take a bottom of 600, a height of 600, a font height of 20, a border of
            // 10 and a ratio of 0.25. The strip then spans 425 to 570, and the main area ends 20
            // px plus 4 dp above 425.
            int subBottom = frameViewRect.bottom - (VERTICAL_MARGIN_BORDER + mFontH);
            int subTop = (int) (subBottom-(frameViewRect.height()-mFontH)*PbFFConstants.getLandMainSubHeightRation());
            PbRenderView.PbDrawLimit subViewRect = new PbRenderView.PbDrawLimit(1);
            subViewRect.bottom = subBottom;
            subViewRect.top = subTop;
            mLineBottomY = subViewRect.top - mFontH - PbViewTools.dip2px(getContext(),4);
            subViews.add(subViewRect);
        }
        drawAR0.top = frameViewRect.top + mFontH;
        drawAR0.bottom = mLineBottomY;
        drawAR0.right = mLineRight;
        drawAR0.left = mLineLeft;
        mLineTopY = drawAR0.top;
        // The price range is divided into four equal bands; the midline uses integer division plus
        // one.
        mLineSpace = (mLineBottomY - mLineTopY) / 4.0;
        mLineMidY = ((mLineTopY + mLineBottomY) / 2 + 1);
        bindIndexImplToArea();
    }

    @Override
    protected void drawYPrice(Canvas canvas) {
        super.drawYPrice(canvas,
                drawAR0,5);
    }

    @Override
    protected void drawBorder(Canvas canvas) {
        super.drawBorder(canvas);
    }

    @Override
    protected boolean isPortrait() {
        return false;
    }
}
