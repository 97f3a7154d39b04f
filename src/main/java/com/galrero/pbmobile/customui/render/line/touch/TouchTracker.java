/*
 * Tracks the state of a one- or two-finger gesture. Callers first load pointer positions with
 * setCurrentPoints and then call down1, down2, move or up, which subclasses extend. The base class
 * records the time of the first finger down and the total distance moved, and uses them to tell a
 * tap apart. All storage and lookups go through an optional ITrackDataSaver. Without one, each
 * helper falls back: it does nothing, returns its input, returns false or returns null.
 */
package com.galrero.pbmobile.customui.render.line.touch;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.render.line.ITrackDataSaver;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.view.PbDrawingView;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 跟踪手势运行状态，手指有move,up,down...
 */
public abstract class TouchTracker {
    /**
     * Set by subclasses when a line is done; resetState does not clear it.
     */
    public boolean hasFinished = false;
    protected long downTime = 0;
    public PointF curPoint = new PointF();//当前触摸1的点
    public PointF secPoint = new PointF();//当前触摸2的点
    public float dis = 0;//两个手指累计拖动的距离
    public PointF orgPoint1 = new PointF();//1号手指的原始位置
    public PointF orgPoint2 = new PointF();//2号手指的原始位置

    protected MotionEvent curMotion;

    protected ITrackDataSaver trackSaver;

    public void setTrackSaver(ITrackDataSaver trackSaver) {
        this.trackSaver = trackSaver;
    }

    public void setCurPoint(PointF curPoint) {
        this.curPoint.set(curPoint);
    }

    public void setSecPoint(PointF curPoint) {
        this.secPoint.set(curPoint);
    }

    /**
     * A tap needs both a short press and little travel. For example, if dip2px(10) gives 30, a
     * release at 250 ms with dis 12 is a tap, but 301 ms or dis 31 is not.
     */
    public boolean isSingleTapped() {
        return !isEnoughTime(300) && !isEnoughDistance();
    }

    /**
     * Compares the wall clock against downTime from down1; only an elapsed time strictly greater
     * than mills counts as enough.
     */
    protected boolean isEnoughTime(int mills) {
        long curTime = System.currentTimeMillis();
        if (curTime - downTime > mills) {
            return true;
        }
        return false;
    }

    protected boolean isEnoughDistance() {
        float maxDis = PbViewTools.dip2px(10.0F);
        if (dis > maxDis) {
            return true;
        }
        return false;
    }

    protected void addToPathList(PbLineItem plf) {
        if(trackSaver!=null){
            trackSaver.saveNewLineItem(plf);
        }
    }

    /**
     * 附加的一些设置，以dPoint的参数为核心
     */
    protected PbPoint attachPoint(PbPoint dPoint) {
        if(trackSaver!=null){
            return trackSaver.attachKlineInfoToPoint(dPoint);
        }
        return dPoint;
    }

    protected boolean isOutOfBoundary(float curX, float curY){
        if(trackSaver!=null){
            return trackSaver.isOutOfBoundary(curX,curY);
        }
        return false;
    }

    /**
     * The values returned by attachPoint are dropped here, so only changes the saver makes to the
     * passed points themselves take effect.
     */
    protected void attachLinePoints(PbLineItem item){
        if(trackSaver==null || item.controlPoints==null){
            return;
        }
        for(PbPoint pt : item.controlPoints){
            attachPoint(pt);
        }
    }

    protected PbLineItem geNewLine(){
        if(trackSaver!=null){
            return trackSaver.getNewLine();
        }
        return null;
    }

    public void drawReady() {
        resetState();
    }

    public void drawFinish() {
        //通知绘制完成
        if(trackSaver!=null){
            trackSaver.setDrawFinish();
        }
    }

    public void setDrawingLine(PbLineItem pel){
        if(trackSaver!=null){
            trackSaver.setDrawingPel(pel);
        }
    }

    protected void resetState(){
        this.dis = 0;
    }

    /**
     * Pointer index 0 goes to curPoint and index 1 to secPoint. When the event has no second
     * pointer, the lookup throws and secPoint falls back to (1,1).
     */
    public void setCurrentPoints(MotionEvent e) {
        curMotion = e;
        setCurPoint(new PointF(e.getX(0), e.getY(0)));//1:0,2:1
        try {
            setSecPoint(new PointF(e.getX(1), e.getY(1)));//1:0,2:1
        } catch (Exception ex) {
            setSecPoint(new PointF(1, 1));
        }
    }

    /**
     * Updates only the first finger; secPoint keeps its last value.
     */
    public void setCurrentPoints(PbPoint point) {
        setCurPoint(new PointF(point.x, point.y));
    }

    /**
     * Starts a new measurement: the origin, the start time and the distance are all reset.
     */
    public void down1() {
        orgPoint1.set(curPoint);
        downTime = System.currentTimeMillis();
        dis = 0;
    }

    public void down2() {
        orgPoint2.set(secPoint);
    }

    public void move() {
        updateMoveDistance();
    }

    public void scale(){

    }

    /**
     * Adds the Manhattan distance each finger moved since the last call, then moves the origins
     * forward so nothing is counted twice. Example: origin (0,0) to (3,4) gives 7, plus 2 for a
     * second finger moving by (1,1), so dis grows by 9.
     */
    private void updateMoveDistance() {
        float dis1 = Math.abs(curPoint.x - orgPoint1.x) + Math.abs(curPoint.y - orgPoint1.y);
        float dis2 = 0;
        if (secPoint != null) {
            dis2 = Math.abs(secPoint.x - orgPoint2.x) + Math.abs(secPoint.y - orgPoint2.y);
            orgPoint2.set(secPoint);
        }
        dis += (dis1 + dis2);
        PbLog.d(PbDrawingView.TAG,"getMoveDis. dis:"+dis);
        orgPoint1.set(curPoint);
    }

    public void up() {
    }

    public void onSingleTapped() {

    }

    public void cancelDrawing() {
        //用户中断绘制
        resetState();
    }

    public void completeDrawing() {
    }
}
