/*
 * An ImageView whose background color, background resource and image come from theme keys resolved
 * by PbThemeManager, and which can also act as a toggle. When pbCheckable is set, a click flips
 * the checked state and swaps the image between the checked and unchecked resources. The listener
 * is then told whether the change came from a click or from setChecked. onThemeChanged applies
 * every stored key again so the view follows a theme switch.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbThemeImageView extends AppCompatImageView implements PbOnThemeChangedListener
{
    private static final String TAG = "PbThemeView";
    private String bgColor;
    private String bgResource;
    private String imgResource;
    private String checkedResource;
    private String uncheckedResource;
    /**
     * Read once from XML. When it is false, setChecked does nothing, no toggle click listener is
     * installed and isChecked stays false.
     */
    private boolean checkable;
    private boolean checked;
    private OnCheckedChangeListener checkedChangeListener;

    public PbThemeImageView(Context context) {
        this(context, null);
    }

    public PbThemeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbThemeImageView);
        if (typedArray != null) {
            bgColor = typedArray.getString(R.styleable.PbThemeImageView_pbBgColor);
            bgResource = typedArray.getString(R.styleable.PbThemeImageView_pbBgResource);
            imgResource = typedArray.getString(R.styleable.PbThemeImageView_pbImgResource);
            if (bgColor != null) {
                PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
            }
            if (bgResource != null) {
                PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
            }
            if (imgResource != null) {
                PbThemeManager.getInstance().setImageResource(this, imgResource);
            }
            checkable = typedArray.getBoolean(R.styleable.PbThemeImageView_pbCheckable, false);
            if (checkable) {
                checked = typedArray.getBoolean(R.styleable.PbThemeImageView_pbChecked, false);
                // The tag holds only the initial checked state; later toggles do not update it.
                setTag(checked);
                checkedResource = typedArray.getString(R.styleable.PbThemeImageView_pbCheckedResource);
                uncheckedResource = typedArray.getString(R.styleable.PbThemeImageView_pbUnCheckedResource);
                // A missing checked or unchecked resource falls back to pbBgResource, which may
                // itself be null.
                if (checkedResource == null) {
                    checkedResource = bgResource;
                }
                if (uncheckedResource == null) {
                    uncheckedResource = bgResource;
                }
                PbLog.d(TAG, " mCheckedRes=" + checkedResource + ",mUnCheckedRes=" + uncheckedResource);
                // The checked-state image is set after imgResource, so on a checkable view it
                // replaces that image.
                PbThemeManager.getInstance().setImageResource(this, checked ? checkedResource : uncheckedResource);
                // Installing this listener replaces any click listener set earlier. A click
                // listener set later by a caller would replace this toggle.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checked = !checked;
                        PbThemeManager.getInstance().setImageResource(PbThemeImageView.this, checked ? checkedResource : uncheckedResource);
                        if (checkedChangeListener != null) {
                            // true marks a change made by a tap; setChecked passes false.
                            checkedChangeListener.onCheckedChange(checked, true);
                        }
                    }
                });
            }
            typedArray.recycle();
        }

    }

    public void setChecked(boolean checked) {
        // Applies the image and notifies the listener even when the new value equals the current
        // one.
        if (checkable) {
            this.checked = checked;
            PbThemeManager.getInstance().setImageResource(this, checked ? checkedResource : uncheckedResource);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChange(checked, false);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    @Override
    public void onThemeChanged() {
        if (bgColor != null) {
            PbThemeManager.getInstance().setBackgroundColor(this, bgColor);
        }
        if (bgResource != null) {
            PbThemeManager.getInstance().setBackgroundResource(this, bgResource);
        }
        if (imgResource != null) {
            PbThemeManager.getInstance().setImageResource(this, imgResource);
        }

        // This runs last, so the checked or unchecked image wins over imgResource, matching the
        // order in loadAttributes.
        if (checkable) {
            PbThemeManager.getInstance().setImageResource(this, checked ? checkedResource : uncheckedResource);
        }
    }

    /**
     * isClickType is true when a tap toggled the state and false when setChecked changed it.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean isChecked, boolean isClickType);
    }
}
