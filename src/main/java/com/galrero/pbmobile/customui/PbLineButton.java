/*
 * Implements a checkable button with an icon above a label, both tinted with theme colours for the
 * normal, checked and disabled states. The constructor reads XML attributes, then resolves colour
 * ids and tinted drawables from PbThemeManager, then builds the child views and paints the current
 * state. Each step reads fields set by the one before it, so this order matters. A click flips the
 * checked flag only while the button is enabled and reports the new value to the
 * OnCheckedChangeListener. onThemeChanged re-resolves the colours onto the same drawables and
 * repaints.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbLineButton extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * The text is stored as well as shown, so getText stays in step with the label.
     */
    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(this.text);
        }
    }

    /**
     * Called only after a user click toggles the state, with the new value. setChecked does not
     * call it.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(PbLineButton button, boolean checked);
    }

    /**
     * These are theme ids resolved through PbThemeManager, not colours or drawables themselves.
     */
    private String bgResource;
    private String bgColor;
    private String normalResource;
    private String checkedResource;
    private String unEnableResName;
    private String text;
    private String normalTextColor;
    private String checkedTextColor;
    private String unEnableTextColor;
    /**
     * The disabled-checked drawable reuses the checked image with the disabled tint.
     */
    private Drawable checkedDrawable;
    private Drawable normalDrawable;
    private Drawable unEnableDrawable;
    private Drawable unEnableCheckedDrawable;
    /**
     * Defaults to true when the attribute is absent.
     */
    private boolean enabled;
    private boolean checked;
    private int normalTextColorValue;
    private int checkedTextColorValue;
    private int unEnableTextColorValue;
    private PbImageView imageView;
    private Context context;
    private PbTextView textView;
    private OnCheckedChangeListener checkedListener;
    private String checkedImgColor;
    private String normalImgColor;
    private String unEnableImgColor;
    private static final String TAG = "PbThemeView";
    private int normalImgColorValue;
    private int checkedImgColorValue;
    private int unEnableImgColorValue;

    public PbLineButton(Context context) {
        this(context, null);
    }

    public PbLineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbLineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        applyThemeColors();
        setupViews();
    }

    private void applyThemeColors() {
        unEnableTextColorValue = PbThemeManager.getInstance().getColorById(unEnableTextColor);
        normalTextColorValue = PbThemeManager.getInstance().getColorById(normalTextColor);
        checkedTextColorValue = PbThemeManager.getInstance().getColorById(checkedTextColor);
        unEnableImgColorValue = PbThemeManager.getInstance().getColorById(unEnableImgColor);
        normalImgColorValue = PbThemeManager.getInstance().getColorById(normalImgColor);
        checkedImgColorValue = PbThemeManager.getInstance().getColorById(checkedImgColor);
        // mutate() gives each drawable its own state, so the colour filter does not tint other
        // users of the same resource. The checked resource is loaded twice to get two separately
        // tinted copies.
        checkedDrawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(checkedResource).mutate();
        checkedDrawable.setColorFilter(checkedImgColorValue, PorterDuff.Mode.SRC_ATOP);
        normalDrawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(normalResource).mutate();
        normalDrawable.setColorFilter(normalImgColorValue,PorterDuff.Mode.SRC_ATOP);
        unEnableDrawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(unEnableResName).mutate();
        unEnableDrawable.setColorFilter(unEnableImgColorValue, PorterDuff.Mode.SRC_ATOP);
        unEnableCheckedDrawable = PbThemeManager.getInstance().getDrawableByResourceIdNoTheme(checkedResource).mutate();
        unEnableCheckedDrawable.setColorFilter(unEnableImgColorValue, PorterDuff.Mode.SRC_ATOP);
    }

    // 从xml中读取所有的属性
    private void readAttributes(AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every value takes its default:
        // unchecked, enabled, and null strings.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbLineButton);
        if (a != null) {
            bgColor = a.getString(R.styleable.PbLineButton_pbBgColor);
            bgResource = a.getString(R.styleable.PbLineButton_pbBgResource);
            checked = a.getBoolean(R.styleable.PbLineButton_pbChecked, false);
            normalResource = a.getString(R.styleable.PbLineButton_pbNormalResource);
            text = a.getString(R.styleable.PbLineButton_pbText);
            checkedTextColor = a.getString(R.styleable.PbLineButton_pbCheckedTextColor);
            normalTextColor = a.getString(R.styleable.PbLineButton_pbNormalTextColor);
            unEnableTextColor = a.getString(R.styleable.PbLineButton_pbUnEnableTextColor);
            enabled = a.getBoolean(R.styleable.PbLineButton_pbEnable, true);
            checkedResource = a.getString(R.styleable.PbLineButton_pbCheckedResource);
            unEnableResName = a.getString(R.styleable.PbLineButton_pbUnEnableResource);
            checkedImgColor = a.getString(R.styleable.PbLineButton_pbCheckedImgColor);
            normalImgColor = a.getString(R.styleable.PbLineButton_pbNormalImgColor);
            unEnableImgColor = a.getString(R.styleable.PbLineButton_pbUnEnableImgColor);
            // Missing checked and disabled values fall back to the normal ones. For example, with
            // only pbNormalResource set, all three icon states use that image and differ only by
            // tint.
            if (TextUtils.isEmpty(checkedResource)) {
                checkedResource = normalResource;
            }
            if (TextUtils.isEmpty(unEnableResName)) {
                unEnableResName = normalResource;
            }
            if (TextUtils.isEmpty(checkedTextColor)) {
                checkedTextColor = normalTextColor;
            }
            if (TextUtils.isEmpty(unEnableTextColor)) {
                unEnableTextColor = normalTextColor;
            }
            if (TextUtils.isEmpty(checkedImgColor)) {
                checkedImgColor = normalImgColor;
            }
            if (TextUtils.isEmpty(unEnableImgColor)) {
                unEnableImgColor = normalImgColor;
            }
            a.recycle();
        }
    }

    private void setupViews() {
        this.setOrientation(LinearLayout.VERTICAL);// 垂直和线性排列
        this.setGravity(Gravity.CENTER);// 这内容是居中
        // Height -1 is MATCH_PARENT. For example, on a 1080 px wide screen each button is 216 px
        // wide.
        this.setLayoutParams(new LayoutParams(PbViewTools.getScreenSize(context).widthPixels / 5, -1));// 宽度为屏幕宽度的1/5
        this.setPadding(0, PbViewTools.dip2px(context, 5), 0, PbViewTools.dip2px(context, 5));// 设置面板的边缘像素偏移
        // If both are set, the background resource is applied after the colour.
        if (this.bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, this.bgColor); // 设置背景颜色
        }
        if (this.bgResource != null) {
            PbThemeManager.getInstance().setBackgroundResource(this, this.bgResource);
        }

        // child view
        int childWidth = this.getLayoutParams().width; // 获得布局的宽度
        imageView = new PbImageView(context);
        imageView.setLayoutParams(new LayoutParams(childWidth, LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER);// 参数显示方式
        textView = new PbTextView(context);
        textView.setLayoutParams(new LayoutParams(childWidth, LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        this.addView(imageView);
        this.addView(textView);
        // 设置状态
        this.refreshState();
        // 点击事件
        this.setOnClickListener(this::onButtonClick);
    }

    /**
     * The view passed in is this button, so the cast in the callback holds.
     */
    private void onButtonClick(View view) {
        // 可用时才响应点击
        if (enabled) {
            // 切换选中
            this.checked = !this.checked;
            this.refreshState();// 刷新状态
            if (this.checkedListener != null) {// 通知监听
                this.checkedListener.onCheckedChange(((PbLineButton) view), this.checked);
            }
        }
    }

    public void setCheckedEnable(boolean enable) {
        // Disabling keeps the checked flag. The icon switches to the disabled variant of that
        // state, and clicks are ignored until re-enabled.
        this.enabled = enable;
        this.refreshState();
    }



    // 刷新一下状态
    private void refreshState() {
        // While disabled, the text colour ignores checked, so only the icon shows the checked
        // state.
        if (this.enabled) {
            this.imageView.setImageDrawable(this.checked ? checkedDrawable : normalDrawable);
            this.textView.setTextColor(this.checked ? checkedTextColorValue : normalTextColorValue);
        } else {
            this.imageView.setImageDrawable(this.checked ? unEnableCheckedDrawable : unEnableDrawable);
            this.textView.setTextColor(unEnableTextColorValue);
        }

    }

    // 设置选中 是否选中
    public void setChecked(boolean checked) {
        // The state is repainted without notifying checkedListener.
        this.checked = checked;
        this.refreshState();
    }

    // 判断是否选中
    public boolean isChecked() {
        return checked;
    }

    // 设置选中事件监听
    public void setOnCheckedChangeListener(OnCheckedChangeListener checkChangListener) {
        checkedListener = checkChangListener;
    }

    @Override
    public void onThemeChanged() {
        // Backgrounds are reapplied from the stored ids before the tints, then the current state
        // is repainted.
        if (this.bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, this.bgColor);
        }
        if (this.bgResource != null) {
            PbThemeManager.getInstance().setBackgroundResource(this, this.bgResource);
        }
        reapplyThemeColors();
        refreshState();

    }

    /**
     * Unlike applyThemeColors, this keeps the existing drawables and only swaps their colour
     * filters, so images are not reloaded on a theme change.
     */
    private void reapplyThemeColors() {
        unEnableTextColorValue = PbThemeManager.getInstance().getColorById(unEnableTextColor);
        normalTextColorValue = PbThemeManager.getInstance().getColorById(normalTextColor);
        checkedTextColorValue = PbThemeManager.getInstance().getColorById(checkedTextColor);
        unEnableImgColorValue = PbThemeManager.getInstance().getColorById(unEnableImgColor);
        normalImgColorValue = PbThemeManager.getInstance().getColorById(normalImgColor);
        checkedImgColorValue = PbThemeManager.getInstance().getColorById(checkedImgColor);
        checkedDrawable.setColorFilter(checkedImgColorValue, PorterDuff.Mode.SRC_ATOP);
        normalDrawable.setColorFilter(normalImgColorValue,PorterDuff.Mode.SRC_ATOP);
        unEnableDrawable.setColorFilter(unEnableImgColorValue, PorterDuff.Mode.SRC_ATOP);
        unEnableCheckedDrawable.setColorFilter(unEnableImgColorValue, PorterDuff.Mode.SRC_ATOP);
    }

    public String getText(){
        return this.text;
    }

    public void setTextViewVisible(boolean visible){
        // GONE removes the label's space, leaving the icon alone in the centred column.
        if (visible){
            textView.setVisibility(VISIBLE);
        } else{
            textView.setVisibility(GONE);
        }
    }
}
