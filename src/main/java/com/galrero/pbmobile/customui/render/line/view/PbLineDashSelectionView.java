/*
 * Builds a grid of dash-pattern previews for picking a line style, and reports the chosen
 * pattern's key to a listener. Each position maps to an entry of PbLineConstants.lineDashArray.
 * valueAt gives the pattern drawn in the preview, keyAt gives the value sent to the listener, and
 * indexOfKey turns a key back into a position in setSelectedDash. initView builds the rows and the
 * holders list. updateSelection then draws the selected preview in SELECTED_COLOR over the shared
 * selectedBg, and every other preview in NORMAL_COLOR with no background.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

class PbLineDashSelectionView extends LinearLayout {
    private static final String TAG = "PbLineDashSelectionView";
    private static final int ITEM_WIDTH = PbViewTools.dip2px(44);
    private static final int ITEM_HEIGHT = PbViewTools.dip2px(36);
    private static final int LINE_GAP = PbViewTools.dip2px(4);
    private static final int ITEM_SIZE = PbViewTools.dip2px(28);
    private static final int DASH_COUNT = PbLineConstants.lineDashArray.size();
    private static final int PREVIEW_PADDING = PbViewTools.dip2px(8);
    /**
     * Both colors are static, so every instance shares them. refreshColors overwrites them for all
     * instances but redraws only the one it is called on.
     */
    private static int SELECTED_COLOR = PbThemeManager.getInstance().getColorById("c_21_9");
    private static int NORMAL_COLOR = PbThemeManager.getInstance().getColorById("c_21_1");
    private Context context;
    private static int lastIndex;
    private OnItemSelectedListener listener;
    private ArrayList<PbLineParamsHolder> holders;
    private int selectedIndex = 0;
    private ShapeDrawable selectedBg;
    private boolean wide;

    /**
     * Holds one preview: a PbDashLineView of fixed ITEM_WIDTH by ITEM_HEIGHT, padded by
     * PREVIEW_PADDING on the left and right, and centered in a weight-1 cell. It starts in
     * NORMAL_COLOR, and updateSelection sets its final color.
     */
    static class PbLineParamsHolder {
        public PbDashLineView dashLine;
        public View container;

        PbLineParamsHolder(Context context, float[] pattern) {
            super();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.dashLine = new PbDashLineView(context, NORMAL_COLOR, pattern);
            this.dashLine.setLayoutParams(params);
            this.dashLine.setPadding(PREVIEW_PADDING, 0, PREVIEW_PADDING, 0);

            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            container.addView(this.dashLine);
            this.container = container;
        }
    }

    public interface OnItemSelectedListener {
        void itemSelected(int width);
    }

    public PbLineDashSelectionView(Context context, boolean wide) {
        super(context);
        this.context = context;
        this.wide = wide;
    }

    public LinearLayout initView() {
        this.setOrientation(VERTICAL);
        LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rootParam);
        int padding = PbViewTools.dip2px(10);
        this.setPadding(padding, padding, padding, padding);
        // One background drawable from the theme, sized to the preview and reused for whichever
        // item is selected.
        this.selectedBg = PbThemeManager.getInstance().getLineSelecItemBgDrawable(ITEM_WIDTH, ITEM_HEIGHT, LINE_GAP);
        this.holders = new ArrayList<>();
        int index = 0;

        // Five previews per row in both layouts. With seven patterns, rows is 1: positions 0 to 4
        // fill the first row, and 5 and 6 go to the last row.
        int dashTimes = wide ? 5 : 5;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int rows = DASH_COUNT / dashTimes;
        for (int i = 0; i < rows; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(layoutParams);
            for (int j = 0; j < dashTimes; j++) {
                PbLineParamsHolder holder = createHolder(index);
                layout.addView(holder.container);
                holders.add(holder);
                index++;
            }
            this.addView(layout);
        }
        // 处理不是dashTimes的倍数，单独作为一行
        LinearLayout layout = new LinearLayout(context);
        // The leftover row has no spacer, so its weight-1 cells stretch to fill the row; two
        // leftovers each take half the width. An empty leftover row is still added.
        layout.setLayoutParams(layoutParams);
        for (int j = 0; j < DASH_COUNT - dashTimes * rows; j ++) {
            PbLineParamsHolder holder = createHolder(index);
            layout.addView(holder.container);
            holders.add(holder);
            index ++;
        }
        this.addView(layout);
        updateSelection();
        return this;
    }

    /**
     * Rereads only the line colors from the theme; selectedBg stays as built in initView. Requires
     * initView, because updateSelection walks holders.
     */
    public void refreshColors() {
        SELECTED_COLOR = PbThemeManager.getInstance().getColorById("c_21_9");
        NORMAL_COLOR = PbThemeManager.getInstance().getColorById("c_21_1");
        updateSelection();
    }

    private PbLineParamsHolder createHolder(final int position) {
        final PbLineParamsHolder holder = new PbLineParamsHolder(this.context, PbLineConstants.lineDashArray.valueAt(position));
        // The click listener is on the preview itself, so only the ITEM_WIDTH by ITEM_HEIGHT area
        // responds to taps, not the rest of the cell.
        holder.dashLine.setOnClickListener((v) -> this.onItemClick(position, v));
        return holder;
    }

    /**
     * A repeated tap on the selected item is ignored. Otherwise the listener gets the
     * lineDashArray key at the new position.
     */
    private void onItemClick(int pos, View view) {
        if (pos != this.selectedIndex) {
            this.selectedIndex = pos;
            this.updateSelection();
            if (listener != null) {
                listener.itemSelected(PbLineConstants.lineDashArray.keyAt(this.selectedIndex));
            }
        }
    }

    private void updateSelection() {
        for (int i = 0; i < this.holders.size(); i++) {
            PbLineParamsHolder holder = this.holders.get(i);
            if (this.selectedIndex == i) {
                holder.dashLine.setLineColor(SELECTED_COLOR);
                holder.dashLine.setBackground(this.selectedBg);
            } else {
                holder.dashLine.setLineColor(NORMAL_COLOR);
                holder.dashLine.setBackground(null);
            }
        }
    }

    /**
     * If indexOfKey returns a negative index for an unknown key, no holder matches and every
     * preview is drawn unselected.
     */
    public void setSelectedDash(int selected) {
        this.selectedIndex = PbLineConstants.lineDashArray.indexOfKey(selected);
        this.updateSelection();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
