/*
 * Shared base for the quote-detail header panels. It is a LinearLayout that holds shared views,
 * listeners and flags but inflates nothing itself; subclasses assign mAddself, mIvOpenList and
 * ivMore when they bind their layouts. setData only refreshes the add-self button, and subclasses
 * call it before filling their own views. mShowMore, isbWaiPan and bStockMode are plain fields set
 * from outside and read by subclasses during filling, so they must be set before setData to affect
 * it.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailHeadPanKou extends LinearLayout {

    protected Context mContext;

    /**
     * Separator of four spaces that subclasses put between joined values, as the Qhxh panel does
     * between change and change percent.
     */
    protected String space = "    ";

    /**
     * Subclasses flip this on a more click and report it through OnMoreClickListener;
     * notifyShowMore sets it without calling the listener.
     */
    protected boolean mShowMore = false;

    protected PbHqDetailSelfButton mAddself;

    protected OnCallBackListener mOnCallBackListener;

    protected OnMoreClickListener mMoreClickListener;

    protected boolean isbWaiPan;

    protected boolean bStockMode = false;

    protected PbThemeImageView mIvOpenList;
    protected ImageView ivMore;
    public PbHqDetailHeadPanKou(Context context) {
        this(context,null);
    }

    public PbHqDetailHeadPanKou(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Every constructor ends here with mContext set; no layout is inflated at this level.
     */
    public PbHqDetailHeadPanKou(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        mContext = context;

    }

    public boolean isShowMore() {
        return mShowMore;
    }

    public void notifyShowMore(boolean show) {
        mShowMore = show;
    }

    public void setMoreClickListener(OnMoreClickListener listener) {
        mMoreClickListener = listener;
    }

    /**
     * measure(0,0) passes UNSPECIFIED measure specs, because MeasureSpec mode UNSPECIFIED with
     * size 0 encodes as 0. The result is the icon's natural width with no parent limit. Returns 0
     * when no subclass bound ivMore.
     */
    public int getMoreViewMeasureWidth() {
        if (ivMore != null) {
            ivMore.measure(0,0);
            return ivMore.getMeasuredWidth();
        }
        return 0;
    }

    public View getMoreView() {
        return ivMore;
    }

    public void setIsWaiPan(boolean isWaiPan)
    {
        isbWaiPan = isWaiPan;
    }


    /**
     * Subclasses override this and call it first; a null record or an unbound button skips the
     * refresh.
     */
    public void setData(PbStockRecord stockRecord, PbStockRecord sRecord, PbStockBaseInfoRecord bInfo) {

        // addSelfButton
        if (null != stockRecord && null != mAddself) {
            mAddself.refreshData(stockRecord);
        }
    }

    /**
     * Measures the whole panel with unconstrained specs to get its natural height; this overwrites
     * the panel's measured size until the next layout pass.
     */
    public int getAllMeasureHeight() {
        this.measure(0,0);
        return getMeasuredHeight();
    }

    public interface OnCallBackListener {
        void openListCallBack(boolean openList);
        void switchPortraitCallBack();
    }

    public interface OnMoreClickListener {

        /**
         * 更多点击──回调（是否展开）
         */
        void moreClick(boolean showSecond);
    }

    public void setOnCallBackListener(OnCallBackListener listener) {
        mOnCallBackListener = listener;
    }

    public void closeList() {
        mIvOpenList.setChecked(false);
    }

    public boolean isOpenList() {
        return mIvOpenList.isChecked();
    }

    public void setListSwitcherOpen(boolean open) {
        if (mIvOpenList != null) {
            mIvOpenList.setChecked(open);
        }
    }

    /**
     * Hiding the switcher gives its parent a left padding of
     * pb_detail_landscape_trend_kline_padding, and showing it sets that padding back to 0. Top,
     * right and bottom padding are copied from this panel.
     */
    public void setListSwitcherVisible(boolean visibility) {
        if (mIvOpenList != null) {
            ViewGroup parent = ((ViewGroup) mIvOpenList.getParent());
            int padding = visibility ? 0 : (int) getResources().getDimension(R.dimen.pb_detail_landscape_trend_kline_padding);
            parent.setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            mIvOpenList.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public boolean getListSwitcherVisible() {
        if (mIvOpenList != null) {
            return mIvOpenList.getVisibility() == VISIBLE;
        }
        return false;
    }

    /**
     * Package-private helper that subclasses use to color a value by its field ID through
     * getHeadPankouColorByFiledId2.
     */
    int getHeadColor(PbStockRecord stockRecord, int fieldID) {
        return PbViewTools.getHeadPankouColorByFiledId2(stockRecord, fieldID);
    }

    public void setStockMode(boolean bStockMode)
    {
        this.bStockMode = bStockMode;
    }
}
