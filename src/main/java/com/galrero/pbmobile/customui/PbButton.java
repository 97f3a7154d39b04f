/*
 * Button that takes two theme colour keys from the PbTextView attributes and asks PbThemeManager
 * to apply them at creation and on every onThemeChanged call; the setters change a key and apply
 * it at once.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Button whose text and background colours follow theme keys.
 */
public class PbButton extends AppCompatButton implements PbOnThemeChangedListener {
    private String textColor;
    private String bgColor;

    public PbButton(Context context) {
        this(context, null);
    }

    public PbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the same styleable as PbEditText, so both read the pbTextColor and pbBgColor
        // attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbTextView);
        textColor = ta.getString(R.styleable.PbTextView_pbTextColor);
        bgColor = ta.getString(R.styleable.PbTextView_pbBgColor);
        ta.recycle();
        // Applies the keys just read; an attribute left out stays null and its colour is not
        // touched.
        onThemeChanged();
    }

    /**
     * A null or empty key is ignored and the previous key kept, so a later theme change still uses
     * it.
     */
    public void setPbTextColor(String textColor) {
        if (!TextUtils.isEmpty(textColor)) {
            this.textColor = textColor;
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
    }

    public void setBgColor(String bgColor) {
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
        if (textColor != null) {
            PbThemeManager.getInstance().setTextColor(this, textColor);
        }
    }
}
