/*
 * Paints a plain view's background from a theme colour key. The key comes from the pbBgColor
 * attribute or from setBgColor, and the view repaints from it on every theme change; with no key
 * set, the view keeps whatever background it already has.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Plain view (dividers, blocks) whose background follows a theme colour key.
 */
public class PbThemeView extends View implements PbOnThemeChangedListener {
    private String bgColor;

    public PbThemeView(Context context) {
        this(context, null);
    }

    public PbThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbThemeView);
        bgColor = ta.getString(R.styleable.PbThemeView_pbBgColor);
        ta.recycle();
        // A view inflated without pbBgColor leaves bgColor null, and onThemeChanged then does
        // nothing until setBgColor supplies a key.
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    public void setBgColor(String bgColor) {
        // A null or empty key is ignored, so the previous key and its background stay in place.
        if (!TextUtils.isEmpty(bgColor)) {
            this.bgColor = bgColor;
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
