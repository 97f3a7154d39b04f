/*
 * Builds the line style panel in code from three pickers for colour, line width and dash pattern.
 * Each pick is written into the current line's Pen, and that Pen is then passed to
 * mSelectionListener.onPaintSelected. In portrait the pickers stack vertically with horizontal
 * dividers between them. In landscape the colour picker takes one share of the row, and the width
 * and dash pickers share two shares in a vertical column. setViewData points pen at the paintAttrs
 * of the parent window's current item, so picks change that object directly, and setSelected moves
 * each picker to the item's stored values.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.data.Pen;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbLineParamsView extends PbLineWidget {
    public static final int padding = PbViewTools.dip2px(8);
    private PbLineColorSelectionView colorView;
    private PbLineHeightSelectionView heightView;
    private PbLineDashSelectionView dashView;
    private Pen pen;

    public PbLineParamsView(Context context) {
        super(context);
    }

    public PbLineParamsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        mView = createContentLayout();
        addView(mView);
    }

    /**
     * Builds a 2-pixel-high divider across the full width, coloured with theme key c_22_5;
     * getVerticalLine is the same divider turned for the landscape row.
     */
    private View getHorizontalLine() {
        PbThemeView view = new PbThemeView(mContext);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        view.setLayoutParams(lineParams);
        view.setBgColor("c_22_5");
        return view;
    }
    private View getVerticalLine() {
        PbThemeView view = new PbThemeView(mContext);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lineParams);
        view.setBgColor("c_22_5");
        return view;
    }

    /**
     * isPortrait fixes the orientation at build time. Each picker gets initView before it is
     * added, and the listeners are attached after both branches so both layouts share them.
     */
    private View createContentLayout() {
        LinearLayout containerView = new LinearLayout(mContext);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerParams);
        if (isPortrait) {//竖屏默认值
            containerView.setOrientation(LinearLayout.VERTICAL);

            colorView = new PbLineColorSelectionView(mContext, isPortrait);
            colorView.initView();
            containerView.addView(colorView);

            containerView.addView(getHorizontalLine());

            heightView = new PbLineHeightSelectionView(mContext, isPortrait);
            heightView.initView();
            containerView.addView(heightView);

            containerView.addView(getHorizontalLine());

            dashView = new PbLineDashSelectionView(mContext, isPortrait);
            dashView.initView();
            containerView.addView(dashView);

        }
        else {
            containerView.setOrientation(LinearLayout.HORIZONTAL);
            containerView.setGravity(Gravity.CENTER_VERTICAL);

            colorView = new PbLineColorSelectionView(mContext, isPortrait);
            colorView.initView();
            //(1)颜色
            LinearLayout.LayoutParams colorViewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            colorView.setLayoutParams(colorViewParams);
            containerView.addView(colorView);

            //(2)线宽和线型
            LinearLayout subContainerView = new LinearLayout(mContext);
            LinearLayout.LayoutParams containerViewParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
            subContainerView.setLayoutParams(containerViewParams2);
            subContainerView.setOrientation(LinearLayout.VERTICAL);

            // Adding the divider before the sub-column places it between the colour picker and the
            // width/dash column.
            containerView.addView(getVerticalLine());

            heightView = new PbLineHeightSelectionView(mContext, isPortrait);
            heightView.initView();
            subContainerView.addView(heightView);

            subContainerView.addView(getHorizontalLine());

            dashView = new PbLineDashSelectionView(mContext, isPortrait);
            dashView.initView();
            subContainerView.addView(dashView);

            containerView.addView(subContainerView);
        }

        colorView.setOnItemSelectedListener(value -> applyThemeColor(value));

        heightView.setOnItemSelectedListener(value -> applyLineWidth(value));

        dashView.setOnItemSelectedListener(value -> applyIntervals(value));

        return containerView;
    }

    /**
     * The listener is still called when pen is null, and then it receives null.
     */
    private void applyThemeColor(String value) {
        if (null != pen) {
            pen.themeColor = value;
        }
        if (mSelectionListener != null) {
            mSelectionListener.onPaintSelected(pen);
        }
    }

    /**
     * Looks up the pixel width for the chosen key, then recomputes intervals from the current
     * intervalsKey and the new width, so the dash pattern scales with the line. The width must be
     * set first because getEnlargeIntervals is given pen.LineWidth.
     */
    private void applyLineWidth(int value) {
        if (null != pen) {
            pen.lineWidthKey = value;
            pen.LineWidth = PbLineConstants.lineWidthPxArray.get(value).floatValue();
            pen.intervals = PbLineConstants.getEnlargeIntervals(pen.intervalsKey, pen.LineWidth);
        }
        if (mSelectionListener != null) {
            mSelectionListener.onPaintSelected(pen);
        }
    }

    /**
     * Keeps the current width and recomputes intervals for the new dash key.
     */
    private void applyIntervals(int value) {
        if (null != pen) {
            pen.intervalsKey = value;
            pen.intervals = PbLineConstants.getEnlargeIntervals(pen.intervalsKey, pen.LineWidth);
        }
        if (mSelectionListener != null) {
            mSelectionListener.onPaintSelected(pen);
        }
    }


    @Override
    public void setSelected(PbLineItem item) {
        super.setSelected(item);
        if(null!=item){
            colorView.setSelectedColor(item.paintAttrs.themeColor);
            heightView.setSelectedWidth(item.paintAttrs.lineWidthKey);
            dashView.setSelectedDash(item.paintAttrs.intervalsKey);
        }
    }

    @Override
    public void setViewData() {
        super.setViewData();
        PbDrawLineWindow parent = (PbDrawLineWindow) getParentView();
        PbLineItem item = parent.getCurrentLineItem();
        pen = item.paintAttrs;
        setSelected(item);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        colorView.refreshColors();
        heightView.refreshColors();
        dashView.refreshColors();
    }
}
