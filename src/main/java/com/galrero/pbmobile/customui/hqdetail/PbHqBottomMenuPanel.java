/*
 * Builds a horizontal bar of bottom menu buttons from a list of PbHqBottomBtnData and reports taps
 * through one BottomPanelCallback. setData copies the list and rebuilds the bar. Up to mMaxBtn
 * entries fit inline. A longer list shows mMaxBtn-1 entries plus a "more" button, whose
 * bottom-anchored Dialog holds the rest in rows of five. Every inline and popup button carries its
 * data as the view tag, which the click handlers cast back and hand to the callback. The
 * mShouldRebuild flag ties the two parts together so that a rebuilt bar forces a new popup on its
 * next opening, while theme changes re-style the bar, the popup and each popup cell, and a
 * separate share path builds WeChat and QQ share data for a PbMarketDetailActivity.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.sharemanager.PbShareDataInterface;
import com.galrero.pbmobile.sharemanager.PbShareManager;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 详情底部菜单按钮组
 */

public class PbHqBottomMenuPanel extends LinearLayout implements PbOnThemeChangedListener {

    private static final String TAG = "PbHqBottomMenuPanel";

    /**
     * Receives the data object of whichever inline or popup button was tapped; only one callback
     * is held, and without one a tap does nothing except close the popup.
     */
    public interface BottomPanelCallback {
        void onBottomPanelClick(PbHqBottomBtnData btnCallback);
    }

    private BottomPanelCallback mBottomCallback = null;
    private ArrayList<PbHqBottomBtnData> mBottomMenus;
    /**
     * Number of slots in the bar: it is the inline capacity, the divisor for exact button widths
     * and the split point between inline and popup entries, and a change takes effect only on the
     * next rebuild.
     */
    private int mMaxBtn = 5;

    public void setMaxBtn(int num)
    {
        // Clamped to at least 1 so the width division in rebuildButtons never divides by zero;
        // with 1, an overflowing list shows only the "more" button and every entry goes to the
        // popup.
        mMaxBtn = Math.max(1, num);
    }

    private PbHqBottomBtn mBottomMoreBtn;
    /**
     * When true, rebuildButtons adds no spacer after a list shorter than mMaxBtn.
     */
    private boolean mDisableSpaceView = false;

    private Dialog mMorePopupDialog;
    private LinearLayout mPopupDialogLayout;

    private Activity mTargetActivity;

    /**
     * Set by every rebuild and cleared once showMorePopup has built a new dialog, so a popup built
     * from an older list is not reused.
     */
    private boolean mShouldRebuild = false;

    private int mBottomBtnWidthPx;
    private int mBottomBtnHeightPx;

    private Context mContext;

    public PbHqBottomMenuPanel(Context context) {
        this(context, null);
    }

    public PbHqBottomMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Copies the entries into the panel's own list, so later additions or removals on the caller's
     * list do not change the bar; a null or empty list gives no buttons and one spacer weighted
     * mMaxBtn.
     */
    public void setData(Activity activity, ArrayList<PbHqBottomBtnData> bottomMenus) {
        WeakReference<Activity> mTargetActWeak = new WeakReference<>(activity);
        mTargetActivity = mTargetActWeak.get();

        if (mBottomMenus == null) {
            mBottomMenus = new ArrayList<>();
        } else {
            mBottomMenus.clear();
        }

        if (bottomMenus != null) {
            mBottomMenus.addAll(bottomMenus);
        }

        rebuildButtons();
    }

    /**
     * Replaces every child of the bar; it reads getLayoutParams(), so the panel must already have
     * layout params, from XML or a parent, when setData runs.
     */
    private void rebuildButtons() {
        mShouldRebuild = true;
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        this.setOrientation(HORIZONTAL);
        this.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(mContext, 1), "c_24_5", "c_24_11"));

        ViewGroup.LayoutParams lParams = this.getLayoutParams();
        // Only an exact pixel width is divided; MATCH_PARENT and WRAP_CONTENT are negative and
        // lead to weighted buttons instead. For example, a width of 1000px with five slots gives
        // each button 200px.
        if (lParams.width > 0 ) {
            mBottomBtnWidthPx = lParams.width / mMaxBtn;

            PbLog.d("exact parent width , mBottomBtnWidthPx=" + mBottomBtnWidthPx);
        }
        // A non-positive height falls back to the dimension resource.
        if ( lParams.height > 0){
            mBottomBtnHeightPx = lParams.height;
            PbLog.d("exact parent width , mBottomBtnHeightPx=" + mBottomBtnHeightPx);
        } else {
            mBottomBtnHeightPx = (int) mContext.getResources().getDimension(R.dimen.pb_public_qh_detail_bottom_height);
            PbLog.d("default parent width , mBottomBtnHeightPx=" + mBottomBtnHeightPx);
        }

        LayoutParams btnParams;
        // With an exact width every button gets the same fixed size; otherwise each has width 0
        // and weight 1, so the bar splits into equal shares.
        if (mBottomBtnWidthPx > 0) {
            btnParams = new LayoutParams(mBottomBtnWidthPx, mBottomBtnHeightPx);
            PbLog.d(TAG, "exact ");
        } else {
            btnParams = new LayoutParams(0, mBottomBtnHeightPx, 1.0f);
            PbLog.d(TAG, "weight ");
        }

        if (mBottomMenus.size() <= mMaxBtn) {
            // Children are appended from the last entry down to the first, so entry 0 becomes the
            // final child of the row.
            for (int i = mBottomMenus.size() - 1; i >= 0; i--) {
                PbHqBottomBtn cellBtn = createButton(mBottomMenus.get(i));
                this.addView(cellBtn, btnParams);
            }

            if (!mDisableSpaceView) {
                View spaceView = new View(mContext);
                int heightPx = mBottomBtnHeightPx;
                // The spacer's weight equals the number of empty slots. For example, three entries
                // with five slots give weight 2, so each weighted button still takes one fifth of
                // the width.
                LayoutParams spParams = new LayoutParams(0, heightPx, mMaxBtn - mBottomMenus.size());
                this.addView(spaceView, spParams);
            }

        } else {
            // In the overflow case the "more" button is appended first, then entries mMaxBtn-2
            // down to 0, so the bar holds exactly mMaxBtn children. For example, 12 entries with 5
            // slots put indexes 3..0 in the bar and 4..11 in the popup.
            mBottomMoreBtn = new PbHqBottomBtn(mContext);
            mBottomMoreBtn.setbLast(false);
            mBottomMoreBtn.setText("更多");
            mBottomMoreBtn.setImageRes("pb_hq_qh_more_button");

            mBottomMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMorePopup();
                }
            });
            this.addView(mBottomMoreBtn, btnParams);

            for (int i = mMaxBtn - 2; i >= 0; i--) {
                PbHqBottomBtn cellBtn = createButton(mBottomMenus.get(i));
                this.addView(cellBtn, btnParams);
            }
        }
    }

    /**
     * Third-party entries take their icon from assets and others from imageRes; both kinds keep
     * btnData as the tag that the click handlers read back.
     */
    private PbHqBottomBtn createButton(PbHqBottomBtnData btnData) {
        PbHqBottomBtn cellBtn;
        if (btnData instanceof PbThirdMenusData) {
            cellBtn = new PbHqBottomBtn(mContext);
            cellBtn.setTag(btnData);

            cellBtn.setImageResFromAsset(((PbThirdMenusData) btnData).resourceInAssets);
            cellBtn.setText(btnData.textStr);

            cellBtn.setOnClickListener(v -> {
                onThirdButtonClick(v);
            });
        } else {
            cellBtn = new PbHqBottomBtn(mContext);
            cellBtn.setTag(btnData);
            cellBtn.setImageRes(btnData.imageRes);
            cellBtn.setText(btnData.textStr);

            cellBtn.setOnClickListener(v -> {
                onBottomButtonClick(v);
            });
        }
        return cellBtn;
    }

    /**
     * Both click handlers forward the tag the same way; the split only follows the two kinds of
     * button.
     */
    private void onThirdButtonClick(View v) {
        if (mBottomCallback != null) {
            mBottomCallback.onBottomPanelClick((PbHqBottomBtnData)v.getTag());
        }
    }

    private void onBottomButtonClick(View v) {
        if (mBottomCallback != null) {
            mBottomCallback.onBottomPanelClick((PbHqBottomBtnData)v.getTag());
        }
    }

    /**
     * Shared by every popup cell of every panel instance; it is replaced whenever a popup is built
     * or the theme changes, so cells pick up the current colours.
     */
    public static GradientDrawable backgroundOval;
    /**
     * Computed once when the class loads.
     */
    private static int cancelBtnHeightPx = PbViewTools.dip2px(46);
    private static int popIconSizePx = PbViewTools.dip2px(44);
    private static int popLabelHeightPx = PbViewTools.dip2px(25);
    /**
     * Holders for the cells of the current popup, kept so onThemeChanged can re-style them; the
     * list is replaced on each popup build.
     */
    private ArrayList<PopButtonViewHolder> mPopupBtnHolders;

    /**
     * Wraps one popup cell: mSelf is a vertical layout with a 44dp icon above a 25dp label, and it
     * is the view that gets the tag and the click listener.
     */
    public static class PopButtonViewHolder {

        private Context mCtx;
        private View mSelf;

        private PbHqBottomBtnData mData;
        private PbImageView mIconImgView;
        private PbTextView mLabelTv;

        /**
         * widthPx fixes the cell width so that five cells fill a row; the height follows the icon
         * and label.
         */
        public PopButtonViewHolder(Context context, int widthPx) {
            mCtx = context;

            LinearLayout topV = new LinearLayout(mCtx);
            LayoutParams topParams = new LayoutParams(widthPx, LayoutParams.WRAP_CONTENT);
            topV.setLayoutParams(topParams);

            topV.setOrientation(LinearLayout.VERTICAL);
            topV.setGravity(Gravity.CENTER_HORIZONTAL);

            mIconImgView = new PbImageView(mCtx);
            LayoutParams iconParams = new LayoutParams(popIconSizePx, popIconSizePx);
            mIconImgView.setLayoutParams(iconParams);
            mIconImgView.setScaleType(ImageView.ScaleType.CENTER);

            mLabelTv = new PbTextView(mCtx);
            mLabelTv.setPbTextColor("c_21_1");
            LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, popLabelHeightPx);
            mLabelTv.setLayoutParams(labelParams);
            mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            mLabelTv.setGravity(Gravity.CENTER);

            topV.addView(mIconImgView);
            topV.addView(mLabelTv);
            mSelf = topV;
        }

        /**
         * Asset-based entries keep their previous image when the bitmap cannot be loaded; other
         * entries are set from the theme drawable for imageRes.
         */
        private void loadIcon() {
            if(mData instanceof PbThirdMenusData){
                Bitmap bitmap = PbThemeManager.getInstance().getBitmapByAssetsResourceId(((PbThirdMenusData) mData).resourceInAssets);
                if(bitmap != null){
                    mIconImgView.setImageBitmap(bitmap);
                }
            }else{
                mIconImgView.setImageDrawable(PbThemeManager.getInstance().getDrawableByResourceId(mData.imageRes));

            }
        }

        public void setViewData(PbHqBottomBtnData data) {
            mData = data;
            refreshView();
        }

        /**
         * Does nothing before setViewData; it creates the shared oval lazily in case none exists
         * yet.
         */
        public void refreshView(){
            if (mData != null) {
                loadIcon();
                if (backgroundOval == null) {
                    backgroundOval = createBackgroundOval();
                }
                mIconImgView.setBackground(backgroundOval);
                mLabelTv.setText(mData.textStr);
            }
        }

        /**
         * Reloads the icon and reapplies backgroundOval, which the caller must recreate first, as
         * onThemeChanged does.
         */
        public void onThemeChange() {
            if (mData != null) {
                loadIcon();
                mIconImgView.setBackground(backgroundOval);
            }
        }
    }

    /**
     * Builds the overflow dialog lazily and shows it; a Dialog needs the Activity from setData, so
     * without one the call is ignored.
     */
    private void showMorePopup() {
        if (mTargetActivity == null) {
            return;
        }

        // Rebuilt when none exists yet or when the bar was rebuilt since; otherwise the previous
        // dialog and its cells are reused.
        if (mMorePopupDialog == null || mShouldRebuild) {

            mPopupDialogLayout = new LinearLayout(mContext);
            mPopupDialogLayout.setOrientation(LinearLayout.VERTICAL);
            mPopupDialogLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mPopupDialogLayout.setBackground(PbThemeManager.getInstance().createHqMenuPopBgShape());

            int topPadding = PbViewTools.dip2px(15);
            mPopupDialogLayout.setPadding(0, topPadding, 0, 0);

            // Popup entries start right after the inline ones. For example, 12 entries with 5
            // slots give childCount 8 starting at index 4, rowCount 8/5 = 1 full row (indexes 4–8)
            // and offset 3 in the last row (9–11).
            int childCount = mBottomMenus.size() - (mMaxBtn-1);
            int cellIndex = mMaxBtn-1;

            // 弹窗每行5个按钮
            int rowCount = childCount / 5;
            int paddingLeftPx = PbViewTools.dip2px(10);
            int paddingRightPx = PbViewTools.dip2px(10);
            // Used as each cell's width: the screen width minus the two 10dp side paddings, split
            // into five. For example, a 1080px screen at 3x density gives (1080 - 60) / 5 = 204px.
            int rowHeight = ((PbViewTools.getScreenSize(mContext).widthPixels - paddingLeftPx - paddingRightPx) / 5);

            int toPadding = PbViewTools.dip2px(8);
            int btmPadding = PbViewTools.dip2px(8);
            mPopupBtnHolders = new ArrayList<>();
            // Made with the current theme before any cell is created, so every cell of this popup
            // shares it.
            backgroundOval = createBackgroundOval();

            for (int i = 0; i < rowCount; i++) {

                LinearLayout rawLayout = new LinearLayout(mContext);
                rawLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                rawLayout.setPadding(paddingLeftPx, toPadding, paddingRightPx, btmPadding);
                rawLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int x = 0; x < 5; x++, cellIndex++) {
                    PopButtonViewHolder viewHolder = createPopButton(cellIndex, rowHeight);

                    rawLayout.addView(viewHolder.mSelf);

                    mPopupBtnHolders.add(viewHolder);
                }
                mPopupDialogLayout.addView(rawLayout);
            }

            // Leftover cells go in one last row with no orientation set, so LinearLayout's default
            // horizontal layout applies.
            LinearLayout lastRawLayout = new LinearLayout(mContext);
            lastRawLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            lastRawLayout.setPadding(paddingLeftPx, toPadding, paddingRightPx, btmPadding);
            int offset = childCount - rowCount * 5;
            for (int x = 0; x < offset; x++, cellIndex++) {
                PopButtonViewHolder viewHolder = createPopButton(cellIndex, rowHeight);
                lastRawLayout.addView(viewHolder.mSelf);
                mPopupBtnHolders.add(viewHolder);
            }
            mPopupDialogLayout.addView(lastRawLayout);

            PbThemeView horLineV = new PbThemeView(mContext);
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, PbViewTools.dip2px(1));
            horLineV.setLayoutParams(lineParams);
            horLineV.setBgColor("c_22_5");
            mPopupDialogLayout.addView(horLineV);

            PbTextView cancelTv = new PbTextView(mContext);
            LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT, cancelBtnHeightPx);
            cancelTv.setLayoutParams(tvParams);
            cancelTv.setPbTextColor("c_21_1");
            cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            cancelTv.setGravity(Gravity.CENTER);
            cancelTv.setText("取消");

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissMorePopup();
                }
            });
            mPopupDialogLayout.addView(cancelTv);

            // Bottom gravity plus full screen width make the dialog a bottom sheet; it closes on
            // an outside touch or on back.
            mMorePopupDialog = new Dialog(mTargetActivity, R.style.ActionSheetDialogStyle);
            mMorePopupDialog.setCanceledOnTouchOutside(true);
            mMorePopupDialog.setCancelable(true);

            Window window = mMorePopupDialog.getWindow();

            window.setGravity(Gravity.BOTTOM);
            window.setContentView(mPopupDialogLayout);

            window.setLayout(PbViewTools.getScreenSize(mTargetActivity).widthPixels, LayoutParams.WRAP_CONTENT);
            // Cleared only after a completed build, so later openings reuse this dialog until the
            // bar is rebuilt.
            mShouldRebuild = false;
        }

        // The isShowing check avoids calling show on a dialog that is already visible.
        if (mMorePopupDialog != null && !mMorePopupDialog.isShowing()) {
            mMorePopupDialog.show();
        }
    }

    /**
     * Stores the data both in the holder and as the root view's tag; the click handler reads the
     * tag.
     */
    private PopButtonViewHolder createPopButton(int cellIndex, int btnWidth) {
        PbHqBottomBtnData data = mBottomMenus.get(cellIndex);

        PopButtonViewHolder viewHolder = new PopButtonViewHolder(mContext, btnWidth);
        viewHolder.setViewData(data);
        viewHolder.mSelf.setTag(data);
        viewHolder.mSelf.setOnClickListener(view -> {
            onPopButtonClick(viewHolder, view);
        });
        return viewHolder;
    }

    /**
     * The popup closes after every tap, even when no callback is set.
     */
    private void onPopButtonClick(PopButtonViewHolder viewHolder, View v) {
        if (mBottomCallback != null) {
            PbLog.d(TAG, "second bottom button click " + viewHolder.mSelf.getTag());
            mBottomCallback.onBottomPanelClick((PbHqBottomBtnData)viewHolder.mSelf.getTag());
        }
        dismissMorePopup();
    }

    /**
     * A 44dp circle matching the icon view size, filled and stroked with theme colours that are
     * looked up at call time.
     */
    public static GradientDrawable createBackgroundOval() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(PbViewTools.dip2px(44), PbViewTools.dip2px(44));
        drawable.setColor(PbThemeManager.getInstance().getColorById("c_22_23"));
        drawable.setStroke(PbViewTools.dip2px(1), PbThemeManager.getInstance().getColorById("c_22_21"));
        return drawable;
    }

    private void dismissMorePopup() {
        if (mMorePopupDialog != null && mMorePopupDialog.isShowing()) {
            mMorePopupDialog.dismiss();
        }
    }

    public void setBottomCallback(BottomPanelCallback callback) {
        this.mBottomCallback = callback;
    }

    /**
     * Null until a rebuild reaches the overflow case; later rebuilds do not clear the field.
     */
    public View getMoreBtn(){
        return mBottomMoreBtn;
    }

    /**
     * Searches only the bar's direct children, so popup cells are never found; imgRes must be
     * non-null because equals is called on it.
     */
    public View getBottomViewByImgRes(String imgRes){
        for(int i=0;i<this.getChildCount();i++){
            View view = this.getChildAt(i);
            if(view instanceof PbHqBottomBtn){
                PbHqBottomBtn btn = (PbHqBottomBtn) view;
                if(imgRes.equals(btn.getImgRes())){
                    return btn;
                }
            }
        }
        return null;
    }

    /**
     * 第三方一键分享功能
     */
    private boolean hasWxShare, hasQqShare;

    private PbShareManager mShareManager;

    private PbShareDataInterface.WxDataBean 微信朋友wxFriendData;

    private PbShareDataInterface.WxDataBean 微信朋友圈wxCircleData;

    private PbShareDataInterface.QQDataBean qqData;

    /**
     * @return 是否支持微信or qq分享
     */
    public boolean supportShare() {
        // Besides returning the result, it refreshes hasWxShare and hasQqShare, which
        // initShareData reads, so it must run first.
        hasWxShare = !TextUtils.isEmpty(PbGlobalData.getInstance().getWXAppID());
        hasQqShare = !TextUtils.isEmpty(PbGlobalData.getInstance().getQQAppID());
        return hasWxShare || hasQqShare;
    }


    /**
     * Builds a new PbShareManager on each call; beans for a channel that is not configured are not
     * assigned here and stay null unless an earlier call set them.
     */
    private void initShareData(Activity activity) {
        if (hasWxShare) {
            // 微信朋友
            微信朋友wxFriendData = new PbShareDataInterface.WxDataBean();
            微信朋友wxFriendData.desType = "0";
            微信朋友wxFriendData.contentType = "1";
            微信朋友wxFriendData.appid = PbGlobalData.getInstance().getWXAppID();
            微信朋友wxFriendData.typeName = "微信";
            微信朋友wxFriendData.iconRes = R.drawable.pb_share_icon_wx_tofriend;
            微信朋友wxFriendData.activity = activity;
            // 微信朋友圈
            微信朋友圈wxCircleData = new PbShareDataInterface.WxDataBean();
            微信朋友圈wxCircleData.desType = "1";
            微信朋友圈wxCircleData.contentType = "1";
            微信朋友圈wxCircleData.appid = PbGlobalData.getInstance().getWXAppID();
            微信朋友圈wxCircleData.typeName = "朋友圈";
            微信朋友圈wxCircleData.iconRes = R.drawable.pb_share_icon_wx_friends;
            微信朋友圈wxCircleData.activity = activity;
        }

        if (hasQqShare) {
            qqData = new PbShareDataInterface.QQDataBean();
            qqData.activity = activity;
            qqData.appid = PbGlobalData.getInstance().getQQAppID();
            qqData.typeName = "QQ";
            qqData.iconRes = R.drawable.pb_share_icon_qq;
            qqData.contentType = "1";
        }

        mShareManager = new PbShareManager();
        mShareManager.setDatas(微信朋友wxFriendData, 微信朋友圈wxCircleData, qqData);
    }

    /**
     * Does nothing for a null activity, when no share app id is configured, or when the activity
     * is not a PbMarketDetailActivity.
     */
    public void onShareClick(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!supportShare()) {
            return;
        }
        if (activity instanceof PbMarketDetailActivity) {
            PbMarketDetailActivity pbStockDetailActivity = (PbMarketDetailActivity) activity;
            initShareData(activity);
            // When WeChat is configured, only the two WeChat beans get the record name as title;
            // the QQ bean gets a title only when WeChat is absent.
            if (hasWxShare) {
                微信朋友wxFriendData.title = pbStockDetailActivity.getCurrentRecordName();
                微信朋友圈wxCircleData.title = pbStockDetailActivity.getCurrentRecordName();
            } else if (hasQqShare) {
                qqData.title = pbStockDetailActivity.getCurrentRecordName();
            } else if (!hasQqShare) {
                return;
            }
            // The share UI is anchored to the activity's decor view.
            mShareManager.show(pbStockDetailActivity.getWindow().getDecorView(), pbStockDetailActivity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the share models only if a share was started at some point.
        if (mShareManager != null) {
            mShareManager.clearShareModels();
        }
    }

    @Override
    public void onThemeChanged() {
        // Children re-theme through the traversal, but the bar's background is a shape built from
        // colour ids, so it is rebuilt here.
        PbViewTools.traversalViewTheme(this);
        this.setBackground(PbThemeManager.getInstance().createBackgroundRectShape(PbViewTools.dip2px(mContext, 1), "c_24_5", "c_24_11"));

        if (mPopupDialogLayout != null) {
            PbViewTools.traversalViewTheme(mPopupDialogLayout);
            mPopupDialogLayout.setBackground(PbThemeManager.getInstance().createHqMenuPopBgShape());
        }

        // A new oval is made before the holders reapply it, since onThemeChange only sets
        // backgroundOval and does not recreate it.
        if (mPopupBtnHolders != null) {
            backgroundOval = createBackgroundOval();
            for (PopButtonViewHolder holder : mPopupBtnHolders) {
                holder.onThemeChange();
            }
        }
    }
}
