/*
 * Bottom toolbar for picking and configuring a line-drawing tool. Each toolbar button toggles one
 * panel in a shared central container, and at most one panel is held there at a time. The panels
 * are built lazily and report back through the shared selectionCallback, which records the chosen
 * line and forwards events to the outside selectionListener. The drawing side reports focus
 * changes through focusChangeListener; getCurrentLineItem prefers the focused line over the newly
 * created one, and that choice drives which buttons are enabled. A broadcast from the shape
 * settings screen resets the selection. Multi-node mode swaps the toolbar for a confirm/cancel
 * bar.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLineButton;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbToastUtils;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.PbSwitchStateInterface;
import com.galrero.pbmobile.customui.render.line.DrawSelectionListener;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.PbLineFocusChangeListener;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.stockdetail.PbDrawLineShapeSettingActivity;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.Serializable;

public class PbDrawLineWindow extends PbLineWidget implements View.OnClickListener, PbLineButton.OnCheckedChangeListener, PbSwitchStateInterface {

    private static final String TAG = "PbDrawLineWindow";

    private PbLineSelectionView selectionView;
    private PbLineParamsView paramsView;
    private PbLineSettingView settingView;//设置，标签
    private PbLineMoreVew moreView;//更多
    private BroadcastReceiver receiver;
    private DrawSelectionListener selectionListener;

    /**
     * Scans the toolbar children in order and returns the first one with the custom button id, or
     * null if none matches.
     */
    public View getCustomBtn(){
        for(int i = 0;i < buttonParent.getChildCount();i++){
            if(buttonParent.getChildAt(i).getId() == R.id.pb_line_custom){
                return  buttonParent.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 视图中央的容器 ，添加各种面板到这，并操作可见性
     */
    private ViewGroup container;
    private View shadowView;//面板显示时的阴影view
    private View multiNodeContainer;//多点模式依赖的内容
    private PbLinearlayout buttonParent;//标准drawer工具栏容器
    private View exitButton;//横屏退出按钮

    public PbDrawLineWindow(Context context) {
        super(context);
    }

    public PbDrawLineWindow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getBundleKey() {
        return "PbLineDrawLineWindow";
    }

    /**
     * Carries no fields, so a window switch only saves whether a state existed.
     */
    static class LineDrawState implements Serializable {

    }

    @Override
    public Serializable getSwitchState() {
        // No state is reported until the layout view exists.
        if (mView == null) {
            return null;
        }
        return new LineDrawState();
    }

    @Override
    public Serializable onSwitchOver(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return null;
        }
        // getSerializable gives null when the key is absent, so the result can be null even for a
        // non-null bundle.
        return (LineDrawState) savedInstanceState.getSerializable(getBundleKey());
    }

    @Override
    public void setViewData() {
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // initViews looks up children of mView. The receiver is kept so destroy can unregister it.
        initViews();
        PbBroadcast.SettingReceiver settingReceiver = this::onBroadcastReceived;
        receiver = PbBroadcast.getInstance().register(getContext(), "pb_draw_line_shape_setting_action", settingReceiver);
    }

    /**
     * After custom shapes change, the chosen and focused lines are dropped. With no current item,
     * refreshButtonStates puts every button back to its default. The selection panel's items are
     * also removed.
     */
    private void onBroadcastReceived(Context context, Intent intent) {
        clearLineItems();
        refreshButtonStates();
        if (selectionView != null){
            selectionView.removeAllView();
        }
    }

    public void destroy() {
        PbBroadcast.getInstance().unRegisterBroadcast(getContext(), receiver);
    }

    private void initViews() {
        container = (ViewGroup) mView.findViewById(R.id.pb_draw_container);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PbLog.d(TAG, "防止点击穿透");
            }
        });
        // Any touch on the blank area closes open panels. It returns false so the touch is not
        // consumed and still reaches other handlers.
        mView.findViewById(R.id.pb_draw_blank).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllWidgets();
                return false;
            }
        });
        buttonParent = (PbLinearlayout) mView.findViewById(R.id.pb_line_button_parent);
        buttonParent.getLayoutParams().height = (int) mContext.getResources().getDimension(isPortrait ?
                R.dimen.pb_public_qh_detail_bottom_height : R.dimen.pb_hq_landscape_bottom_height);
        // The shorter screen side is split evenly, so buttons keep their portrait width in
        // landscape too. Example: a 1080×2340 screen with 5 buttons gives 216 px each.
        int buttonWidth = Math.min(PbViewTools.getScreenSize(mContext).widthPixels,
                PbViewTools.getScreenSize(mContext).heightPixels) / buttonParent.getChildCount();
        for (int i = 0; i < buttonParent.getChildCount(); i++) {
            PbLineButton button = (PbLineButton) buttonParent.getChildAt(i);
            button.getLayoutParams().width = buttonWidth;
            setLineButtonDefaultEnable(button);
            button.setOnCheckedChangeListener(this);
            // Button labels are shown only in portrait.
            button.setTextViewVisible(isPortrait);
        }
        multiNodeContainer = mView.findViewById(R.id.pb_button_container_for_multi_node);
        mView.findViewById(R.id.pb_draw_sure).setOnClickListener(this);
        mView.findViewById(R.id.pb_draw_cancel).setOnClickListener(this);
        shadowView = mView.findViewById(R.id.pb_draw_container_shadow);
        exitButton = mView.findViewById(R.id.pb_line_exit);
        // The exit button is used only in landscape. Its click notifies the listener first, then
        // closes the window, which also clears the line items.
        if (isPortrait){
            exitButton.setVisibility(GONE);
        }else {
            exitButton.setVisibility(VISIBLE);
            exitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitListener!=null){
                        exitListener.onExitDrawLineClick();
                    }
                    showWindow(false);
                }
            });
        }
    }

    private ExitDrawLineClickListener exitListener;

    public void setExitDrawLineClickListener(ExitDrawLineClickListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public int getPortraitLayoutID() {
        return R.layout.pb_draw_line_window;
    }

    @Override
    public int getLandLayoutID() {
        return R.layout.pb_draw_line_window;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (moreView != null) {
            moreView.onThemeChanged();
        }
        if (paramsView != null) {
            paramsView.onThemeChanged();
        }
        if (selectionView != null) {
            selectionView.onThemeChanged();
        }
        if (settingView != null) {
            settingView.onThemeChanged();
        }
    }

    /**
     * Assumes every child of the container is a PbLineWidget; the cast fails otherwise.
     */
    private void hideAllWidgets() {
        for (int i = 0; i < container.getChildCount(); i++) {
            PbLineWidget childView = (PbLineWidget) container.getChildAt(i);
            childView.showWindow(false);
        }
        if (shadowView != null) {
            shadowView.setVisibility(GONE);
        }
    }

    /**
     * With no line chosen, only shape selection, custom and more stay usable; the other buttons
     * depend on a current line.
     */
    private void setLineButtonDefaultEnable(PbLineButton button) {
        if (button.getId() != R.id.pb_line_shape_selection
                && button.getId() != R.id.pb_line_custom
                && button.getId() != R.id.pb_line_more) {
            button.setCheckedEnable(false);
        } else {
            button.setCheckedEnable(true);
        }
    }

    /**
     * With no current line, each button is reset to its default and unchecked. Otherwise every
     * button is enabled, except the settings button when the current line's setting is empty.
     */
    private void refreshButtonStates() {
        if (getCurrentLineItem() == null) {
            for (int i = 0; i < buttonParent.getChildCount(); i++) {
                PbLineButton button = (PbLineButton) buttonParent.getChildAt(i);
                setLineButtonDefaultEnable(button);
                button.setChecked(false);
            }
        } else {
            for (int i = 0; i < buttonParent.getChildCount(); i++) {
                PbLineButton button = (PbLineButton) buttonParent.getChildAt(i);
                if (button.getId() == R.id.pb_line_setting
                        && getCurrentLineItem().setting.isEmpty()) {
                    button.setCheckedEnable(false);
                } else {
                    button.setCheckedEnable(true);
                }
            }
        }
    }

    /**
     * Closes every panel first, so a newly checked panel never shows on top of another. The custom
     * button opens an activity rather than a panel.
     */
    @Override
    public void onCheckedChange(PbLineButton button, boolean isChecked) {
        hideAllWidgets();
        int viewId = button.getId();
        if (viewId == R.id.pb_line_shape_selection) {//线段
            ensureSelectionView(button);
            showWidget(selectionView, isChecked);
        } else if (viewId == R.id.pb_line_set_params) {//参数
            ensureParamsView(button);
            showWidget(paramsView, isChecked);
        } else if (viewId == R.id.pb_line_setting) {//标签
            ensureSettingView(button);
            showWidget(settingView, isChecked);
        } else if (viewId == R.id.pb_line_custom) {//自定义
            //打开设置界面
            Intent intent = new Intent(mContext, PbDrawLineShapeSettingActivity.class);
            mContext.startActivity(intent);
        } else if (viewId == R.id.pb_line_more) {//更多
            ensureMoreView(button);
            showWidget(moreView, isChecked);
        }
    }

    /**
     * Shared by all four panels. Each event is recorded here before it reaches selectionListener.
     */
    private DrawSelectionListener selectionCallback = new DrawSelectionListener() {
        @Override
        public void onLineSelected(int index) {
            // Closes the selection panel and makes a fresh line the current item, which enables
            // the line-dependent buttons.
            PbLog.d(TAG, "onLineSelected lineShape="+index);
            //画线对象已经选择了
            showWidget(selectionView, false);
            createLineItem(index);
            refreshButtonStates();
            if (index == 5) {
                //多点模式布局
                showMultiNodeMode();
            }
            if (selectionListener != null) {
                selectionListener.onLineSelected(index);
            }
        }

        @Override
        public void onPaintSelected(Pen lineAttrs) {
            // The pen is saved under the current line's type before it is forwarded; a null pen is
            // neither saved nor forwarded.
            if (lineAttrs != null) {
                PbLog.d(TAG, "onPaintSelected pen="+lineAttrs.toString());
                lineAttrs.savePenToSharePre(getCurrentLineItem().lineType);
            }
            if (selectionListener != null) {
                if (lineAttrs != null) {
                    selectionListener.onPaintSelected(lineAttrs);
                }
            }
        }

        @Override
        public void onSettingChanged(Setting setting) {
            // Same pattern as onPaintSelected: the setting is saved under the current line's type
            // and then forwarded, and null is skipped.
            if (setting != null) {
                PbLog.d(TAG, "onSettingChanged setting="+setting);
                setting.saveSettingToSharePre(getCurrentLineItem().lineType);
            }
            if (selectionListener != null) {
                if (setting != null) {
                    selectionListener.onSettingChanged(setting);
                }
            }
        }

        @Override
        public void onOperateClick(int operateType) {
            PbLog.d(TAG,"operateType="+operateType);
            if (selectionListener != null) {
                selectionListener.onOperateClick(operateType);
            }
        }
    };

    public void setDrawSelectionListener(DrawSelectionListener drawSelectionListener) {
        this.selectionListener = drawSelectionListener;
    }

    /**
     * getCurrentLineItem returns focusedItem when set, otherwise createdItem.
     */
    private PbLineItem focusedItem;//已经选中的线段
    private PbLineItem createdItem;//用户选择实线、射线等画线对象之一

    /**
     * 显示多点模式界面
     */
    private void showMultiNodeMode() {
        buttonParent.setVisibility(GONE);
        if (!isPortrait){
            exitButton.setVisibility(GONE);
        }
        multiNodeContainer.setVisibility(VISIBLE);
    }

    /**
     * 显示默认底部按钮框
     */
    private void showButtonBar() {
        buttonParent.setVisibility(VISIBLE);
        if (!isPortrait){
            exitButton.setVisibility(VISIBLE);
        }
        multiNodeContainer.setVisibility(GONE);
    }

    /**
     * Built only on the first call, so the button captured by that first call is the one whose
     * checked state follows the panel from then on.
     */
    private void ensureSettingView(PbLineButton button) {
        if (settingView == null) {
            settingView = new PbLineSettingView(mContext);
            settingView.setPortrait(isPortrait);
            settingView.setParentView(this);
            settingView.setSelectionListener(selectionCallback);
            settingView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean show) {
                    button.setChecked(show);//按钮选中状态跟随面板显示状态
                }
            });
        }
    }

    /**
     * Created once and reused. Its show callback keeps the captured button in step with the panel.
     */
    private void ensureMoreView(PbLineButton button) {
        if (moreView == null) {
            moreView = new PbLineMoreVew(mContext);
            moreView.setPortrait(isPortrait);
            moreView.setParentView(this);
            moreView.setSelectionListener(selectionCallback);
            moreView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean show) {
                    button.setChecked(show);//按钮选中状态跟随面板显示状态
                }
            });
        }
    }

    /**
     * Created once and reused, like the other panels.
     */
    private void ensureParamsView(PbLineButton button) {
        if (paramsView == null) {
            paramsView = new PbLineParamsView(mContext);
            paramsView.setPortrait(isPortrait);
            paramsView.setParentView(this);
            paramsView.setSelectionListener(selectionCallback);
            paramsView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean show) {
                    button.setChecked(show);//按钮选中状态跟随面板显示状态
                }
            });
        }
    }

    /**
     * Created once and reused. showWindow also calls this, with the first toolbar child.
     */
    private void ensureSelectionView(PbLineButton button) {
        if (selectionView == null) {
            selectionView = new PbLineSelectionView(mContext);
            selectionView.setPortrait(isPortrait);
            selectionView.setParentView(this);
            selectionView.setSelectionListener(selectionCallback);
            selectionView.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(boolean show) {
                    button.setChecked(show);//按钮选中状态跟随面板显示状态
                }
            });
        }
    }

    /**
     * 显示或隐藏指定的面板
     */
    private void showWidget(PbLineWidget widget, boolean show) {
        // If a different panel is in the container, the container is emptied before this one is
        // added. Showing the same panel again does not add it a second time. Hiding keeps the
        // panel in the container and only hides it and the shadow.
        if (widget == null) return;
        if (show) {
            //判断是否存在于容器中
            if (container.getChildCount() > 0 && !container.getChildAt(0).equals(widget)) {
                container.removeAllViews();
            }
            if (container.getChildCount() == 0) {
                 container.addView(widget);
            }
            widget.showWindow(true);
            shadowView.setVisibility(VISIBLE);
        } else {
            widget.showWindow(false);
            shadowView.setVisibility(GONE);
        }
    }

    /**
     * Handed to the drawing side so it can report when a line gains or loses focus.
     */
    public PbLineFocusChangeListener getLineFocusChangeListener() {
        return focusChangeListener;
    }

    private PbLineFocusChangeListener focusChangeListener = new PbLineFocusChangeListener() {
        @Override
        public void onLineFocus(PbLineItem pel) {
            // A null line keeps the previous focus but still refreshes the buttons.
            if (pel != null) {
                focusedItem = pel;
                PbLog.d(TAG, "onLineFocus: " + focusedItem.toString());
            }
            refreshButtonStates();
        }

        @Override
        public void onLineUnFocus(int state) {
            PbLog.d(TAG, "onLineUnFocus: " + PbCanvasState.mapName.get(state));
            if (state == 1) {
                //当绘制结束后，该画线不再是“createdItem”,需要清空，因此防止污染createdItem
                createdItem = null;
                //绘制结束后，重置button操作条
                showButtonBar();
            }
            // For states other than 1, createdItem survives, so the current item falls back to it
            // once focus is cleared.
            focusedItem = null;
            refreshButtonStates();
        }
    };

    /**
     * 产生一条新的待绘制的线
     */
    private void createLineItem(int lineShape) {
        createdItem = new PbLineItem(lineShape);
        focusedItem = null;
        PbLog.d(TAG, "createLineItem:" + "pen= " + createdItem.paintAttrs.toString() + "\n "
                + createdItem.setting.toString());
    }

    public PbLineItem getCurrentLineItem() {
        if (focusedItem != null) {
            return focusedItem;
        }
        return createdItem;
    }

    @Override
    public void showWindow(boolean show) {
        super.showWindow(show);
        // Assumes the first toolbar child is a PbLineButton and opens the selection panel each
        // time the window is shown.
        if (show) {
            //显示默认的画线选择面板
            PbLineButton button = (PbLineButton) buttonParent.getChildAt(0);
            ensureSelectionView(button);
            showWidget(selectionView, true);
        } else {
            // Hiding drops any chosen or focused line and leaves multi-node mode.
            clearLineItems();
            showButtonBar();
        }
    }

    private void clearLineItems() {
        createdItem = null;
        focusedItem = null;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Confirming needs at least Poly_Line_Point_Least control points. If that constant were 2
        // and one point had been placed, the toast shows, the confirm/cancel bar stays, and
        // nothing is forwarded.
        if (viewId == R.id.pb_draw_sure) {
            if (getCurrentLineItem() == null || getCurrentLineItem().controlPoints == null
                    || getCurrentLineItem().controlPoints.size() < PbLineConstants.Poly_Line_Point_Least) {
                PbToastUtils.showToast(String.format("至少需要绘制%s个点", PbLineConstants.Poly_Line_Point_Least));
                return;
            }
            showButtonBar();
            //确认绘制
            if (selectionListener != null) {
                selectionListener.onOperateClick(9);
            }
        } else if (viewId == R.id.pb_draw_cancel) {
            // Cancel has no precondition and always restores the toolbar.
            showButtonBar();
            //取消绘制
            if (selectionListener != null) {
                selectionListener.onOperateClick(8);
            }
        }
    }

    /**
     * Runs the same point-count check as the confirm button, but without a toast: a line that is
     * too short is cancelled and one that is long enough is confirmed. Either way the toolbar
     * comes back first.
     */
    public void procPolyLineDrawing(){
        if (getCurrentLineItem() == null || getCurrentLineItem().controlPoints == null
                || getCurrentLineItem().controlPoints.size() < PbLineConstants.Poly_Line_Point_Least) {

            showButtonBar();
            //取消绘制
            if (selectionListener != null) {
                selectionListener.onOperateClick(8);
            }
        } else {
            showButtonBar();
            //确认绘制
            if (selectionListener != null) {
                selectionListener.onOperateClick(9);
            }
        }
    }

    public interface ExitDrawLineClickListener{
        void onExitDrawLineClick();
    }
}
