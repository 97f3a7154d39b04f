/*
 * Image view that reads two theme keys, a background colour and an image name, from XML
 * attributes. It asks PbThemeManager to apply them at construction and again on each
 * onThemeChanged call.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * Image view whose background colour and image follow theme keys.
 */
public class PbImageView extends AppCompatImageView implements PbOnThemeChangedListener {
    private String bgColor;
    private String imgResource;

    public PbImageView(Context context) {
        this(context, null);
    }

    public PbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Either attribute may be missing; that leaves its key null, and onThemeChanged then skips
        // it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PbImageView);
        bgColor = ta.getString(R.styleable.PbImageView_pbBgColor);
        imgResource = ta.getString(R.styleable.PbImageView_pbImgResource);
        ta.recycle();
        onThemeChanged();
    }

    /**
     * @param imgResource theme image name, shown again from the new theme on a theme change
     */
    public void setImageResource(String imgResource) {
        // Storing the name before applying it is what lets onThemeChanged reapply it from the new
        // theme later.
        this.imgResource = imgResource;
        PbThemeManager.getInstance().setImageResource(this, imgResource);
    }

    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
        if (imgResource != null) {
            PbThemeManager.getInstance().setImageResource(this, imgResource);
        }
    }
}
