/*
 * Draws one horizontal stroke through the vertical centre of the view, between the left and right
 * padding. Its colour, width and dash pattern come from a single reused Paint, which the setters
 * change in place.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import com.galrero.pbmobile.customui.render.line.PbLineConstants;

class PbDashLineView extends View {

    private Paint paint;

    /**
     * @param dows    一段实线，一段空白，这是按照px 来的，如果是dp、sp需要转第一px
     */
    public PbDashLineView(Context context, int color, float[] dows) {
        super(context);
        initPaint(color, dows, PbLineConstants.defLineWidthPx);
    }

    public PbDashLineView(Context context, int color, float width) {
        super(context);
        // On-length 3 with gap 0 leaves no gaps, so the line draws solid. DashPathEffect needs an
        // even number of at least two intervals.
        float[] dnows = {3, 0};
        initPaint(color, dnows, width);
    }

    private void initPaint(int color, float[] dows, float width) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        DashPathEffect effect = new DashPathEffect(dows, 0);
        paint.setPathEffect(effect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division, so a height of 5 puts the line at y = 2.
        int centreY = getHeight() / 2;
        int startX = getPaddingLeft();
        int stopX = getWidth() - getPaddingRight();
        canvas.drawLine(startX, centreY, stopX, centreY, paint);
    }

    public void setDashEffect(float[] dows) {
        DashPathEffect effect = new DashPathEffect(dows, 0);
        paint.setPathEffect(effect);
        invalidate();
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLineWidth(float width){
        paint.setStrokeWidth(width);
    }
}
