/*
 * A TextView whose text color, background color and four compound drawables are given as theme
 * keys. The keys are read from XML attributes and resolved through the PbThemeManager singleton.
 * They are kept in fields so that onThemeChanged can resolve them again against the new theme and
 * reapply them. The drawable fields also hold the current compound drawables, because the
 * overridden setCompoundDrawables records whatever is set. A drawable set from code therefore
 * stays in place across a theme change unless that side has an XML key.
 */
package com.galrero.pbmobile.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

@SuppressLint("AppCompatCustomView")
public class PbTextView extends AppCompatTextView implements PbOnThemeChangedListener
{
    /**
     * Color theme keys. They stay null until set from XML or by the setters, and while a key is
     * null onThemeChanged skips that color.
     */
    private String textColor;
    private String bgColor;
    /**
     * Drawable theme keys from XML. A side whose key is null or empty is never resolved, so its
     * drawable field is left as it is.
     */
    private String mDrawableTopStr;
    private String mDrawableBottomStr;
    private String mDrawableLeftStr;
    private String mDrawableRightStr;
    /**
     * Resolved drawables for each side. setCompoundDrawables also overwrites them with whatever it
     * is passed.
     */
    private Drawable mDrawableTop;
    private Drawable mDrawableBottom;
    private Drawable mDrawableLeft;
    private Drawable mDrawableRight;

    public PbTextView(Context context)
    {
        this(context, null);
    }

    public PbTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PbTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initParam(context, attrs);
    }

    /**
     * 初始化参数
     * @param context
     * @param attrs
     */
    private void initParam(Context context, AttributeSet attrs)
    {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        if (typeArray != null){
            textColor = typeArray.getString(R.styleable.PbTextView_pbTextColor);
            bgColor = typeArray.getString(R.styleable.PbTextView_pbBgColor);
            mDrawableTopStr = typeArray.getString(R.styleable.PbTextView_pbDrawableTop);
            mDrawableBottomStr = typeArray.getString(R.styleable.PbTextView_pbDrawableBottom);
            mDrawableLeftStr = typeArray.getString(R.styleable.PbTextView_pbDrawableLeft);
            mDrawableRightStr = typeArray.getString(R.styleable.PbTextView_pbDrawableRight);

            // Each color is applied only when its attribute is present; otherwise the view keeps
            // its default color.
            if (bgColor != null){
                PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
            }
            if (textColor != null){
                PbThemeManager.getInstance().setTextColor(this, textColor);
            }
            // Drawables must get their bounds before being passed on, since setCompoundDrawables
            // draws each drawable only within the bounds already set on it.
            initCompoundDrawables();
            setCompoundDrawables(mDrawableLeft,mDrawableTop,mDrawableRight,mDrawableBottom);

            typeArray.recycle();
        }

    }

    /**
     * Resolves each non-empty key and sets its bounds to its intrinsic size, so a 48x48 icon gets
     * (0, 0, 48, 48). Without bounds the drawable would show nothing. A side with no key keeps its
     * current field value.
     */
    private void initCompoundDrawables(){
        if (!TextUtils.isEmpty(mDrawableTopStr)) {
            mDrawableTop = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableTopStr);
            if (mDrawableTop != null) {
                mDrawableTop.setBounds(0, 0, mDrawableTop.getIntrinsicWidth(), mDrawableTop.getIntrinsicHeight());
            }
        }
        if (!TextUtils.isEmpty(mDrawableBottomStr)) {
            mDrawableBottom = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableBottomStr);
            if (mDrawableBottom != null) {
                mDrawableBottom.setBounds(0, 0, mDrawableBottom.getIntrinsicWidth(), mDrawableBottom.getIntrinsicHeight());
            }
        }
        if (!TextUtils.isEmpty(mDrawableLeftStr)) {
            mDrawableLeft = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableLeftStr);
            if (mDrawableLeft != null) {
                mDrawableLeft.setBounds(0, 0, mDrawableLeft.getIntrinsicWidth(), mDrawableLeft.getIntrinsicHeight());
            }
        }
        if (!TextUtils.isEmpty(mDrawableRightStr)) {
            mDrawableRight = PbThemeManager.getInstance().getDrawableByResourceId(mDrawableRightStr);
            if (mDrawableRight != null) {
                mDrawableRight.setBounds(0, 0, mDrawableRight.getIntrinsicWidth(), mDrawableRight.getIntrinsicHeight());
            }
        }
    }

    /**
     * 设置字体颜色
     * @param textColor
     */
    public void setPbTextColor(String textColor){
        // Null or empty input is ignored and the previous key is kept. A stored key is applied
        // again on every theme change.
        if (!TextUtils.isEmpty(textColor)){
            this.textColor = textColor;
            PbThemeManager.getInstance().setTextColor(this, this.textColor);
        }
    }

    /**
     * 设置背景颜色
     * @param bgColor
     */
    public void setBgColor(String bgColor){
        if (!TextUtils.isEmpty(bgColor)){
            this.bgColor = bgColor;
            PbThemeManager.getInstance().setBackgroundColor(this, this.bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the stored color keys in the same order as initParam, so the view follows the
        // new theme.
        if (bgColor != null){
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
        if (textColor != null){
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
        // Only sides with an XML key are resolved again. The other sides are passed back unchanged
        // from the fields.
        initCompoundDrawables();
        setCompoundDrawables(mDrawableLeft,mDrawableTop,mDrawableRight,mDrawableBottom);

        PbLog.d("PbThemeChange", "view:" + this);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right,
                                     @Nullable Drawable bottom) {
        // Recording the drawables here keeps the fields in step with what is shown, so
        // onThemeChanged sets the current drawables again rather than stale ones.
        mDrawableTop = top;
        mDrawableLeft = left;
        mDrawableRight = right;
        mDrawableBottom = bottom;
        super.setCompoundDrawables(left,top,right,bottom);
    }
}
