/*
 * TextView that draws a red marker at its right edge: a number bubble when setNum gave a positive
 * count, otherwise a small dot when a key is set and either EsBadgeDataManger reports that key or
 * setBadgeFlag(true) was called. setKey and setNum widen the right padding beyond the original
 * padding so the text does not run under the marker. onDraw draws the text first and the marker
 * over it.
 */
package com.zenbenia.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zenbenia.ui.R;
import com.zenbenia.ui.data.EsBadgeDataManger;

import skin.support.widget.SkinCompatTextView;

/**
 * TextView带更新标识的红点
 */
public class EsBadgeTextView extends SkinCompatTextView {
    /**监听标签*/
    private String mKey;
    /**更新标记*/
    private boolean showBadge;
    /**圆点画笔*/
    private Paint mCirclePaint;
    /**更新数字画笔*/
    private Paint mTextPaint;
    /**显示的数字*/
    private String mNum;
    /**更新圆点半径，单位:px*/
    private float mBadgeRadius;
    /**更新数字半径，单位:px*/
    private float mNumRadius;
    /**初始更新数字字体大小，单位:px*/
    private float mNumTextSize;
    /**更新圆点右边内间距，单位:px*/
    private int mPaddingRight = -1;

    public EsBadgeTextView(Context context) {
        this(context, null);
    }

    public EsBadgeTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EsBadgeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Radii and text size come from dimension resources in pixels; the marker paint is a red fill
     * and the digits are white.
     */
    private void init(Context context) {
        mBadgeRadius = getResources().getDimensionPixelSize(R.dimen.x8);
        mNumRadius = getResources().getDimensionPixelSize(R.dimen.x30);
        mNumTextSize = getResources().getDimensionPixelSize(R.dimen.x30);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(Color.RED);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(mNumTextSize);
        mTextPaint.setColor(Color.WHITE);
    }

    private boolean isShowBadge() {
        if (TextUtils.isEmpty(mKey))
            return false;
        return EsBadgeDataManger.getInstance().isShowNode(mKey) || this.showBadge;
    }

    /**
     * 设置监听节点
     * @param key
     */
    public void setKey(String key) {
        this.mKey = key;
        // The original right padding is captured once, on the first setKey or setNum, so repeated
        // calls add to it instead of compounding; padding 10 and radius 8 give 34.
        if (mPaddingRight < 0) {
            mPaddingRight = getPaddingRight();
        }
        setPadding(getPaddingLeft(), getPaddingTop(), (int) (mPaddingRight + 3*mBadgeRadius), getPaddingBottom());
        invalidate();
    }

    /**
     * 设置更新提示数字
     * @param num
     */
    public void setNum(int num) {
        // Counts above 99 show as "99+" with the larger x30 radius, 1 to 99 use x25, and zero or
        // less clears the number so onDraw falls back to the dot.
        if (num > 99) {
            this.mNum = "99+";
            mNumRadius = getResources().getDimensionPixelSize(R.dimen.x30);
            mNumTextSize = getResources().getDimensionPixelSize(R.dimen.x30);
        } else if (num > 0) {
            this.mNum = num+"";
            mNumRadius = getResources().getDimensionPixelSize(R.dimen.x25);
            mNumTextSize = getResources().getDimensionPixelSize(R.dimen.x30);
        } else {
            this.mNum = "";
        }
        if (mPaddingRight < 0) {
            mPaddingRight = getPaddingRight();
        }
        setPadding(getPaddingLeft(), getPaddingTop(), (int) (mPaddingRight + 3*mNumRadius), getPaddingBottom());
        invalidate();
    }

    /**
     * 设置是否显示更新标记
     * @param flag
     */
    public void setBadgeFlag(boolean flag) {
        // Only read at the next draw; this setter does not redraw by itself.
        this.showBadge = flag;
    }

    /**
     * 设置删除更新标记
     */
    public void removeBadge() {
        // Clears the key in the shared manager; the dot can still show if the local flag is set,
        // and nothing here triggers a redraw.
        EsBadgeDataManger.getInstance().removeKey(mKey);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mNum)) {
            int width = getWidth();
            int height = getHeight();
            int centerY = height/2;
            float numWidth = mTextPaint.measureText(mNum);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // Font metrics top is negative and bottom positive, so this centers the glyphs
            // vertically: top -28 and bottom 8 put the baseline 10 px below the center.
            float baseline = centerY - (fontMetrics.top + fontMetrics.bottom)/2;
            // Several characters get an oval 2.5 radii wide ending at the right edge, with text
            // centered 1.25 radii from that edge; a single digit gets a circle touching the edge.
            if (mNum.length() > 1) {
                canvas.drawOval((float) (width-2.5*mNumRadius), centerY-mNumRadius, width, centerY+mNumRadius, mCirclePaint);
                canvas.drawText(mNum, (float) (width-2.5*mNumRadius/2-numWidth/2), baseline, mTextPaint);
            } else {
                canvas.drawCircle(width-mNumRadius, centerY, mNumRadius, mCirclePaint);
                canvas.drawText(mNum, width-mNumRadius-numWidth/2, baseline, mTextPaint);
            }
        } else {
            if (isShowBadge()) {
                // The dot's center sits one radius below the baseline minus the text size, near
                // the top of the text line, and touches the right edge.
                canvas.drawCircle(getWidth()-mBadgeRadius, getBaseline() - getTextSize() + mBadgeRadius, mBadgeRadius, mCirclePaint);
            }
        }
    }

}
