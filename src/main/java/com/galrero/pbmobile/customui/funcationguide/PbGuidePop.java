/*
 * Shows a guide image in a transparent, non-focusable popup that closes on an outside touch or a
 * tap on the image. It can be placed beside, above, below or centered on an anchor view. init
 * inflates the layout and calls setImgRes, which sets the image and measures the content at its
 * natural size. The placement methods combine that measured size with the anchor's global visible
 * rect to compute x and y. The overridden show methods set the showed flag, which
 * PbGuideConstants.setShowed checks before persisting the guide as seen.
 */
package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
* @Description 首页气泡引导
*/
public class PbGuidePop extends PopupWindow implements PopupWindow.OnDismissListener {

    private static final String logTag = "PbGuidePop";

    private View contentView;
    //气泡父布局
    private Activity activity;
    //气泡中的图片
    private ImageView guideImage;

    private boolean showed;
    private String imageRes;

    /**
     * 自己构造
     */
    public PbGuidePop(Activity context){
        // Leaves the image unset, so setImgRes must be called before showing, or placement uses
        // the size measured without an image.
        this(context,null);
    }

    public PbGuidePop(Activity context, String imageRes) {
        this.activity = context;
        this.imageRes = imageRes;
        init();
    }

    public void setImgRes(String imgRes) {
        // A null name keeps the current image and imageRes, but the content is still measured
        // below.
        if (guideImage != null && imgRes != null) {
            PbThemeManager.getInstance().setImageResource(guideImage, imgRes);
            this.imageRes = imgRes;
        }

        // measure(0, 0) passes UNSPECIFIED specs and gives the content's natural size, which the
        // placement methods need before the popup has ever been laid out.
        if (contentView != null) contentView.measure(0, 0);
    }

    /**
    * 下方中间显示
    */
    public void showAtViewDownMiddle(View view,int xOff, int yOff){
        if (view == null) return;

        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        // Centers the popup under the anchor: left 100, right 300 and content width 120 give x =
        // (100 + 300 - 120) / 2 = 140, so the popup spans 140 to 260 around the center at 200.
        int x = (thisView.left + thisView.right - getContentMeasureWidth())/2;
        // With NO_GRAVITY, x and y count from the top-left, so this y puts the popup's top edge at
        // the anchor's bottom.
        showAtLocation(view, Gravity.NO_GRAVITY,
                x + xOff, //偏移
                thisView.bottom + yOff);

    }

    /**
     * 右下方
     * @param view
     */
    public void showAtViewDownAlineRight(View view) {

        if (view == null) return;

        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        showAtViewDownAlineRight(view, thisView, 0, 0);
    }

    /**
     * 父布局下方，右对齐展示popwindow
     * @param view
     * @param parentView
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewDownAlineRight(View view, Rect parentView, int xOffset, int yOffset) {
        if (view == null || parentView == null) return;
        // Lines up the right edges: an anchor right of 300 and a content width of 120 give x = 180
        // before xOffset is added.
        showAtLocation(view, Gravity.NO_GRAVITY,
                parentView.right - getContentMeasureWidth() + xOffset, //偏移
                parentView.bottom + yOffset);
    }

    /**
     * 父布局右下，右对齐
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewDownAlineRight(View view, int xOffset, int yOffset) {

        if (view == null) return;

        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        showAtViewDownAlineRight(view, thisView, xOffset, yOffset);
    }

    /**
     * 父布局右上，右对齐
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewUpAlignRight(View view, int xOffset, int yOffset) {

        if(view == null )
        {
            return;
        }
        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        // Subtracting the content height puts the popup's bottom at the anchor's top; for example,
        // top 200 and height 50 give y = 150.
        showAtLocation(view, Gravity.NO_GRAVITY,
                thisView.right - getContentMeasureWidth() + xOffset, //偏移
                thisView.top - getContentMeasureHeight() + yOffset);
    }

    /**
     * 父布局左上，左对齐
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewUpAlignLeft(View view, int xOffset, int yOffset) {

        if (view == null) return;

        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        showAtLocation(view, Gravity.NO_GRAVITY,
                thisView.left + xOffset, //偏移
                thisView.top - getContentMeasureHeight() + yOffset);

    }

    /**
     * 父布局左下，左对齐
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewDownAlignLeft(View view, int xOffset, int yOffset){

        if (view == null) return;

        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        showAtViewDownAlignLeft(view, thisView, xOffset, yOffset);

    }
    /**
     * 父布局左下，左对齐
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAtViewDownAlignLeft(View view, Rect parentView, int xOffset, int yOffset){

        if (view == null || parentView == null) return;

        showAtLocation(view, Gravity.NO_GRAVITY,
                parentView.left + xOffset, //偏移
                parentView.bottom + yOffset);

    }


    /**
     * 展示在view的左边
     * @param view
     */
    public void showAtViewLeft(View view) {
        if (view == null) return;
        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);

        // Centers vertically: top 100, bottom 160 and content height 40 give y = 100 + 30 - 20 =
        // 110, while the popup's right edge meets the anchor's left.
        showAtLocation(view,Gravity.NO_GRAVITY,
                thisView.left - getContentMeasureWidth(),//偏移
                thisView.top + (thisView.bottom - thisView.top)/2 - getContentMeasureHeight()/2);
    }

    /**
     * 展示在view的右边
     * @param view
     */
    public void showAtViewRight(View view) {
        if (view == null) return;
        Rect thisView = new Rect();
        view.getGlobalVisibleRect(thisView);
        showAtViewRight(view, thisView);
    }
    public void showAtViewRight(View view, Rect thisView) {
        if (view == null) return;
        showAtLocation(view,Gravity.NO_GRAVITY,
                thisView.right,//偏移
                thisView.top + (thisView.bottom - thisView.top)/2 - getContentMeasureHeight()/2);
    }

    private void init() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取布局的根View
        contentView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_guide_pop_layout,null);
        //获取显示图片的imageview
        guideImage = (ImageView)contentView.findViewById(R.id.iv_guide);



        // Runs after guideImage is found, so the image is set and the content measured before
        // setContentView.
        setImgRes(imageRes);

        setContentView(contentView);
        //设置popwindow的背景，点击时可以消失
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Not focusable, so the screen underneath keeps input focus.
        setFocusable(false);

        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**根据自定义布局手动测量宽度*/
    public int getContentMeasureWidth(){
        // Returns the size setImgRes last measured, or 0 if the content was never measured.
        if (contentView != null){
            return contentView.getMeasuredWidth();
        }
        return 0;
    }
    /**根据自定义布局手动测量高度*/
    public int getContentMeasureHeight(){
        if (contentView != null){
            return contentView.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // A null parent returns without showing and without setting showed, so setShowed will not
        // record the guide.
        if (parent == null) return;

        super.showAtLocation(parent,gravity,x,y);

        markShowed();
    }


    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor == null) return;
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        markShowed();
    }

    /**
     * Does nothing; dismissal never resets showed, so it stays true once the popup has been shown.
     */
    @Override
    public void onDismiss() {

    }

    public boolean isShowed() {
        return showed;
    }


    private void markShowed() {
        showed = true;
    }

    /**
     * Returns this popup itself, typed as PopupWindow.
     */
    public PopupWindow build() {
        return this;
    }

    public void showAtViewCenter(View view, Rect thisView, int xOff, int yOff) {
        if (view == null || thisView == null) return;
        // Centers on both axes, using the same x formula as showAtViewDownMiddle and its vertical
        // counterpart for y.
        int x = (thisView.left + thisView.right - getContentMeasureWidth())/2;
        int y = (thisView.top + thisView.bottom - getContentMeasureHeight()) /2;
        showAtLocation(view, Gravity.NO_GRAVITY,
                x + xOff, //偏移
                y + yOff);
    }
}
