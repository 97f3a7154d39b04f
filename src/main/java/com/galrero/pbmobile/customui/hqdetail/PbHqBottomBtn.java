/*
 * Builds a vertical button with a fixed 22dp icon above a single-line, auto-scaling label, and
 * gives itself equal weight so the buttons in a horizontal bar share its width evenly. The icon
 * comes either from a theme image name or from an asset file. On a theme change, the label colour
 * is reset and whichever icon source was set last is reloaded. The last-button flag is only stored
 * here for callers to read.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * One button of the detail page's bottom bar: a theme icon over its label. bLast marks the
 * rightmost button, which draws no divider after it.
 */
public class PbHqBottomBtn extends LinearLayout implements PbOnThemeChangedListener {
    private final ImageView mIconView;
    private final PbAutoScaleTextView mTextView;
    private String mImgRes;
    private String mAssetRes;
    private boolean mLast = true;

    public PbHqBottomBtn(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        // 22dp is converted to pixels by the screen density, so at density 3.0 the icon is 66 by
        // 66 pixels.
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        addView(mIconView, new LayoutParams(size, size));
        // a word wider than its key (闪电下单 beside the buy and sell keys) shrinks to one line
        mTextView = new PbAutoScaleTextView(context);
        mTextView.setSingleLine(true);
        mTextView.setInitTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 shares the parent's width evenly: in a bar of four buttons, each
        // gets a quarter. These are LinearLayout params, so the parent must be a LinearLayout.
        setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /**
     * @param imgRes theme image name
     */
    public void setImageRes(String imgRes) {
        mImgRes = imgRes;
        // Clearing the asset name makes onThemeChanged reload this theme image rather than an
        // earlier asset icon.
        mAssetRes = null;
        mIconView.setImageDrawable(PbThemeManager.getInstance().getDrawableByResourceId(imgRes));
    }

    /**
     * @param assetRes image file in the assets
     */
    public void setImageResFromAsset(String assetRes) {
        mAssetRes = assetRes;
        Bitmap bitmap = PbThemeManager.getInstance().getBitmapByAssetsResourceId(assetRes);
        // If the asset bitmap is missing, the current icon stays, but the name is still kept for
        // the next theme change.
        if (bitmap != null) {
            mIconView.setImageBitmap(bitmap);
        }
    }

    public String getImgRes() {
        return mImgRes;
    }

    public void setbLast(boolean last) {
        mLast = last;
    }

    public boolean isbLast() {
        return mLast;
    }

    @Override
    public void onThemeChanged() {
        mTextView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
        if (mAssetRes != null) {
            setImageResFromAsset(mAssetRes);
        } else if (mImgRes != null) {
            setImageRes(mImgRes);
        }
    }
}
