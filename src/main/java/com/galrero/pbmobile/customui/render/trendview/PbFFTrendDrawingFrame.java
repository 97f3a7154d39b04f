/*
 * Extends the trend frame with an optional line-drawing helper: attaching registers this frame and
 * its trend view with it, detaching unregisters it, and each triggers a full redraw. While
 * attached, redraws, magnifier events and touch release are forwarded to it, and its edit mode
 * blocks pop-ups and contract changes.
 */
package com.galrero.pbmobile.customui.render.trendview;

import android.content.Context;

import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.line.view.PbLineDrawImpl;

public class PbFFTrendDrawingFrame extends PbFFTrendFrame {

    //画线的帮助操作类
    protected PbLineDrawImpl lineDraw;

    public PbFFTrendDrawingFrame(Context context, IPTrendData trendData, boolean isExChange) {
        super(context, trendData, isExChange);
    }

    public PbFFTrendDrawingFrame(Context context, IPTrendData td, IPTrendData fd) {
        super(context, td, fd);
    }

    @Override
    public void addDrawingView(PbLineDrawImpl impl) {
        impl.addDrawView(this, mTrendView, magnifierTouchEvent);
        // Set before the redraw so that the redraw already reaches the new helper.
        lineDraw = impl;
        inValidateAllViews();
    }

    @Override
    public void removeDrawingView(PbLineDrawImpl impl) {
        impl.removeDrawView(this, mTrendView);
        // Cleared before the redraw so the detached helper is not redrawn.
        lineDraw = null;
        inValidateAllViews();
    }

    @Override
    protected boolean isBlockPop() {
        return isDrawingLine();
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
    public void setMagnifierTouchEvent(IPMagnifierTouchEvent event) {
        super.setMagnifierTouchEvent(event);
        if (lineDraw != null) {
            lineDraw.setMagnifierTouchEvent(event);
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
        if (lineDraw != null) {
            return lineDraw.isEditMode();
        }
        return false;
    }
}
