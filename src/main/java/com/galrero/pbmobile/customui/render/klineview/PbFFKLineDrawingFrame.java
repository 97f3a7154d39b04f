/*
 * Adds an optional line-drawing layer to the K-line frame. Once a PbLineDrawImpl is attached,
 * frame events are forwarded to it: redraws, cycle changes, magnifier changes and touch release.
 * While the layer is in edit mode, the frame blocks its pop-up box and contract changes. Removing
 * the layer nulls the reference, so every forward becomes a no-op.
 */
package com.galrero.pbmobile.customui.render.klineview;

import android.content.Context;

import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;

public class PbFFKLineDrawingFrame extends PbFFKLineFrame{
    protected PbLineDrawImpl lineDraw;

    public PbFFKLineDrawingFrame(Context context, IPKlineData klineData, boolean portrait) {
        super(context,klineData, portrait);
    }
    @Override
    public void addDrawingView(PbLineDrawImpl lineDraw) {
        // The helper registers itself against this frame, the K-line view and the current
        // magnifier handler. Only then is the reference stored and every view redrawn, so the
        // redraw also refreshes the new layer.
        lineDraw.addDrawView(this, klineView, magnifierTouchEvent);
        this.lineDraw = lineDraw;
        inValidateAllViews();
    }

    @Override
    public void removeDrawingView(PbLineDrawImpl lineDraw) {
        lineDraw.removeDrawView(this, klineView);
        this.lineDraw = null;
        inValidateAllViews();
    }
    @Override
    protected boolean isBlockPop() {
        return isDrawingLine();
    }
    @Override
    public void changeBetweenCycle(int cycle, int lastCycle) {
        if (lineDraw != null) {
            lineDraw.changeBetweenCycle(klineData.getStockRecord(), cycle, lastCycle);
        }
    }
    @Override
    public void updateAllView() {
        super.updateAllView();
        if (lineDraw != null) {
            lineDraw.invalidateLineDraw();
        }
    }
    @Override
    protected void inValidateAllViews() {
        super.inValidateAllViews();
        if (lineDraw != null) {
            lineDraw.invalidateLineDraw();
        }
    }
    @Override
    public void setMagnifierTouchEvent(IPMagnifierTouchEvent magnifierTouchEvent) {
        super.setMagnifierTouchEvent(magnifierTouchEvent);
        if (lineDraw != null) {
            lineDraw.setMagnifierTouchEvent(magnifierTouchEvent);
        }
    }

    @Override
    public void onActionUp() {
        if (lineDraw != null) {
            lineDraw.onActionUp();
        }
    }

    @Override
    public boolean disableContractChange() {
        return super.disableContractChange() || isDrawingLine();
    }
    @Override
    protected boolean isDrawingLine() {
        // Edit mode counts only while a layer is attached.
        return lineDraw != null && lineDraw.isEditMode();
    }
}
