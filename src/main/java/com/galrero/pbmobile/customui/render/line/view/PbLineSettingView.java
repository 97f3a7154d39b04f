/*
 * Builds a settings panel for a selected drawn line: rows of editable ratio values with show/hide
 * toggles, then a segmented strip choosing where the line's tag is shown. On each selection the
 * item's setting is cloned, and the panel content is torn down and rebuilt from that copy. The
 * copy is what the selection listener receives. Visibility toggles and tag choices are reported at
 * once, while typed ratio values only raise a shared flag that is reported when the window is
 * hidden. Outline and segment drawables are built when the content layout is created and again on
 * theme change.
 */
package com.galrero.pbmobile.customui.render.line.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbEditText;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.customui.render.PbLineWidget;
import com.galrero.pbmobile.customui.render.line.PbLineConstants;
import com.galrero.pbmobile.customui.render.line.data.Setting;
import com.galrero.pbmobile.customui.render.line.lines.PbLineItem;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Content is created in initWindow and filled in setViewData or setSelected, so initWindow must
 * run first: later steps use contentLayout and the drawables it creates.
 */
class PbLineSettingView extends PbLineWidget {

    /**
     * These paddings are converted from dp once, when the class loads, and are shared by the outer
     * view and the nested holder rows.
     */
    private static int rightPadding = PbViewTools.dip2px(15);
    private static int leftPadding = PbViewTools.dip2px(5);
    private static int verticalPadding = PbViewTools.dip2px(10);
    /**
     * Static, so every instance shares it, and any instance running initDrawables replaces it. It
     * outlines the tag strip and, after a theme change, the ratio input boxes.
     */
    private static ShapeDrawable outlineBackground;
    /**
     * Holds the clone of the selected item's setting; this object is what onSettingChanged
     * receives.
     */
    private Setting setting;
    private LinearLayout contentLayout;
    /**
     * One holder per ratio, in setting.ratio order; rebuilt by addRatioRows and walked by
     * onThemeChanged.
     */
    private ArrayList<PbLinePriceHolder> priceHolders;
    private ShapeDrawable lastItemBackground;
    private ShapeDrawable firstItemBackground;
    private ShapeDrawable middleItemBackground;
    private int lineType = -1;
    /**
     * Tag segment views in index order, parallel to setting.tagLocations; each view's tag holds
     * its location value.
     */
    private ArrayList<View> tagViews;
    private String textColorKey = "c_21_1";
    private String selectedTextColorKey = "c_21_9";
    private LinearLayout tagContainer;
    /**
     * Raised by any typed ratio edit and cleared only after showWindow(false) reports it to a
     * present listener. Each rebuild with ratios starts a new flag at false.
     */
    private AtomicBoolean ratioChanged;

    private static final String TAG = "PbLineSettingView";

    public PbLineSettingView(Context context) {
        super(context);
    }

    public PbLineSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // createContentLayout also builds the drawables, so they exist before any row is added.
        mView = createContentLayout();
        addView(mView);
    }

    private View createContentLayout() {
        contentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setPadding(0, PbViewTools.dip2px(8), 0, 0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        initDrawables();
        return contentLayout;
    }

    /**
     * Picks the rounded shape for a highlighted segment. Index 0 gets the first shape, even when
     * size is 1, and the last index gets the last shape. Every other index gets the square middle
     * shape; with three tags, index 1 maps to middle.
     */
    private Drawable getItemBackground(int tagIndex, int size) {
        if (tagIndex == 0) {
            return firstItemBackground;
        } else if (tagIndex == size-1) {
            return lastItemBackground;
        } else {
            return middleItemBackground;
        }

    }

    @Override
    public void setViewData() {
        super.setViewData();
        // Assumes the host is a PbDrawLineWindow, because the cast fails for any other parent. The
        // window's current item then drives the full rebuild through setSelected.
        PbDrawLineWindow parentView = (PbDrawLineWindow) getParentView();
        setSelected(parentView.getCurrentLineItem());
    }



    @Override
    public void setSelected(PbLineItem selectView) {
        super.setSelected(selectView);
        // Fields set directly on setting below, such as tagShow, change the object returned by
        // clone rather than selectView.setting itself.
        setting = selectView.setting.clone();
        lineType = selectView.lineType;
        rebuildContent();
    }

    private void rebuildContent() {
        // Every build starts from an empty layout, dropping old holders and tag views. The divider
        // is added only when ratio rows exist, so it always sits between the two sections.
        contentLayout.removeAllViews();
        if (addRatioRows()) {
            addDivider();
        }
        addTagRow();
    }

    private void addDivider() {
        PbThemeView divider = new PbThemeView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(0, PbViewTools.dip2px(5), 0, 0);
        divider.setLayoutParams(layoutParams);
        divider.setBgColor("c_22_15");
        contentLayout.addView(divider);
    }

    /**
     * @return 是否添加了参数
     */
    private boolean addRatioRows() {
        // With no ratio list nothing is added, and priceHolders and ratioChanged keep what the
        // previous build left.
        if (setting != null && setting.ratio != null) {
            priceHolders = new ArrayList<>();
            ArrayList<Setting.Ratio> ratios = setting.ratio;
            ratioChanged = new AtomicBoolean(false);
            // A value edit only marks the flag, deferring the report to showWindow(false); a
            // visibility toggle reports the whole setting at once.
            PbLinePriceHolder.RatioChangeListener listener = new PbLinePriceHolder.RatioChangeListener() {

                @Override
                public void onDivLineValueChange(Setting.Ratio ratio) {
                    ratioChanged.set(true);
                }

                @Override
                public void onDivLineVisibilityChange(Setting.Ratio ratio) {
                    if (mSelectionListener != null ) {
                        mSelectionListener.onSettingChanged(setting);
                    }
                }
            };

            // Two holders per row in landscape, one in portrait.
            int ratioPerRow = 2;
            if (isPortrait){
                ratioPerRow = 1;
            }
            // Integer division gives the number of full rows, and the remainder goes to the last
            // row. For 5 ratios in landscape, lineCount is 2: four holders fill two rows and one
            // goes to the last row.
            int lineCount = ratios.size()/ratioPerRow;
            int ratioIndex = 0;

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // ratioIndex carries on across both loops, so each ratio is bound exactly once, in
            // list order.
            for (int i = 0; i < lineCount; i++) {
                LinearLayout lineLayout = new LinearLayout(mContext);
                lineLayout.setLayoutParams(linearLayoutParams);
                for (int j = 0; j < ratioPerRow; j++) {
                    PbLinePriceHolder priceHolder = createPriceHolder(ratioIndex);
                    priceHolder.bindRatio(ratios.get(ratioIndex));
                    priceHolders.add(priceHolder);
                    lineLayout.addView(priceHolder.rootView);
                    // The listener is attached after bindRatio, so the setText inside bindRatio
                    // does not raise ratioChanged.
                    priceHolder.setRatioChangeListener(listener);
                    ratioIndex++;
                }
                contentLayout.addView(lineLayout);
            }

            // Added even when the remainder is zero, in which case it has no children.
            LinearLayout lastLine = new LinearLayout(mContext);
            lastLine.setLayoutParams(linearLayoutParams);
            for (int j = 0; j < ratios.size() - lineCount * ratioPerRow; j++) {
                PbLinePriceHolder priceHolder = createPriceHolder(ratioIndex);
                priceHolder.bindRatio(ratios.get(ratioIndex));
                priceHolders.add(priceHolder);
                lastLine.addView(priceHolder.rootView);
                priceHolder.setRatioChangeListener(listener);
                ratioIndex++;
            }
            // A spacer fills out a partial row. Its weight is ratioPerRow minus childCount, so
            // each weight-1 holder keeps the width of holders in full rows. In the 5-ratio
            // example, the last row gets one holder plus a spacer of weight 1.
            int childCount = lastLine.getChildCount();
            if (childCount > 0) {
                View view = new View(mContext);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, 1, ratioPerRow - childCount >= 0 ? ratioPerRow - childCount : 0);
                view.setLayoutParams(viewParams);
                lastLine.addView(view);
            }
            contentLayout.addView(lastLine);
            // Returning true makes rebuildContent add the divider.
            return true;
        }
        return false;
    }

    @Override
    public void showWindow(boolean isShow) {
        super.showWindow(isShow);
        // Deferred value edits are reported only on hide. If no listener is set, the flag stays
        // raised for the next hide.
        if (!isShow) {
            if (ratioChanged != null && ratioChanged.get()) {
                if (mSelectionListener != null) {
                    mSelectionListener.onSettingChanged(setting);
                    ratioChanged.set(false);
                }
            }
        }
    }

    private void addTagRow() {
        // Without tag locations, the panel shows only the ratio rows.
        if (setting == null || setting.tagLocations == null) {
            return;
        }
        int[] tagLocations = setting.tagLocations;
        LinearLayout tagRow = new LinearLayout(mContext);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        tagRow.setGravity(Gravity.CENTER_VERTICAL);
        // A fixed 55dp row: the label takes half the width through weight 1, and the segmented
        // strip takes the other half.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PbViewTools.dip2px(55));
        tagRow.setLayoutParams(rowParams);
        tagRow.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);

        PbTextView labelTextView = new PbTextView(mContext);
        labelTextView.setPbTextColor(textColorKey);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        labelTextView.setText(setting.tagTitle);
        labelTextView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        labelTextView.setLayoutParams(layoutParams1);
        labelTextView.setPadding(PbViewTools.dip2px(10), 0, 0, 0);
        tagRow.addView(labelTextView);

        tagContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tagContainer.setLayoutParams(containerParams);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.setBackground(outlineBackground);
        View.OnClickListener onClickListener = this::onTagClicked;
        tagViews = new ArrayList<>();
        LinearLayout.LayoutParams tagItemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Each segment shows the name mapped from its location and keeps that location as its view
        // tag for onTagClicked. It is highlighted when the location equals setting.tagShow. With
        // three locations, a 1dp divider follows only the first two segments.
        for (int i = 0; i < tagLocations.length; i++) {
            PbTextView tagView = new PbTextView(mContext);
            tagView.setId(i);
            tagView.setLayoutParams(tagItemParams);
            tagView.setText(PbLineConstants.tagLocateName.get(tagLocations[i]));
            tagView.setGravity(Gravity.CENTER);
            tagView.setPbTextColor(textColorKey);
            if (setting.tagShow == tagLocations[i]) {
                tagView.setBackground(getItemBackground(i, tagLocations.length));
                tagView.setPbTextColor(selectedTextColorKey);
            } else {
                tagView.setBackground(null);
                tagView.setPbTextColor(textColorKey);
            }
            tagView.setTag(tagLocations[i]);
            tagView.setOnClickListener(onClickListener);
            tagContainer.addView(tagView);
            tagViews.add(tagView);
            if (i == tagLocations.length - 1) {
                continue;
            }
            PbThemeView divider = new PbThemeView(mContext);
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(PbViewTools.dip2px(1), LinearLayout.LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(dividerParams);
            divider.setBgColor("c_22_15");
            tagContainer.addView(divider);
        }
        tagRow.addView(tagContainer);
        contentLayout.addView(tagRow);
    }

    /**
     * Rehighlights by comparing each segment's stored location with the clicked one, so two
     * segments sharing a location would both light up. It then writes tagShow on the clone and
     * reports it at once.
     */
    private void onTagClicked(View v) {
        int tagLocation = (int) v.getTag();
        if (tagViews != null) {
            for (int i = 0; i < tagViews.size(); i++) {
                PbTextView tagView = (PbTextView) tagViews.get(i);
                if (((int) (tagView.getTag())) == tagLocation) {
                    tagView.setBackground(getItemBackground(i, tagViews.size()));
                    tagView.setPbTextColor(selectedTextColorKey);
                } else {
                    tagView.setPbTextColor(textColorKey);
                    tagView.setBackground(null);
                }
            }
            setting.tagShow = tagLocation;
            if (mSelectionListener != null) {
                mSelectionListener.onSettingChanged(setting);
            }
        }
    }

    /**
     * Builds the outline and three filled segment shapes from current theme colors, with a 1dp
     * stroke and 3dp corners. Each array holds four radius pairs: leftCorners rounds the first and
     * fourth, rightCorners the second and third, and the middle shape is square. Together the
     * segments read as one rounded bar.
     */
    private void initDrawables() {
        int strokeWidth = PbViewTools.dip2px(1);
        float cornerRadius = PbViewTools.dip2px(3);
        outlineBackground = PbThemeManager.getInstance().createBackgroundRoundRectShape(cornerRadius, strokeWidth,"","c_22_15");
        float[] leftCorners = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        firstItemBackground = PbThemeManager.getInstance().createBackgroundRoundRectShape(leftCorners, strokeWidth,"c_22_21","c_22_21");

        float[] centerCorners = new float[]{0, 0,0, 0,0, 0,0, 0};
        middleItemBackground = PbThemeManager.getInstance().createBackgroundRoundRectShape(centerCorners, strokeWidth,"c_22_21","c_22_21");

        float[] rightCorners = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius,0, 0};
        lastItemBackground = PbThemeManager.getInstance().createBackgroundRoundRectShape(rightCorners, strokeWidth,"c_22_21","c_22_21");
    }

    private PbLinePriceHolder createPriceHolder(int position) {
        return new PbLinePriceHolder(mContext, position);
    }

    @Override
    public void onThemeChanged() {
        // Price holders are refreshed only once a setting with ratios has been shown, since
        // priceHolders is created only in addRatioRows. The tag row is refreshed on its own.
        initDrawables();
        // Each input box switches to the shared outline, replacing the shape built in its
        // constructor.
        if (priceHolders != null) {
            for (PbLinePriceHolder priceHolder : priceHolders) {
                priceHolder.valueInput.setPbTextColor("c_21_1");
                priceHolder.label.setPbTextColor("c_21_1");
                priceHolder.valueInput.setBackground(outlineBackground);
            }
        }
        if (tagContainer != null) {
            tagContainer.setBackground(outlineBackground);
        }
        // Only the highlighted segment has a background, so only it gets the rebuilt shape for its
        // index.
        if (tagViews != null) {
            for (int i = 0; i < tagViews.size(); i++) {
                View tagView = tagViews.get(i);
                if (tagView.getBackground() != null) {
                    tagView.setBackground(getItemBackground(i, tagViews.size()));
                }
            }
        }

    }

    /**
     * One ratio row: a checkbox-style label toggles ratio.show, and a decimal input writes
     * ratio.value. Both report through ratioListener. Until bindRatio runs, edits have no ratio to
     * write into.
     */
    static class PbLinePriceHolder {
        public View rootView;
        public PbEditText valueInput;
        public Context context;
        public PbTextView label;
        public Setting.Ratio ratio;
        private PbInputDotLimitFilter dotLimitFilter = new PbInputDotLimitFilter(15, 3);
        public RatioChangeListener ratioListener;

        PbLinePriceHolder(Context context, int position) {
            this.context = context;
            LinearLayout.LayoutParams layoutParams;
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams = new LinearLayout.LayoutParams(0, PbViewTools.dip2px(44), 1);
            linearLayout.setPadding(leftPadding, 0, rightPadding, 0);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setFocusable(true);
            linearLayout.requestFocus();
            label = new PbTextView(context);
            label.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            label.setPbTextColor("c_21_1");
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            label.setGravity(Gravity.CENTER_VERTICAL);
            // Rows are numbered from 1, so position 0 ends in 1.
            label.setText("分线比例" + (position + 1));
            Drawable drawable;
            Drawable drawable2;
            // The bounds set below are needed because setCompoundDrawables draws with a drawable's
            // existing bounds, unlike setCompoundDrawablesWithIntrinsicBounds.
            drawable = ContextCompat.getDrawable(context,R.drawable.pb_line_checkbox_checked);
            drawable2 = ContextCompat.getDrawable(context,R.drawable.pb_line_checkbox_unchecked);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            final Drawable finalDrawable = drawable;
            final Drawable finalDrawable1 = drawable2;
            label.setCompoundDrawables(drawable,null,null,null);
            // The label's tag stores the checked state as a Boolean. It starts true to match the
            // checked icon, and bindRatio resets both.
            label.setTag(true);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored state, swaps the icon and writes the state to the bound
                    // ratio if there is one. It notifies even when no ratio is bound.
                    boolean tagWrapper = !(boolean) v.getTag();
                    label.setTag(tagWrapper);
                    label.setCompoundDrawables(tagWrapper ? finalDrawable : finalDrawable1,null,null,null);
                    if (ratio != null) {
                        ratio.show = tagWrapper;
                    }
                    if (ratioListener != null) {
                        ratioListener.onDivLineVisibilityChange(ratio);
                    }
                }
            });

            valueInput = new PbEditText(context);
            layoutParams = new LinearLayout.LayoutParams(0, PbViewTools.dip2px(36), 1);
            valueInput.setPadding(PbViewTools.dip2px(5), 0, PbViewTools.dip2px(5), 0);
            valueInput.setLayoutParams(layoutParams);
            valueInput.setPbTextColor("c_21_1");
            valueInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            valueInput.setGravity(Gravity.CENTER);
            valueInput.setSingleLine();
            valueInput.setCursorVisible(true);

            ShapeDrawable background = PbThemeManager.getInstance().createBackgroundRoundRectShape(PbViewTools.dip2px(3),
                    PbViewTools.dip2px(1),"","c_22_15");
            valueInput.setBackground(background);
            // The key listener accepts digits and one optional decimal point with no sign.
            // setFilters replaces the filter list with dotLimitFilter alone.
            valueInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            valueInput.setKeyListener(DigitsKeyListener.getInstance(false, true));
            valueInput.setFilters(new PbInputDotLimitFilter[]{dotLimitFilter});
            valueInput.setLongClickable(false); // 无法长按粘贴等
            valueInput.setTextIsSelectable(false);
            valueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text stores 0. Text that parseFloat rejects, such as a lone ".", is
                    // logged and also stores 0, while "1." parses to 1.0. The listener is called
                    // after every edit, even with no bound ratio.
                    if (ratio != null) {
                        if (TextUtils.isEmpty(s)) {
                            ratio.value = 0;
                        } else {
                            try {
                                ratio.value = Float.parseFloat(s.toString());
                            } catch (Exception e) {
                                PbLog.e(TAG, e.toString());
                                ratio.value = 0;
                            }
                        }
                    }
                    if (ratioListener != null) {
                        ratioListener.onDivLineValueChange(ratio);
                    }
                }
            });
            linearLayout.addView(label);
            linearLayout.addView(valueInput);
            rootView = linearLayout;
        }

        /**
         * Points the holder at a new ratio and syncs the checkbox icon, stored state and text.
         * Because ratio is assigned first, setText below runs afterTextChanged, which writes the
         * parsed text back. That rounds ratio.value to three decimals, so 0.61803 becomes 0.618.
         */
        public void bindRatio(Setting.Ratio ratio) {
            this.ratio = ratio;
            Drawable drawable1;
            Drawable drawable2;
            drawable1 = ContextCompat.getDrawable(context,R.drawable.pb_line_checkbox_checked);
            drawable2 = ContextCompat.getDrawable(context,R.drawable.pb_line_checkbox_unchecked);
            drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
            drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());
            label.setCompoundDrawables(ratio.show ? drawable1 : drawable2,null,null,null);
            label.setTag(ratio.show);
            try {
                // US symbols keep "." as the decimal separator in any device locale, matching what
                // the key listener allows and what parseFloat reads.
                DecimalFormat df = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US));
                valueInput.setText(df.format(ratio.value));
            } catch (Exception e) {
                valueInput.setText("0.000");
            }
        }
        public void setRatioChangeListener(RatioChangeListener listener) {
            ratioListener = listener;
        }

        /**
         * The outer view implements this: it collects value edits and reports them on hide, and it
         * reports visibility toggles at once.
         */
        public interface RatioChangeListener {
            void onDivLineValueChange(Setting.Ratio ratio);

            /**
             * 显示隐藏的
             */
            void onDivLineVisibilityChange(Setting.Ratio ratio);
        }
    }
}
