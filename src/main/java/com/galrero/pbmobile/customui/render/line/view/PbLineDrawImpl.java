/*
 * Connects a chart's indicator area to one PbDrawingView, created on first use, for drawing and
 * editing lines. It moves those lines in and out of the PbLineDataManager singleton, which stores
 * them by contract and cycle. addDrawView attaches the view and loads the lines for the current
 * contract and cycle. removeDrawView, changeBetweenCycle and onStockExit store the view's lines
 * back before the view is detached or reloaded. Edit state picks which of two providers returns
 * lines: outside edit mode the chart gets the stored lines, and inside it only the magnifier gets
 * the view's own lines. Other calls are passed on to the view and skipped while it does not exist.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.customui.render.IPMagnifierTouchEvent;
import com.galrero.pbmobile.customui.render.klineview.IPDrawingLineData;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.IPLimitInput;
import com.galrero.pbmobile.customui.render.line.PbLineDataManager;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;

import java.util.LinkedList;
import java.util.List;

public class PbLineDrawImpl {
    /**
     * The requested mode. isEditMode reports it only while the drawing view exists and is visible.
     */
    boolean editMode;
    protected PbDrawingView drawingView;

    public PbLineDrawImpl() {
    }

    IPDrawingLineData drawLinesProvider;
    IPDrawingLineData magnifierLinesProvider;

    /**
     * Built once and cached, so repeated calls return the same provider object.
     */
    public IPDrawingLineData getDrawLines() {
        if (drawLinesProvider == null) {
            drawLinesProvider = (stockRecord, cycle) -> queryDrawLines(stockRecord, cycle);
        }
        return drawLinesProvider;
    }

    /**
     * 编辑模式下返回null，否则返回合约在该周期下保存的画线
     */
    private List queryDrawLines(PbStockRecord contract, int cycle) {
        // isEditMode is false when the view is missing or hidden, so in that case the stored lines
        // are returned even if editMode was set.
        if (isEditMode()) {
            return null;
        }
        return getContractLines(contract, cycle);
    }

    public IPDrawingLineData getMagnifierLines() {
        if (magnifierLinesProvider == null) {
            magnifierLinesProvider = (stockRecord, cycle) -> queryMagnifierLines(stockRecord, cycle);
        }
        return magnifierLinesProvider;
    }

    /**
     * 编辑模式下，使用DrawingView的线，否则不显示放大后的线
     */
    private List queryMagnifierLines(PbStockRecord contract, int cycle) {
        if (isEditMode() && drawingView != null) {
            return drawingView.getLineItems(true);
        }
        return null;
    }

    /**
     * A null container is ignored. limitInput must not be null, because its stock record and cycle
     * choose which lines to load.
     */
    public void addDrawView(ViewGroup indicatorContainer, IPLimitInput limitInput, IPMagnifierTouchEvent touchEvent) {
        if (indicatorContainer == null) {
            return;
        }
        // The view is created once, using the first container's context, and reused after that.
        if (drawingView == null) {
            drawingView = new PbDrawingView(indicatorContainer.getContext());
        }
        // Adding the view only when it is absent stops repeated calls for the same container from
        // adding it twice.
        if (indicatorContainer.indexOfChild(drawingView) == -1) {
            PbLog.d("PbLineDataManager", " addDrawView to:" + indicatorContainer);
            indicatorContainer.addView(drawingView);
        }
        drawingView.setLimit(limitInput);
        drawingView.setLineItems(getContractLines(limitInput.getStockRecord(), limitInput.getCycle()));
        drawingView.setMagnifierListener(touchEvent);
    }

    /**
     * Acts only when the view is currently a child of this container. The lines are saved to the
     * manager's map before the view's limit, items and listener are cleared, because the copy is
     * taken from the view.
     */
    public void removeDrawView(ViewGroup indicatorContainer, IPLimitInput limitInput) {
        if (indicatorContainer == null) {
            return;
        }
        if (drawingView == null) {
            return;
        }
        if (indicatorContainer.indexOfChild(drawingView) == -1) {
            return;
        }
        saveContractLines(limitInput.getStockRecord(), limitInput.getCycle(), drawingView.getCopyLineItemsForSave());
        drawingView.setLimit(null);
        drawingView.setLineItems(null);
        drawingView.clearDrawingView();
        drawingView.setMagnifierListener(null);
        indicatorContainer.removeView(drawingView);
        PbLog.d("PbLineDataManager", " removeDrawView from:" + indicatorContainer);
    }

    public void changeBetweenCycle(PbStockRecord contract, int fromCycle, int cycle) {
        // Runs only in edit mode. The view's lines are saved under fromCycle before setLineItems
        // replaces them with the lines stored for the new cycle.
        if (drawingView != null && isEditMode()) {
            drawingView.clearDrawingView();
            saveContractLines(contract, fromCycle, drawingView.getCopyLineItemsForSave());
            drawingView.setLineItems(getContractLines(contract, cycle));
        }
    }

    public void onStockChanged(PbStockRecord contract) {
        if (contract != null) {
            PbLog.d("PbLineDataManager", " onStockChanged. code:" + contract.ContractID);
            // The manager's in-memory lines are cleared before the new contract's lines are read
            // from local storage. A null contract changes nothing.
            PbLineDataManager.getInstance().clearLines();
            PbLineDataManager.getInstance().readLinesDataFromLocal(contract);
        }
    }

    public void onStockExit(PbStockRecord contract, int cycle) {
        if (contract != null) {
            PbLog.d("PbLineDataManager", " onStockExit. code:" + contract.ContractID);
            // Without a drawing view, nothing is written to the map or to local storage. With one,
            // the current lines go into the map first, so the save to local storage includes them.
            if (drawingView != null) {
                saveContractLines(contract, cycle, drawingView.getCopyLineItemsForSave());
                PbLineDataManager.getInstance().saveLinesDataToLocal(contract);
            }
        }
    }

    private LinkedList<PbLineItem> getContractLines(PbStockRecord contract, int cycle) {
        return PbLineDataManager.getInstance().getContractLinesFromMap(contract, cycle);
    }

    private void saveContractLines(PbStockRecord contract, int cycle, LinkedList<PbLineItem> lines) {
        PbLineDataManager.getInstance().saveContractLinesToMap(contract, cycle, lines);
    }

    /**
     * Redraws only in edit mode, which is when the view is the one showing the lines.
     */
    public void invalidateLineDraw() {
        if (this.drawingView != null && isEditMode()) {
            this.drawingView.invalidate();
        }
    }

    /**
     * The flag is stored even before the view exists, but it is passed on only to a view that
     * already exists.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.drawingView != null) {
            this.drawingView.setEditMode(editMode);
        }
    }

    public boolean isEditMode() {
        if (this.drawingView == null) {
            return false;
        }
        if (this.drawingView.getVisibility() != View.VISIBLE) {
            return false;
        }
        return this.editMode;
    }

    public void onVolumeUp() {
        if (this.drawingView != null) {
            this.drawingView.onVolumeUp();
        }
    }

    public void onVolumeDown() {
        if (this.drawingView != null) {
            this.drawingView.onVolumeDown();
        }
    }

    public void onActionUp() {
        if (this.drawingView != null) {
            this.drawingView.tapOnBlankSpace();
        }
    }

    /**
     * Null until addDrawView has created the view.
     */
    public DrawSelectionListener getDrawSelectionListener() {
        return this.drawingView;
    }

    public void setDrawFocusListener(PbLineFocusChangeListener focusListener){
        if (this.drawingView != null) {
            this.drawingView.setDrawFocusListener(focusListener);
        }
    }

    public void setMagnifierTouchEvent(IPMagnifierTouchEvent touchEvent) {
        if (this.drawingView != null) {
            this.drawingView.setMagnifierListener(touchEvent);
        }
    }
}
