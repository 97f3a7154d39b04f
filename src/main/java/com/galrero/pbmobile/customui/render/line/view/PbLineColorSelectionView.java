/*
 * Builds a grid of round color swatches for picking a line color, and reports the picked color id
 * to a listener. initView must run first. It creates one oval drawable for each entry of
 * PbLineConstants.LINE_COLOR, lays the swatches out in rows, and fills the holders list.
 * updateSelection, refreshColors and setSelectedColor all index holders by the same position.
 * selectedIndex is the only selection state: clicks and setSelectedColor change it, and
 * updateSelection redraws every swatch from it. Colors are looked up through PbThemeManager, so
 * refreshColors rebuilds the drawables after the theme changes.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.List;

class PbLineColorSelectionView extends LinearLayout {
    private static final String TAG = "PbLineColorSelectionView";
    private Context context;
    private OnItemSelectedListener listener;
    private ArrayList<PbLineParamsHolder> holders;
    private int colorCount;
    /**
     * One position shared by LINE_COLOR, holders and drawables; it starts at the first color.
     */
    private int selectedIndex = 0;
    private List<ShapeDrawable> drawables;
    /**
     * When true, each row holds seven swatches; otherwise it holds four.
     */
    private boolean wide;

    /**
     * Pairs a swatch with its cell. The cell is a RelativeLayout 36dp tall with zero width and
     * weight 1, so the cells in a row split the width equally, and the swatch sits centered in it.
     */
    static class PbLineParamsHolder {
        public View container;
        public ImageView swatch;

        PbLineParamsHolder(Context context) {
            super();
            this.swatch = new ImageView(context);
            RelativeLayout.LayoutParams swatchParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            swatchParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.swatch.setLayoutParams(swatchParam);

            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(0, PbViewTools.dip2px(36), 1f));
            container.addView(this.swatch);
            this.container = container;
        }
    }

    public interface OnItemSelectedListener {
        void itemSelected(String color);
    }

    public PbLineColorSelectionView(Context context, boolean wide) {
        super(context);
        this.context = context;
        this.colorCount = PbLineConstants.LINE_COLOR.length;
        this.wide = wide;
    }

    public LinearLayout initView() {
        this.setOrientation(VERTICAL);
        LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(rootParam);
        int padding = PbViewTools.dip2px(10);
        this.setPadding(padding, padding, padding, padding);
        this.drawables = createColorDrawables();
        this.holders = new ArrayList<>();
        int index = 0;

        // Swatches per row. With 10 colors and four per row, rows is 2: the full rows take
        // positions 0 to 7, and the last row takes 8 and 9.
        int colorTimes = wide ? 7 : 4;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int rows = drawables.size() / colorTimes;
        for (int i = 0; i < rows; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(HORIZONTAL);
            layout.setLayoutParams(layoutParams);
            for (int j = 0; j < colorTimes; j++) {
                PbLineParamsHolder holder = createHolder(index);
                layout.addView(holder.container);
                holders.add(holder);
                index++;
            }
            this.addView(layout);
        }

        // The last row takes the leftover colors. When the count divides evenly this row stays
        // empty, but it is still added.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setLayoutParams(layoutParams);
        for (int i = 0; i < colorCount - colorTimes * rows; i ++) {
            PbLineParamsHolder holder = createHolder(index);
            layout.addView(holder.container);
            holders.add(holder);
            index ++;
        }

        // The spacer takes the weight of the missing cells, so the leftover swatches keep the same
        // width as those above. For example, two leftovers with four per row give a spacer weight
        // of 2.
        int childCount = layout.getChildCount();
        if (childCount > 0) {
            // 用空白视图占满最后一行剩余的权重
            View view = new View(context);
            view.setLayoutParams(new LayoutParams(
                    0,
                    1,
                    Math.max(0, colorTimes - childCount))
            );
            layout.addView(view);
        }
        this.addView(layout);
        // Draws the starting selection, which is the first color.
        updateSelection();
        return this;
    }

    /**
     * Does nothing before initView, because holders is still null. It replaces only the swatch
     * backgrounds and leaves the selection image set by updateSelection as it is.
     */
    public void refreshColors() {
        if (holders != null) {
            drawables = createColorDrawables();
            for (int i = 0; i < colorCount; i++) {
                holders.get(i).swatch.setBackground(drawables.get(i));
            }
        }
    }

    private List<ShapeDrawable> createColorDrawables() {
        ArrayList<ShapeDrawable> drawables = new ArrayList<ShapeDrawable>();
        for (int i = 0; i < PbLineConstants.LINE_COLOR.length; i++) {
            ShapeDrawable drawable = createColorDrawable(PbLineConstants.LINE_COLOR[i]);
            drawables.add(drawable);
        }
        return drawables;
    }

    /**
     * Each swatch is a 20dp oval filled with the theme color looked up by id.
     */
    private ShapeDrawable createColorDrawable(String color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(PbThemeManager.getInstance().getColorById(color));
        drawable.setIntrinsicHeight(PbViewTools.dip2px(20));
        drawable.setIntrinsicWidth(PbViewTools.dip2px(20));
        return drawable;
    }

    private PbLineParamsHolder createHolder(final int position) {
        final PbLineParamsHolder holder = new PbLineParamsHolder(this.context);
        // Each cell captures its own position, so a click anywhere in the cell selects that index.
        holder.container.setOnClickListener((v) -> this.onItemClick(position, v));
        return holder;
    }

    /**
     * Clicking the swatch that is already selected does nothing and does not call the listener.
     * Otherwise the listener receives the LINE_COLOR id, not a resolved color int.
     */
    private void onItemClick(int pos, View view) {
        if (pos != this.selectedIndex) {
            this.selectedIndex = pos;
            this.updateSelection();
            if (listener != null) {
                listener.itemSelected(PbLineConstants.LINE_COLOR[this.selectedIndex]);
            }
        }

    }

    /**
     * Needs initView to have run, since it reads holders and drawables. It gives every swatch its
     * color background, shows the pb_line_color_selected image only on the selected swatch, and
     * clears the image on all others.
     */
    private void updateSelection() {
        for (int i = 0; i < this.holders.size(); i++) {
            PbLineParamsHolder holder = this.holders.get(i);
            ShapeDrawable drawable = this.drawables.get(i);
            holder.swatch.setBackground(drawable);
            if (this.selectedIndex == i) {
                holder.swatch.setImageResource(R.drawable.pb_line_color_selected);
            } else {
                holder.swatch.setImageDrawable(null);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input is ignored. An id not found in LINE_COLOR keeps the previous selection,
     * but the swatches are still redrawn. Because it calls updateSelection, it must come after
     * initView.
     */
    public void setSelectedColor(String selectedColor) {
        if (TextUtils.isEmpty(selectedColor)) {
            return;
        }
        for (int i = 0; i < PbLineConstants.LINE_COLOR.length; i++) {
            if (selectedColor.equals(PbLineConstants.LINE_COLOR[i])) {
                this.selectedIndex = i;
                break;
            }
        }
        this.updateSelection();
    }
}
