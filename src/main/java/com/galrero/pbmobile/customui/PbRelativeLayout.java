/*
 * RelativeLayout that reads a background colour key from XML. It applies the key through
 * PbThemeManager at construction, when the key is set in code, and on each onThemeChanged call.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * RelativeLayout whose background follows a theme colour key.
 */
public class PbRelativeLayout extends RelativeLayout implements PbOnThemeChangedListener {
    private String bgColor;

    public PbRelativeLayout(Context context) {
        this(context, null);
    }

    public PbRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbRelativeLayout);
        bgColor = ta.getString(R.styleable.PbRelativeLayout_pbBgColor);
        ta.recycle();
        // Applied directly here rather than through onThemeChanged; a missing attribute leaves the
        // background as it was.
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    public void setPbBgColor(String bgColor) {
        // A null or empty key is ignored, so the previous key and colour stay; this method can set
        // a key but cannot clear one.
        if (!TextUtils.isEmpty(bgColor)) {
            this.bgColor = bgColor;
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }

    @Override
    public void onThemeChanged() {
        // A view that never received a key keeps its own background across theme changes.
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
    }
}
