/*
 * Builds one row of the drawer menu: an icon, a title, optional content text, an arrow, a red
 * guide spot and three bottom dividers, all inflated directly into this layout. Construction
 * inflates and finds the child views first, and the XML constructor then applies the background,
 * title and icon attributes to them. Callers adjust the row through the setters. Divider
 * visibility depends on the inner divider type recorded beforehand. The background color is kept
 * so onThemeChanged can reapply it before re-theming every child, and the red spot follows a
 * stored boolean preference.
 */
package com.galrero.pbmobile.customui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * 抽屉菜单，文字列表项
 */
public class PbMenuItemText extends RelativeLayout implements PbOnThemeChangedListener  {
    /** 列表项根画布 */
    private PbRelativeLayout rootLayout;
    /** 图标 */
    private PbImageView thumbView;
    /** 标题 */
    private PbTextView titleView;
    /** 内容 */
    private PbTextView contentView;
    /** 箭头 */
    private ImageView arrowView;
    /** 列表项下分割线-外层 */
    private PbThemeView outerDivider;
    /** 列表项下分割线-内层（小分割线类型） */
    private PbThemeView innerDivider;
    /** 列表项下分割线-内层（大分割线类型） */
    private PbThemeView innerDivider2;
    /** 列表项下分割线类型 */
    private int innerDividerType = INNER_DIVIDER_SHORT;
    /** 引导图红点 */
    private View redSpotView;

    /**
     * Preference names and default used by the red guide spot. setGuidePrefAttrs sets them, and
     * setGuideShowed reuses them to record that the guide was seen. While they are still null,
     * setGuideShowed only hides the spot and writes nothing.
     */
    private String guidePrefKey;
    private String guidePrefName;
    private boolean guidePrefDefault;

    /**
     * Last non-empty background color, from XML or from setPbBgColor. While it is null, theme
     * changes leave the root background untouched.
     */
    private String backgroundColor;

    /** 列表项下分割线-小分割线 */
    public static final int INNER_DIVIDER_SHORT = 0;
    /** 列表项下分割线-大分割线 */
    public static final int INNER_DIVIDER_LONG = 1;

    /**
     * Rows built in code get no XML attributes, so their title, icon and background come only from
     * the setters.
     */
    public PbMenuItemText(Context context) {
        super(context);
        initViews();
    }

    public PbMenuItemText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Must run after initViews, because the attributes are written into rootLayout, titleView
        // and thumbView, which are found there.
        applyAttributes(context, attrs);
    }

    /**
     * 创建控件
     *
     */
    private void initViews() {
        // Inflates with this view as parent and attaches the result. The children therefore sit
        // directly under this view, where the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.pb_menu_item_text, this);

        rootLayout = findViewById(R.id.menut_item_root);
        thumbView = findViewById(R.id.iv_thumb);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        arrowView = findViewById(R.id.iv_arrow);
        innerDivider = findViewById(R.id.divider_inner);
        innerDivider2 = findViewById(R.id.divider_inner2);
        outerDivider = findViewById(R.id.divider_outer);
        redSpotView = findViewById(R.id.iv_red_spot);
    }

    /**
     * 根据控件属性定制控件样式
     * @param context   上下文
     * @param attrs     属性集
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbHqDrawerMenuItemStyle);
        if(ta != null) {
            String bgColor = ta.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuBgColor);
            String title = ta.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuTitle);
            // The icon attribute is read as a string rather than a resource id, so only the file
            // name can be recovered from it.
            String thumbResId = ta.getString(R.styleable.PbHqDrawerMenuItemStyle_pbMenuThumbId);
            if(!TextUtils.isEmpty(bgColor)) {
                backgroundColor = bgColor;
                PbThemeManager.getInstance().setBackgroundColor(rootLayout, backgroundColor);
            }
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
            if(!TextUtils.isEmpty(thumbResId)) {
                // Strips the directory and the extension to leave the drawable name; for example,
                // res/drawable/icon_a.png gives icon_a. The value must contain a dot after its
                // last slash for these substring bounds to be valid.
                String imgName = thumbResId.substring(thumbResId.lastIndexOf("/") + 1, thumbResId.lastIndexOf("."));
                if(!TextUtils.isEmpty(imgName) && thumbView != null){
                    thumbView.setImageResource(imgName);
                }
            }
            // Recycled only after all three values have been read, because a TypedArray must not
            // be read after recycle.
            ta.recycle();
        }
    }

    /**
     * 设置列表项的高度
     *
     * @param height
     */
    public void setRootHeight(int height) {
        // Edits the existing layout params in place, so the root must already have params from
        // inflation.
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = height;
    }

    /**
     * 设置图标尺寸
     *
     * @param width
     * @param height
     */
    public void setThumbSize(int width, int height) {
        // Changes the icon's current params in place, in pixels, like setRootHeight.
        ViewGroup.LayoutParams params = thumbView.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    /**
     * 设置图标图片
     *
     * @param resId
     */
    public void setThumbResource(@DrawableRes int resId) {
        thumbView.setImageResource(resId);
    }

    /**
     * 按图片资源名设置图标图片
     *
     * @param imageStr
     */
    public void setThumbResource(String imageStr){
        thumbView.setImageResource(imageStr);
    }

    /**
     * 设置图标Drawable
     *
     * @param drawable
     */
    public void setThumbDrawable(Drawable drawable) {
        thumbView.setImageDrawable(drawable);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        // Null or empty text hides the title with GONE, so it takes no space. Any non-empty text
        // makes it visible again.
        if(TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * 设置标题字体大小
     *
     * @param size
     */
    public void setTitleTextSize(float size) {
        // The size is read as dp, not sp, so it does not follow the system font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 设置标题字体颜色
     *
     * @param color
     */
    public void setTitleTextColor(String color) {
        titleView.setPbTextColor(color);
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public void setContentText(String content) {
        // Same rule as the title: empty content collapses the view, and non-empty content shows
        // it.
        if(TextUtils.isEmpty(content)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            contentView.setText(content);
        }
    }

    /**
     * 设置内容区大小
     *
     * @param size 内容区大小
     */
    public void setContentTextSize(float size)
    {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setContentTextColor(String color)
    {
        contentView.setPbTextColor(color);
    }

    /**
     * 设置内容区文字加粗显示
     */
    public void setContentBold() {
        // A null typeface with BOLD keeps the default font family and switches only the style.
        contentView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * 设置下分割线（即：外层和内层分割线）都不显示
     */
    public void setDownDividerInvisible() {
        // Hides every bottom divider, whatever innerDividerType holds.
        outerDivider.setVisibility(GONE);
        innerDivider.setVisibility(GONE);
        innerDivider2.setVisibility(GONE);
    }

    /**
     * 设置外层的分割线的 margin，需要在setDividerOuter()后调用
     * @param start
     * @param end
     */
    public void setOuterDividerMargin(int start,int end){
        if (outerDivider != null){
            MarginLayoutParams params = (MarginLayoutParams) outerDivider.getLayoutParams();
            // Sets only the start and end margins; top and bottom are forced to 0.
            params.setMargins(start, 0, end, 0);
        }
    }

    /**
     * Only recorded here. It takes effect the next time setDividerOuter runs, so call this first.
     */
    public void setInnerDividerType(int iType)
    {
        innerDividerType = iType;
    }

    private void setInnerDividerVisibility(boolean isVisable)
    {
        // First shows the inner divider that matches the type and hides the other, then applies
        // isVisable to the chosen one. For example, type LONG with false leaves both inner
        // dividers gone.
        PbThemeView innerDividerView = innerDivider;
        // Any value other than INNER_DIVIDER_SHORT selects the long divider.
        if(innerDividerType == INNER_DIVIDER_SHORT)
        {
            innerDividerView = innerDivider;

            innerDivider.setVisibility(VISIBLE);
            innerDivider2.setVisibility(GONE);

        }
        else
        {
            innerDividerView = innerDivider2;

            innerDivider.setVisibility(GONE);
            innerDivider2.setVisibility(VISIBLE);
        }

        if(isVisable)
        {
            innerDividerView.setVisibility(VISIBLE);
        }
        else
        {
            innerDividerView.setVisibility(GONE);
        }

    }

    private void setOuterDividerVisibility(boolean isVisable)
    {
        if(isVisable)
        {
            outerDivider.setVisibility(VISIBLE);
        }
        else
        {
            outerDivider.setVisibility(GONE);
        }
    }

    /**
     * 仅显示外层分割线或内层分割线
     *
     * @param isOuter true:仅显示外层
     *                false：仅显示内层
     */
    public void setDividerOuter(boolean isOuter) {
        // Exactly one layer ends up visible: the outer divider, or the inner divider chosen by
        // innerDividerType.
        if(isOuter) {
            setOuterDividerVisibility(true);
            setInnerDividerVisibility(false);
        } else {
            setOuterDividerVisibility(false);
            setInnerDividerVisibility(true);
        }
    }

    /**
     * 设置图标是否显示，默认显示
     *
     * @param isVisible
     */
    public void setIconVisible(boolean isVisible) {
        if(isVisible) {
            thumbView.setVisibility(VISIBLE);
        } else {
            thumbView.setVisibility(GONE);
        }
    }

    /**
     * 设置箭头是否显示，默认显示
     *
     * @param isVisible
     */
    public void setArrowVisible(boolean isVisible) {
        if(isVisible) {
            arrowView.setVisibility(VISIBLE);
        } else {
            // Hiding clears the image and the end margin instead of changing visibility. The true
            // branch only sets VISIBLE, so it does not bring back an image cleared here.
            arrowView.setImageDrawable(null);
            MarginLayoutParams params = (MarginLayoutParams) arrowView.getLayoutParams();
            params.setMarginEnd(0);
        }
    }

    /**
     * 设置pb_bg色主题
     * @param pbBgColor 色值
     */
    public void setPbBgColor(String pbBgColor) {
        // Empty input is ignored, and the previous color stays in effect.
        if(!TextUtils.isEmpty(pbBgColor)) {
            backgroundColor = pbBgColor;
            PbThemeManager.getInstance().setBackgroundColor(rootLayout,backgroundColor);
        }
    }

    /**
     * 主题刷新
     */
    @Override
    public void onThemeChanged() {
        // 设置背景色
        if(backgroundColor != null) {
            // Only a color that was set earlier is reapplied. Without one, the root keeps the
            // background from its layout.
            PbThemeManager.getInstance().setBackgroundColor(rootLayout, backgroundColor);
        }
        // 遍历子控件重新设置主题
        PbViewTools.traversalViewTheme(this);
    }

    /**
     * prefName is stored in guidePrefKey and prefKey in guidePrefName. Both getBoolean here and
     * saveBoolean in setGuideShowed pass the fields in that same order, so they address the same
     * entry.
     */
    public void setGuidePrefAttrs(String prefName, String prefKey, boolean defSate){
        this.guidePrefKey = prefName;
        this.guidePrefName = prefKey;
        this.guidePrefDefault = defSate;
        boolean isShowed = PbPreferenceEngine.getInstance().getBoolean(guidePrefKey,guidePrefName,guidePrefDefault);
        // A stored true means the guide was already seen, so the spot is hidden; false shows it.
        redSpotView.setVisibility(isShowed ? GONE : VISIBLE);
    }
    public void setGuideShowed(){
        // Does nothing unless the spot is currently visible, so repeated calls write the
        // preference at most once for each shown spot.
        if (redSpotView == null || redSpotView.getVisibility() != VISIBLE){
            return;
        }
        redSpotView.setVisibility(GONE);
        if (guidePrefKey != null && guidePrefName != null){
            // Stores true so that the next setGuidePrefAttrs with the same names keeps the spot
            // hidden.
            PbPreferenceEngine.getInstance().saveBoolean(guidePrefKey,guidePrefName,true);
        }
    }
}
