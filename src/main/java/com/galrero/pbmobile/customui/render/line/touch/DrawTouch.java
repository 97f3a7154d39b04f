/*
 * Builds a line from taps. down1 records where the finger went down, and up turns each quick tap
 * into a control point at that spot. The line is created through the track saver and shown while
 * it is in progress. Once it has enough points, a copy is saved, the state is cleared and the
 * saver is told that drawing is finished.
 */
package com.galrero.pbmobile.customui.render.line.touch;

import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

public class DrawTouch extends TouchTracker {
    protected PbPoint downPoint = new PbPoint();
    protected PbPoint movePoint = new PbPoint();
    protected PbLineItem newPel;

    @Override
    public void down1() {
        super.down1();
        downPoint.set(curPoint);
    }

    @Override
    public void move() {
        super.move();

    }

    @Override
    public void up() {
        //仅单击可以确定控制点
        if(isSingleTapped()){
            addNewControlPoint();
        }
    }

    @Override
    public void completeDrawing() {
        if (newPel == null) return;
        //画完一条线需要添加到列表
        PbLineItem newLine = newPel.clone();
        attachLinePoints(newLine);
        addToPathList(newLine);
        hasFinished = true;
        resetState();
        drawFinish();
    }

    /**
     * Creates the line the first time it is needed, then adds one point. This call can complete
     * the line, and in that case the partial line is not shown.
     */
    public void addNewControlPoint() {
        if (newPel == null) {
            newPel = geNewLine();
        }

        // The point passes through attachPoint, so the track saver can return its own enriched
        // point for the line to keep.
        newPel.addControlPoint(attachPoint(new PbPoint(downPoint.x, downPoint.y)));
        if (newPel.isControlPointsEnough()) {
            completeDrawing();
            return;
        }

        //新笔画增加到画线对象中，显示出来。
        if(newPel.controlPoints.size()>= 1){
            attachLinePoints(newPel);
        }
        setDrawingLine(newPel);
    }

    @Override
    public void drawReady() {
        resetState();
    }

    @Override
    public void drawFinish() {
        //通知绘制完成
        if (trackSaver != null) {
            trackSaver.setDrawFinish();
        }
    }

    @Override
    protected void resetState() {
        super.resetState();
        //重置后，正在绘制的笔画设置为null
        if (trackSaver != null) trackSaver.setDrawingPel(null);
        newPel = null;
    }
}
