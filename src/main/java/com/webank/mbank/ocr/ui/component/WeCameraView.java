/*
 * Sizes and places a full-size SurfaceView child so a camera preview keeps its aspect ratio inside
 * this layout. setColorRotate stores the preview rotation and a callback, then posts a layout
 * request. Until the rotation leaves its -1 sentinel and a scale type is set, onLayout falls back
 * to FrameLayout's own layout. After that, layoutSurfaceView swaps the SDK preview width and
 * height for 90/270 and scales them against the measured size through PreviewScaler. It then
 * shifts the result by the scale type's alignment, reports the border and preview rectangles to
 * the callback and lays every child out on that rectangle.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.webank.mbank.ocr.WbCloudOcrSDK;

public class WeCameraView extends FrameLayout {

    private SurfaceView surfaceView;


    private Rect borderRect;  //边框里面的矩形
    /**
     * 预览层在父布局坐标系中的位置（borderRect 左上角 + 预览绘制区域）
     */
    private Rect previewRect;  //预览图像的实际范围

    private PreviewRectCallback previewRectCallback;
    /**
     * Stays -1 from initView until setColorRotate runs, and onLayout checks for that value to fall
     * back to FrameLayout's own layout.
     */
    private int rotation;//摄像头的画面放向
    private ScaleType scaleType;
    private static final String TAG = "CameraSurfaceView";


    public WeCameraView(Context context) {
        super(context);

        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public WeCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 代码概述：
     * 1. 通过布局原始的大小 原始的位置 算出来边框矩形的真正大小
     * 2. 通过摄像头输出的画面方向和大小以及缩放方式 算出预览层的大小
     * 3. 通过预览层的位置和边框的位置关系算出预览层相对左上角的矩形范围
     * 4. 通过previewRectCallback 对外通知 borderRect 和 previewRect
     * 5. 按预览区域布局子视图
     */
    private void layoutSurfaceView() {


        Log.d(TAG, "camlayout layoutSurfaceView");
        // The measured size is used instead of the onLayout bounds; together with getLeft and
        // getTop it places the border in the parent's coordinates.
        int right = getMeasuredWidth();
        int bottom = getMeasuredHeight();
        int left = getLeft();
        int top = getTop();
        borderRect = new Rect(left, top, left + right, top + bottom);
        Log.d(TAG, "camlayout layoutSurfaceView borderRect :" + borderRect.toString());
        PreviewSize edgePs = new PreviewSize(right, bottom);
        //摄像头画面原始位置没有旋转的 宽高
        PreviewSize ps = new PreviewSize(WbCloudOcrSDK.getInstance().getPreviwWidth(),
                WbCloudOcrSDK.getInstance().getPreviewHeight());
        //根据方向差，更换宽高
        if (rotation == 90 || rotation == 270) {  //竖屏
            // For 90 or 270 the camera frame is shown sideways, so a 1920x1080 frame is treated as
            // 1080x1920 before scaling; any other value, including 0 and 180, keeps the SDK order.
            ps = new PreviewSize(WbCloudOcrSDK.getInstance().getPreviewHeight(), WbCloudOcrSDK.getInstance().getPreviwWidth());
            Log.d(TAG, "camlayout ps :" + ps.toString() + " rotate:" + rotation);
        }
        int showWidth = 0; // 预览数据流在surface上的实际宽高
        int showHeight = 0;

        PreviewSize mPreviewSize;  //预览数据流在surface上的实际宽高
        // Every scale type whose name starts with FIT goes through fit and every other one through
        // crop; the switch below picks the edge it aligns to.
        if (scaleType.name().startsWith("FIT")) {  //有黑边的状态
            mPreviewSize = PreviewScaler.fit(ps, edgePs);
            showHeight = mPreviewSize.height;
            showWidth = mPreviewSize.width;
        } else {   //充满整个View的状态
            mPreviewSize = PreviewScaler.crop(ps, edgePs);
            showHeight = mPreviewSize.height;
            showWidth = mPreviewSize.width;
        }


        Log.d(TAG, "camlayout 预览数据流缩放后prs :" + mPreviewSize.toString());

        /*
        配合  previewRect 和 borderRect  来决定  布局的位置
         */

        int divationWidth = (showWidth - edgePs.width) / 2;  //相对边框距离左右两边的偏差
        // These are half of the size difference per side: positive when cropping spills past the
        // view, negative when fitting leaves bands. With a 1080-wide view and a 1200-wide scaled
        // preview the width value is 60, and integer division drops an odd remainder.
        int divationHeight = (showHeight - edgePs.height) / 2;  //相对边框距离上下两边的偏差
        int drawRectStartW = 0;
        int drawRectEndW = 0;
        int drawRectStartH = 0;
        int drawRectEndH = 0;
        Rect previewDrawRect = null;
        switch (scaleType) {
            case FIT_CENTER:
            case CROP_CENTER:
                // Centered: the width value of 60 from the example above gives -60..1140, so the
                // overflow is split evenly past both edges. The width is centered this way in all
                // three branches.
                drawRectStartW = 0 - divationWidth;
                drawRectEndW = right + divationWidth;

                drawRectStartH = 0 - divationHeight;
                drawRectEndH = bottom + divationHeight;
                break;
            case FIT_END:
            case CROP_END:
                drawRectStartW = 0 - divationWidth;
                drawRectEndW = right + divationWidth;
                // END keeps the bottom edge at the view's bottom and moves the whole height
                // difference to the top. A divationHeight of -100 from fit gives a top of 200,
                // which leaves a 200-pixel band above the preview.
                drawRectStartH = 0 - 2 * divationHeight;
                drawRectEndH = bottom;
                break;
            case FIT_START:
            case CROP_START:
                drawRectStartW = 0 - divationWidth;
                drawRectEndW = right + divationWidth;

                // START pins the top at 0 and pushes the whole height difference past the bottom.
                drawRectStartH = 0;
                drawRectEndH = bottom + 2 * divationHeight;
                break;
        }
        // This rectangle is in this view's own coordinates, which is what child.layout expects;
        // previewRect below shifts it into the parent's coordinates by the border's top-left
        // corner.
        previewDrawRect = new Rect(drawRectStartW, drawRectStartH, drawRectEndW, drawRectEndH);
        Log.d(TAG, "camlayout mPreviewRect:" + previewDrawRect.toString());
        //边框矩形 + 绘制的区域
        previewRect = new Rect(borderRect.left + drawRectStartW, borderRect.top +
                drawRectStartH, borderRect.left + drawRectEndW, borderRect.top + drawRectEndH);

        if (null != previewRectCallback) {
            Log.d(TAG, "camlayout getPreviewRectCallback !=null----------" + borderRect.toString());
            Log.d(TAG, "camlayout getPreviewRectCallback !=null----------" + previewRect.toString());
            // The border is reported before the preview rectangle, and both callbacks run inside
            // the layout pass on the UI thread.
            previewRectCallback.onBorderRectChanged(borderRect);
            previewRectCallback.onPreviewRectChanged(previewRect);
        }
        layoutChildren(previewDrawRect);


    }


    private void initView(Context context) {
        Log.d(TAG, "initView START" + Thread.currentThread().getName());
        surfaceView = new SurfaceView(context);
        scaleType = ScaleType.CROP_CENTER;
        addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));  //填充整个布局
        rotation = -1;
        Log.d(TAG, "initView END" + Thread.currentThread().getName());
    }


    /**
     * 把surfaceview 的范围 算出来了 放到对应的布局容器里面
     */
    private void layoutChildren(Rect previewRect) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child gets the same preview rectangle, not only the SurfaceView, so an overlay
            // added to this layout would be sized to the preview and not to the view.
            child.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
        }
    }


    public void setColorRotate(int rotate, PreviewRectCallback previewRectCallback) {
        this.rotation = rotate;
        Log.d(TAG, "camlayout this.colorRotateForAI  :" + rotate);
        this.previewRectCallback = previewRectCallback;
        // The layout request is posted so it runs from this view's message queue after the caller
        // returns. The rotation and callback are stored first so that this pass sees them.
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "camlayout updateColorRotateForAI");
                requestLayout();
            }
        });
    }

    public SurfaceView getmSurfaceView() {
        return surfaceView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "camlayout ScreenRect onLayout()" + changed);
        Log.d(TAG, "ScreenRect onLayout() left:" + left + "  top=" + top + "  right=" + right + "  bottom=" + bottom);
        //已设置旋转角度和缩放类型时，按预览区域布局
        if (rotation != -1 && scaleType != null) {
            Log.d(TAG, "camlayout ScreenRect before" + Thread.currentThread().getName());
            layoutSurfaceView();
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 设置缩放的方式
     *
     * @param scaleType 缩放类型
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // The type is applied in onLayout, so a new layout pass is asked for.
        requestLayout();
    }

    public interface PreviewRectCallback {
        void onBorderRectChanged(Rect borderRect);

        void onPreviewRectChanged(Rect previewRect);

    }

}
