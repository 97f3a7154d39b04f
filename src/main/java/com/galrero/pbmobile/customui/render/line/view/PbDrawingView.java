/*
 * Android view that keeps a list of user-drawn chart lines (PbLineItem) over a k-line chart,
 * tracks one selected line and one line being created, and paints them clipped to the drawing
 * limit. An integer draw state decides how touches are handled. In states 1 and 5 a TransformTouch
 * selects lines, drags a line or one of its control points, and drives a magnifier. In other
 * states a DrawTouch builds a new line and calls back through the ITrackDataSaver methods here.
 * Menu actions arrive through DrawSelectionListener. Prices, k-line lookups and bounds come from
 * the IPLimitInput given to setLimit, which the touch, volume and drawing paths call directly.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.PbRenderView;
import com.galrero.pbmobile.customui.render.line.Distance;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.ITrackDataSaver;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.PbPoint;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbHorizontalLine;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.customui.render.line.lines.PbLineRefText;
import com.galrero.pbmobile.customui.render.line.touch.DrawTouch;
import com.galrero.pbmobile.customui.render.line.touch.TouchTracker;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PbDrawingView extends View implements DrawSelectionListener, ITrackDataSaver {
    public static final String MTAG = "Motion";

    public static final String TAG = "PbDrawingView";
    /**
     * Shared paints, restyled for each line by PbLineConstants.setPaintAttr just before that line
     * is drawn.
     */
    private Paint textPaint;
    private Paint pathPaint;
    private Paint controlDotsPaint;
    private Paint fillPaint;
    /**
     * Used for the reference path and the selected guide path.
     */
    private Paint guildPaint;

    /**
     * Line that currently carries the selected flag. setSelectedPel keeps the flag and this field
     * in step.
     */
    public PbLineItem selectedPel = null;
    /**
     * Line under construction. It is drawn after the saved lines with no k-line location check and
     * is not part of lineItems.
     */
    public PbLineItem drawingPel = null;
    /**
     * List order is paint order, so a later item is drawn over an earlier one.
     */
    private LinkedList<PbLineItem> lineItems; // lines

    /**
     * Scratch paths shared by every line. updatePaths resets and refills them per item, so at any
     * moment they hold only the geometry of the item last prepared.
     */
    public Path linePath;
    public Path refPath;
    public Path fillPath;
    public Path selectedGuildPath;
    public Path selectedFillPath;

    /**
     * Added to label baselines in drawRefTexts.
     */
    int fontHeight;
    /**
     * Changed only through setDrawState, which also notifies the focus listener.
     */
    int drawState;
    /**
     * Passed to PbLineItem.createNewLine when DrawTouch asks getNewLine for a fresh line.
     */
    int lineType;
    boolean editMode;
    /**
     * Set by setDrawState for states 3 and 5 and by every onOperateClick call. Only setLineItems
     * clears it.
     */
    boolean lineChanged;  // edit ,add, delete lines
    DrawTouch drawTouch;
    TransformTouch transformTouch;  // drag, zoom
    IPLimitInput limitInput;
    IPMagnifierTouchEvent magnifierListener;
    PbLineFocusChangeListener focusChangeListener;
    Handler handler;
    /**
     * True from a volume-key tune until the delayed resetTuning runs.
     */
    boolean tuningVolume;

    public PbDrawingView(Context context) {
        super(context, null);
        initState();
    }

    public PbDrawingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * Returns to state 1 and redraws without clearing the selected line.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setDrawState(1);
        invalidate();
    }

    /**
     * Copies the caller's elements into the view's own list, so later changes to the caller's list
     * do not reach the view, while the item objects stay shared. Loading a list counts as
     * unchanged and drops any selection.
     */
    public void setLineItems(LinkedList<PbLineItem> lineItemList) {
        if (lineItems == null) {
            lineItems = new LinkedList<>();
        }
        lineItems.clear();
        if (lineItemList != null) {
            lineItems.addAll(lineItemList);
        }
        PbLog.d("PbLineDataManager", " setLineItems. size:" + lineItems.size());
        lineChanged = false;
        setSelectedPel(null);
        setDrawState(1);
        invalidate();
    }

    public void onVolumeUp() {
        tuneVolume(true);
    }

    public void onVolumeDown() {
        tuneVolume(false);
    }

    /**
     * Acts only in state 5 with a selected line that has a selected control point.
     * limitInput.onTuneVolume gets the point first, then the same point goes to the magnifier.
     */
    private void tuneVolume(boolean isUp) {
        if (drawState != 5 || selectedPel == null) {
            return;
        }
        PbPoint point = selectedPel.getSelectedPoint();
        if (point != null) {
            PbLog.d(TAG, " tune volume before tuned: price:" + point.price + " y:" + point.y);
            limitInput.onTuneVolume(point, isUp);
            PbLog.d(TAG, " tune volume after tuned: price:" + point.price + " y:" + point.y);
            onPointTuned(point);
            invalidate();
        }
    }

    /**
     * The track saver is set here because a key press can arrive before any touch has given
     * transformTouch its saver in onTouchEvent.
     */
    private void onPointTuned(PbPoint point) {
        transformTouch.setTrackSaver(this);
        transformTouch.openMagnifier(point);
        transformTouch.updateMagnifier(point);
        scheduleReset();
    }

    /**
     * Removing pending callbacks restarts the 2000 ms timer on every press. For example, presses
     * at 0 ms and 1500 ms close the magnifier at 3500 ms, not 2000 ms. The Handler is created
     * lazily with the calling thread's looper.
     */
    private void scheduleReset() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null); // remove if delay action exist
        tuningVolume = true;
        handler.postDelayed(this::resetTuning, 2000);
    }

    private void resetTuning() {
        tuningVolume = false;
        quitMagnifier();
    }

    private void quitMagnifier() {
        transformTouch.closeMagnifier(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending resetTuning so it does not run on a detached view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With isClone true, each item is copied with clone() into a new list. With false, the live
     * list is returned, and changes made to it show on the next draw.
     */
    public LinkedList<PbLineItem> getLineItems(boolean isClone) {
        if (isClone) {
            LinkedList<PbLineItem> tmpLineItems = new LinkedList<>();
            if (lineItems != null) {
                for (PbLineItem currentLineItem : lineItems) {
                    tmpLineItems.add(currentLineItem.clone());
                }
            }
            return tmpLineItems;
        } else {
            return lineItems;
        }
    }

    /**
     * Deselects first so no saved item carries the selected flag. The returned list is new but
     * holds the same item objects, and the draw state is left as it was.
     */
    public LinkedList<PbLineItem> getCopyLineItemsForSave() {
        setSelectedPel(null);  // remove select state, when fetch lineItems for saving
        LinkedList<PbLineItem> saveLineItems = new LinkedList<>();
        saveLineItems.addAll(lineItems);
        return saveLineItems;
    }

    /**
     * Live list, not a copy.
     */
    public List<PbLineItem> getLinesInCanvas() {
        return lineItems;
    }

    @Override
    public boolean isOutOfBoundary(float x, float y) {
        return limitInput.isPointOutOfDataBoundary(x, y);
    }

    public boolean isLineChanged() {
        PbLog.d(TAG, "isLineChanged: " + lineChanged);

        return lineChanged;
    }

    /**
     * focusChangeListener is still null here, so the first setDrawState sends no focus callback.
     */
    private void initState() {
        lineItems = new LinkedList<>();
        initPaints();
        setDrawState(1);
        transformTouch = new TransformTouch();
        drawTouch = new DrawTouch();
        initPaths();
    }

    private void initPaints() {
        textPaint = PbLineConstants.getInitTextPaint();
        pathPaint = PbLineConstants.getInitPathPaint();
        fillPaint = PbLineConstants.getInitFillPaint();
        guildPaint = PbLineConstants.getInitGuildPathPaint();
        controlDotsPaint = PbLineConstants.getInitControlDotsPaint();
        fontHeight = PbLineConstants.getFontHeight(getContext());
    }

    private void initPaths() {
        linePath = new Path();
        refPath = new Path();
        selectedGuildPath = new Path();
        fillPath = new Path();
        selectedFillPath = new Path();
    }

    /**
     * Called by setDrawState on every state change: onLineFocus for states 3 and 5, onLineUnFocus
     * for all others.
     */
    public void setDrawFocusListener(PbLineFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public void onLineSelected(int lineType) {
        setLineType(lineType);
    }

    /**
     * Ignored without a pen or a selected line. Only the selected line's paint attributes change.
     */
    @Override
    public void onPaintSelected(Pen pen) {
        if (pen == null || selectedPel == null) {
            return;
        }
        selectedPel.paintAttrs.setAttr(pen);
        invalidate();
    }

    /**
     * The Setting object is stored by reference on the selected line.
     */
    @Override
    public void onSettingChanged(Setting setting) {
        if (setting == null || selectedPel == null) {
            return;
        }
        PbLog.d(TAG, "onSettingChanged: " + setting.toString());
        selectedPel.setting = setting;
        invalidate();
    }

    /**
     * lineChanged is set before the branches, so even a code that returns early for lack of a
     * selection, or an unmatched code, marks the lines as changed.
     */
    @Override
    public void onOperateClick(int operation) {
        lineChanged = true;
        // Codes 9 and 8 end or abandon the line DrawTouch is building. Only cancelling returns to
        // state 1 here.
        if (operation == 9) {
            drawTouch.completeDrawing();
            invalidate();
        } else if (operation == 8) {
            drawTouch.cancelDrawing();
            setDrawState(1);
            invalidate();
        } else if (operation == 1) {
            if (selectedPel == null) {
                return;
            }
            selectedPel.setLocked(true);
            setDrawState(5);
            invalidate();
        } else if (operation == 2) {
            if (selectedPel == null) {
                return;
            }
            selectedPel.setLocked(false);
            setDrawState(5);
            invalidate();
        } else if (operation == 3) {
            if (selectedPel == null) {
                return;
            }
            lineItems.remove(selectedPel);
            selectedPel = null;
            setDrawState(1);
            invalidate();
        } else if (operation == 4) {
            lineItems.clear();
            selectedPel = null;
            setDrawState(1);
            invalidate();
        } else if (operation == 5) {
            if (lineItems == null) {
                return;
            }
            for (PbLineItem lineItem : lineItems) {
                lineItem.state |= 0x200; // hidden flag
            }
            setDrawState(1);
            invalidate();
        } else if (operation == 6) {
            if (lineItems == null) {
                return;
            }
            // After unhiding, the state is 5 if any line still has its selected flag and 1
            // otherwise. For example, hiding while a line is selected and then showing puts the
            // view back in state 5.
            int state = 1;
            for (PbLineItem lineItem : lineItems) {
                lineItem.state &= ~0x200;
                if (lineItem.isSelected()) {
                    state = 5;
                }
            }
            setDrawState(state);
            invalidate();
        } else if (operation == 7) {
            if (selectedPel == null) {
                return;
            }
            selectedPel.removeSelectedPoint();
            setDrawState(5);
            invalidate();
        }
    }

    /**
     * Accepted only in states 1, 2 and 5, so a new type is ignored while a line is being drawn in
     * state 3. The actual drawing starts with the next touch, which moves the state from 2 to 3.
     */
    public void setLineType(int lineType) {
        if (drawState != 1 && drawState != 5 && drawState != 2) {
            return;
        }
        this.lineType = lineType;
        setDrawState(2);
        drawTouch.drawReady();
        setSelectedPel(null);
    }

    /**
     * A null input is ignored and the previous one kept. When the limit rectangle's bottom is
     * non-zero, the view's height is set to it. This reads the current layout params, so the view
     * must already have them.
     */
    public void setLimit(IPLimitInput limitInput) {
        if (limitInput == null) {
            return;
        }
        this.limitInput = limitInput;
        if (this.limitInput != null && this.limitInput.getLimit() != null) {
            Rect rect = this.limitInput.getLimit().getRect();
            if (rect.bottom != 0) {
                ViewGroup.LayoutParams param = this.getLayoutParams();
                param.height = rect.bottom;
                this.setLayoutParams(param);
            }
        }
    }

    public void setMagnifierListener(IPMagnifierTouchEvent listener) {
        magnifierListener = listener;
    }

    /**
     * Appended last, so the new line paints over the others, and it becomes the selection.
     */
    @Override
    public void saveNewLineItem(PbLineItem newLineItem) {
        PbLog.d(TAG, " add new line item:" + newLineItem.toString());
        lineItems.add(newLineItem);
        setSelectedPel(newLineItem);
    }

    /**
     * Stamps the new line with the market, contract and exchange code of the current stock record,
     * when there is one.
     */
    @Override
    public PbLineItem getNewLine() {
        PbLineItem lineItem = PbLineItem.createNewLine(lineType);
        if (limitInput != null && limitInput.getStockRecord() != null) {
            PbStockRecord stockRecord = limitInput.getStockRecord();
            lineItem.marketId = stockRecord.MarketID;
            lineItem.contractId = stockRecord.ContractID;
            lineItem.extCode = stockRecord.ExchContractID;
        }
        return lineItem;
    }

    /**
     * Only leaves state 5. In other states a blank tap changes nothing here.
     */
    public void tapOnBlankSpace() {
        if (drawState == 5) {
            setSelectedPel(null);
            setDrawState(1);
            invalidate();
        }
    }

    /**
     * Returns the same point object when limitInput can attach k-line info to it, otherwise null.
     */
    @Override
    public PbPoint attachKlineInfoToPoint(PbPoint point) {
        if (limitInput.getKLineInfo(point)) {
            return point;
        } else {
            return null;
        }
    }

    /**
     * Keeps the selected flag on at most the one item held here: the old item is cleared before
     * the new one is set. The draw state is not touched, so callers pair this with setDrawState.
     */
    public void setSelectedPel(PbLineItem selectedPel) {
        if (this.selectedPel == selectedPel) {
            return; // same item, selection does not change
        }
        if (this.selectedPel != null) {
            this.selectedPel.setSelected(false);
        }

        this.selectedPel = selectedPel;
        if (this.selectedPel != null) {
            this.selectedPel.setSelected(true);
        }
    }

    @Override
    public PbLineItem getSelected() {
        return selectedPel;
    }

    /**
     * The field is stored before the state change, so the listener's onLineFocus receives the new
     * line.
     */
    @Override
    public void setDrawingPel(PbLineItem pelDrawing) {
        drawingPel = pelDrawing;
        setDrawState(3);
    }

    public void clearDrawingView() {
        drawingPel = null;
        setDrawState(1);
    }

    /**
     * Fields read by the focus callbacks (selectedPel, drawingPel) must be assigned before this is
     * called.
     */
    private void setDrawState(int state) {
        drawState = state;
        PbToastUtils.showDebugToast("状态：" + PbCanvasState.mapName.get(drawState));
        if (focusChangeListener != null) {
            if (state == 5) {
                focusChangeListener.onLineFocus(selectedPel);
            } else if (state == 3) {
                focusChangeListener.onLineFocus(drawingPel);
            } else {
                focusChangeListener.onLineUnFocus(state);
            }
        }
        if (drawState == 3 || drawState == 5) {
            lineChanged = true;
        }
    }

    @Override
    public void setDrawFinish() {
        setDrawState(5);
    }

    /**
     * Reached from TransformTouch.up after a single tap. A miss clears the selection and returns
     * to state 1, a hit selects the line and enters state 5.
     */
    @Override
    public void findSelectedLine(PbLineItem hitItem) {
        if (hitItem == null) { // no find, ready to draw again
            setSelectedPel(null);
            setDrawState(1);
        } else {
            setSelectedPel(hitItem);
            setDrawState(5);
        }
    }

    public PbRenderView.PbDrawLimit getDrawLimit() {
        if (limitInput != null) {
            return limitInput.getLimit();
        }
        return null;
    }

    /**
     * Hit test over visible lines only. onTouchEvent uses it so touches in states 1 and 5 that
     * miss every line go to View's default handling.
     */
    protected boolean isLineTouched(float x, float y) {
        if (lineItems == null && lineItems.isEmpty()) {
            return false;
        }
        for (PbLineItem lineItem : lineItems) {
            if (!lineItem.isHidden() && lineItem.isInRegion(x, y)) {
                return true;
            }
        }
        return false;
    }


    /**
     * States 1 and 5 use transformTouch. States 2, 3 and any other use drawTouch.
     */
    private TouchTracker getDrawTracker() {
        // transform touch in ready and edit states, draw touch otherwise
        if (drawState == 5 || drawState == 1) {
            return transformTouch;
        } else {
            return drawTouch;
        }
    }

    /**
     * Mostly logs gestures. Only a confirmed single tap is acted on, by forwarding it to
     * drawTouch.
     */
    public class PbDrawViewGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            PbLog.d(MTAG, "GestureDetector. onDown.");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            PbLog.d(MTAG, "GestureDetector. onLongPress.");

            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            PbLog.d(MTAG, "GestureDetector. onScroll.");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            PbLog.d(MTAG, "GestureDetector. onFling.");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PbLog.d(MTAG, "GestureDetector. onDoubleTap.");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PbLog.d(MTAG, "GestureDetector. onSingleTapConfirmed");

            if (drawTouch != null) {
                drawTouch.onSingleTapped();
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Routes each event to the tracker chosen by the draw state. The tracker gets this view as
     * saver and the event's points before any down, move or up call. The view is redrawn after
     * every consumed event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so a second finger is seen as
        // ACTION_POINTER_DOWN.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        PbLog.d(TAG, " state:" + PbCanvasState.mapName.get(drawState));
        TouchTracker tracker = getDrawTracker();
        if (tracker == null) {
            return super.onTouchEvent(event);
        }
        if (drawState == 1 && !isLineTouched(event.getX(), event.getY())) {
            return super.onTouchEvent(event);
        }

        tracker.setTrackSaver(this);
        tracker.setCurrentPoints(event);

        // The first event after a line type is chosen starts drawing. drawTouch was already picked
        // before this change, so it handles this event too.
        if (drawState == 2) {  // after clicking line type in menu, then drawing starts.
            setDrawState(3);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_DOWN");
                // In state 5 a press away from every visible line is not passed to down1.
                if (drawState == 5 && !isLineTouched(event.getX(), event.getY())) {
                    return super.onTouchEvent(event);
                }
                tracker.down1();
                break;
            case MotionEvent.ACTION_UP:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_UP");
                tracker.up();
                break;
            case MotionEvent.ACTION_MOVE:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_MOVE");
                tracker.move();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                PbLog.d(MTAG, " GestureDetector. MotionEvent.ACTION_POINTER_DOWN");
                tracker.down2();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Tracker for the selected line. down1 picks a line drag or a point drag, down2 may enter zoom
     * mode, and move applies the offset from the touch-down point. up handles tap selection,
     * closes the magnifier and snaps points, then resetState returns everything to idle. The
     * curPoint, secPoint and trackSaver fields come from TouchTracker.
     */
    class TransformTouch extends TouchTracker {
        /**
         * Minimum two-finger distance, in the units of Distance.distance, before zoom mode can
         * start. A selected line is also required.
         */
        private static final float zoomStartDistance = 10;
        private static final float snapDistance = 70;

        private static final int modeIdle = 0;
        private static final int modeDragLine = 1;
        private static final int modeDragPoint = 2;
        private static final int modeZoom = 3;
        private static final int modeReserved = 4;

        private int mode = modeIdle;
        private final PointF startPoint = new PointF();
        private float zoomDistance;
        /**
         * Taken in down1. On each move, clonedItem.clonePoints(item) runs before the offset from
         * the touch-down point is applied.
         */
        private PbLineItem clonedItem;  // copy of the selected item taken when the drag starts
        public PointF centerPoint = new PointF();
        private PointF anchorPoint;    // the point where the touch started
        /**
         * Index of the control point being dragged, or -1 when a whole line or nothing is being
         * moved.
         */
        private int selectedPointIndex = -1;

        public TransformTouch() {
        }

        @Override
        public void down1() {
            super.down1();

            // anchorPoint refers to the same PointF as startPoint, so both hold the press location
            // until resetState nulls the anchor.
            startPoint.set(curPoint);
            anchorPoint = startPoint;
            PbLineItem hitItem = trackSaver.getSelected();
            // Only an unlocked selected line whose region contains the press can be dragged.
            // Otherwise mode stays idle and move changes nothing.
            if (hitItem != null && !hitItem.isLocked() && hitItem.isInRegion(startPoint)) {
                mode = modeDragLine;
                clonedItem = hitItem.clone();
                // For a PbHorizontalLine, the first control point's x is moved to the press x,
                // keeping its y, and passed through attachPoint.
                if (hitItem instanceof PbHorizontalLine) {
                    PbPoint oriPoint = hitItem.getControlPoints().get(0);
                    hitItem.replaceControlPoint(attachPoint(new PbPoint(startPoint.x, oriPoint.y)), 0);
                }
                // A press on a control point turns the line drag into a point drag and opens the
                // magnifier on that point.
                selectedPointIndex = hitItem.findSelectedPoint(startPoint);
                if (selectedPointIndex != -1) {
                    mode = modeDragPoint;
                    PbPoint selectedPoint = hitItem.getSelectedPoint();
                    openMagnifier(selectedPoint);
                }
            }
        }

        @Override
        public void down2() {
            PbLog.d(TAG, "ddown2. mode:" + mode);
            // A second finger during a drag is ignored. Zoom mode is set only when no drag is
            // active.
            if (mode != modeDragPoint && mode != modeDragLine) { // if already in drag mode, ignore zoom.
                zoomDistance = Distance.distance(curPoint, secPoint);
                PbLineItem item = trackSaver.getSelected();
                if (zoomDistance > zoomStartDistance && item != null) {
                    mode = modeZoom;
                    PbLog.d(TAG, "mode zoom");
                }
            }
        }

        @Override
        public void move() {
            super.move();
            PbLineItem item = trackSaver.getSelected();
            // Moves do nothing without a selection, or until isEnoughDistance() is true.
            if (item == null || !isEnoughDistance()) {
                return;
            }
            float dx;
            float dy;
            // Offsets are total distances from the press point, not from the previous move event.
            dx = curPoint.x - anchorPoint.x;
            dy = curPoint.y - anchorPoint.y;
            if (mode == modeDragPoint && selectedPointIndex != -1) {
                // The finger position is passed through attachPoint before it replaces the control
                // point, and the magnifier follows the attached point.
                PbPoint point = attachPoint(new PbPoint(curPoint.x, curPoint.y));
                item.replaceControlPoint(point, selectedPointIndex);
                updateMagnifier(point);
            }
            if (mode == modeDragLine) {
                clonedItem.clonePoints(item);
                dragLineItem(item, dx, dy, true);
            }
        }

        @Override
        public void up() {
            // A tap selects the closest visible line under the press, marks its control point
            // under the press if any, and stores the line's centre. A tap on nothing clears the
            // selection.
            if (isSingleTapped()) {
                PbLineItem hitItem = findCloseLine(startPoint);
                if (hitItem != null) {
                    hitItem.findSelectedPoint(startPoint);
                    trackSaver.findSelectedLine(hitItem);
                    centerPoint.set(Distance.calPelCenterPoint(hitItem));
                } else {
                    trackSaver.findSelectedLine(null);
                }
            }
            PbLineItem item = trackSaver.getSelected();
            if (item != null) {
                if (mode == modeDragPoint) {
                    if (magnifierListener != null && selectedPointIndex != -1) {
                        closeMagnifier(null);
                    }
                }
                // After a line drag its points are snapped once more through attachLinePoints.
                if (mode == modeDragLine) {
                    attachLinePoints(item);
                }
            }
            resetState();
        }

        /**
         * Mode, point index, anchor and snapshot are cleared after every up, so each gesture
         * starts idle.
         */
        @Override
        protected void resetState() {
            super.resetState();
            mode = modeIdle;
            selectedPointIndex = -1;
            anchorPoint = null;
            clonedItem = null;
        }

        /**
         * Passes limitInput's magnifier source k-line along with the point, so limitInput must be
         * set.
         */
        public void openMagnifier(PbPoint selectedPoint) {
            if (magnifierListener != null) {
                magnifierListener.intoMagnifyMode(selectedPoint, limitInput.getMagnifierSourceKline());
            }
        }

        public void updateMagnifier(PbPoint selectedPoint) {
            if (selectedPoint == null) {
                return;
            }
            if (magnifierListener != null) {
                magnifierListener.magnifying(selectedPoint);
            }
        }

        public void closeMagnifier(PbPoint selectedPoint) {
            if (magnifierListener != null) {
                magnifierListener.quitMagnifyMode(selectedPoint);
            }
        }

        public boolean isDraggingLine() {
            return mode == modeDragLine;
        }

        @SuppressWarnings("SameParameterValue")
        private void ignoreSelectPoint(PbLineItem item, int idx) {
        }

        /**
         * With drawIfOutOfBounds true, dx is first clamped so the line stops at the data boundary.
         * Every control point then moves by the same dx and dy and is snapped again.
         */
        private void dragLineItem(PbLineItem item, float dx, float dy, boolean drawIfOutOfBounds) {
            PbLog.d(TAG, "dragLineItem. dx:" + dx + " dy:" + dy);
            // if one point meet the x boundary, stop drawing and keep the len from left boundary to the point.
            if (drawIfOutOfBounds) {
                dx = clampDragOffset(item, dx, dy);
            }
            for (PbPoint point : item.controlPoints) {
                point.offset(dx, dy);
            }

            if (drawIfOutOfBounds) {
                attachLinePoints(item);
            }
        }

        /**
         * Picks the control point with the largest x when dx is positive, otherwise the smallest
         * x, and tests it at its moved position. If that position is outside the data, the offset
         * becomes pt.x after attachPoint minus the point's current x. Only dx is clamped. Example:
         * points at x 100 and 300 with dx 50 test x 350. If attachPoint leaves it at 320, the
         * whole line moves 20. An empty point list returns dx unchanged.
         */
        private float clampDragOffset(PbLineItem item, float dx, float dy) {
            float len;
            if (item.controlPoints.size() > 0) {
                PbPoint selectedPoint = item.controlPoints.get(0);  // x is with max len, plus dx, and meet boundary
                for (PbPoint curPoint : item.controlPoints) {
                    if (dx > 0 ? curPoint.x > selectedPoint.x : curPoint.x < selectedPoint.x) {
                        selectedPoint = curPoint;
                    }
                }
                float x = selectedPoint.x + dx;
                float y = selectedPoint.y + dy;
                if (isOutOfBoundary(x, y)) {
                    PbPoint pt = new PbPoint(x, y);
                    attachPoint(pt);
                    len = pt.x - selectedPoint.x;
                    PbLog.d(TAG, " getBoundaryOffsetX().  meet boundary, original dx:" + dx + " new offset x:" + len);
                    return len;
                }
            }
            len = dx;
            return len;
        }

        /**
         * Collects every visible line whose region contains the point. If there are several, it
         * keeps the one with the smallest edge distance. Because ties use <=, the later item in
         * the list wins. For example, distances 5, 3 and 3 select the third line.
         */
        private PbLineItem findCloseLine(PointF curPoint) {
            ListIterator<PbLineItem> iterator = lineItems.listIterator();

            List<PbLineItem> allHitItems = new ArrayList<>();
            while (iterator.hasNext()) {
                PbLineItem item = iterator.next();
                if (item.isHidden()) {
                    continue;
                }
                if (item.isInRegion(curPoint)) {
                    allHitItems.add(item);
                }
            }
            if (allHitItems.isEmpty()) {
                return null;
            }
            PbLog.d(TAG + "_close", "get close lines. count" + allHitItems.size());
            PbLineItem upmostHitItem = null;
            if (allHitItems.size() == 1) {
                upmostHitItem = allHitItems.get(0);
            } else if (allHitItems.size() >= 2) {  // current touched pos is near to 2 lines above
                // select the nearest one
                float minDistance = Float.MAX_VALUE;
                for (PbLineItem hitItem : allHitItems) {
                    float dis = hitItem.getMinDistanceOfEdges(curPoint);
                    if (dis <= minDistance) {
                        upmostHitItem = hitItem;
                        minDistance = dis;
                    }
                }
            }
            return upmostHitItem;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas, getDrawLimit());
    }

    private void resetPaths() {
        selectedGuildPath.reset();
        refPath.reset();
        linePath.reset();
        fillPath.reset();
        selectedFillPath.reset();
    }

    /**
     * Returns without drawing when there is no limit. Each visible line gets fresh paths and its
     * own paint attributes, then its line, reference and fill paths are drawn. Selected lines also
     * get their selected fill, guide path and control dots. Labels span the full view width.
     */
    public void drawLines(Canvas canvas, PbRenderView.PbDrawLimit limit) {
        if (limit == null) {
            return;
        }
        // The clip rectangle is fetched again through getDrawLimit rather than taken from the
        // limit argument.
        canvas.clipRect(getDrawLimit().getRect());
        ListIterator<PbLineItem> iterator = lineItems.listIterator();

        while (iterator.hasNext()) {
            PbLineItem item = iterator.next();
            if (item.isHidden()) {
                continue;
            }
            updatePaths(limit, item, true);
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPaint, textPaint, item.paintAttrs);

            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPaint);
            canvas.drawPath(fillPath, fillPaint);
            if (item.isSelected()) {
                canvas.drawPath(selectedFillPath, fillPaint);
                canvas.drawPath(selectedGuildPath, guildPaint);

            }
            if (item.isSelected()) {
                drawControlPoints(canvas, item, controlDotsPaint);
            }

            drawRefTexts(canvas, item, limitInput, textPaint, textBuilder, fontHeight, 0, getWidth());
        }
        /* draw the pel being created  */
        if (drawingPel != null) {
            // Boundary checking is off for the line being created, and it gets no fill or labels.
            updatePaths(limit, drawingPel, false);
            PbLineConstants.setPaintAttr(pathPaint, fillPaint, guildPaint, textPaint, drawingPel.paintAttrs);

            canvas.drawPath(linePath, pathPaint);
            canvas.drawPath(refPath, guildPaint);
            drawControlPoints(canvas, drawingPel, controlDotsPaint);
        }
    }

    /**
     * Paths and the item's state are cleared before the check. So when any control point cannot be
     * located on the k-line, the item is left with empty paths and draws nothing.
     */
    private void updatePaths(PbRenderView.PbDrawLimit limit, PbLineItem item, boolean findOutOfBoundary) {
        resetPaths();
        item.clearStateBeforeInvalid();
        if (findOutOfBoundary && item.controlPoints != null) {
            for (PbPoint point : item.controlPoints) {
                if (!limitInput.locationPointByKLine(point)) {
                    // point can't be located on the kline, skip drawing
                    return;
                }
            }
        }
        item.createPathAndTexts(limit, linePath, refPath, selectedGuildPath, fillPath, selectedFillPath);
    }

    /**
     * Reused by drawRefTexts for every label instead of a new builder each frame.
     */
    private final StringBuilder textBuilder = new StringBuilder();

    /**
     * The labels of a line: the chart (PbFFView.drawLines) draws a saved line's labels the same way
     * once drawing ends.
     */
    public static void drawRefTexts(Canvas canvas, PbLineItem item, IPLimitInput limitInput, Paint textPaint,
                                    StringBuilder textBuilder, int fontHeight, int left, int right) {
        // A line without reference strings draws no labels.
        if (item.refStrings == null || item.refStrings.size() == 0) {
            return;
        }
        textBuilder.delete(0, textBuilder.length());
        for (PbLineRefText text : item.refStrings) {
            // Type 4 shows the value as a formatted price near the left edge, or right-aligned
            // against the right edge, inset by the text padding. The baseline is text.y minus 1.5
            // paddings plus fontHeight/3 in integer division. For example, padding 4 and
            // fontHeight 32 give text.y - 6 + 10.
            if (item.lineType == 4) {
                if (item.isTagShow()) {
                    String xValue = limitInput.getFormattedShowPrice((int) text.value);
                    float t = left + item.getTextPadding();
                    if (!item.isTagShowLeft()) {
                        t = right - textPaint.measureText(xValue) - item.getTextPadding();
                    }
                    canvas.drawText(xValue, t, text.y - item.getTextPadding() * 1.5f + fontHeight / 3, textPaint);
                }
            } else if (item.lineType == 14) {
                canvas.drawText(String.valueOf((int) text.value), text.x + item.getTextPadding(), text.y + fontHeight, textPaint);
            } else if (item.lineType == 15) {
                canvas.drawText(String.valueOf((int) text.value), text.x + item.getTextPadding(), text.y + fontHeight, textPaint);
            } else {
                // Other types combine the percent form of the value with the price read from the
                // label's y. The text ends left of text.x when the tag is shown on the left, and
                // starts right of it otherwise.
                if (item.isTagShow()) {
                    String strPrice = limitInput.getFormattedShowPriceFromY(text.y);
                    textBuilder.delete(0, textBuilder.length());
                    textBuilder.append(PbViewTools.getPercent(text.value));
                    textBuilder.append(" ").append(strPrice);
                    float t = item.isTagShowLeft() ? text.x - textPaint.measureText(textBuilder.toString()) - item.getTextPadding() :
                            text.x + item.getTextPadding();

                    float y = text.y + fontHeight / 3;
                    canvas.drawText(textBuilder.toString(), t, y, textPaint);
                }
            }
        }
    }

    /**
     * Skips lines with no points or with control dots turned off. The dot colour is copied from
     * pathPaint, which setPaintAttr has just set for this line.
     */
    private void drawControlPoints(Canvas canvas, PbLineItem item, Paint paint) {
        LinkedList<PbPoint> points = item.getControlPoints();
        if (points == null || points.isEmpty()) {
            return;
        }
        if (!item.isDrawControlPoints()) {
            return;
        }
        paint.setColor(pathPaint.getColor());
        // A halo is drawn around the selected point only when the line is selected and unlocked.
        if (item.isSelected() && !item.isLocked() && item.getSelectedPoint() != null) {
            PbPoint peakPoint = item.getSelectedPoint();
            paint.setAlpha(51); // alpha 0-255;        20% alpha
            canvas.drawCircle(peakPoint.x, peakPoint.y, PbLineConstants.getSelectedPointRadius(), paint);
        }

        // The paint is shared, so alpha is restored before the dots are drawn, or they would keep
        // the halo's transparency.
        paint.setAlpha(255); // alpha 0-255;

        // Locked lines show square dots with half-width getLockedDotWidth, unlocked lines show
        // round dots.
        if (item.isLocked()) {
            for (PbPoint point : points) {
                int locked = PbLineConstants.getLockedDotWidth();
                canvas.drawRect(point.x - locked, point.y - locked, point.x + locked, point.y + locked, paint);
            }
        } else {
            for (PbPoint point : points) {
                canvas.drawCircle(point.x, point.y, PbLineConstants.getDrawDotRadius(), paint);
            }
        }
    }

    /**
     * True only in state 5 while a whole line, not a single point, is being dragged.
     */
    public boolean isLineDragging() {
        return drawState == 5 && transformTouch.isDraggingLine();
    }
}
