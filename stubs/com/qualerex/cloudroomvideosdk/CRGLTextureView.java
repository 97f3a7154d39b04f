// Stand-in for the video SDK's GL texture view: a TextureView that keeps the last frame's size
// (no GL renderer here) and posts frame work on the main thread.
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

public class CRGLTextureView extends TextureView {
    protected Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int picWidth;
    private int picHeight;

    public CRGLTextureView(Context context) {
        super(context);
    }

    public CRGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRGLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CRGLTextureView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public boolean isTextureAvailable() {
        return isAvailable();
    }

    public void resetTextureView() {
        picWidth = 0;
        picHeight = 0;
    }

    /**
     * Only the frame size is kept here; data, fmt and frameTime go unused and nothing reaches the
     * texture, whereas the SDK's view draws each frame passed to it.
     */
    public void update(byte[] data, int width, int height, VIDEO_FORMAT fmt, long frameTime) {
        picWidth = width;
        picHeight = height;
    }

    public void clear() {
        clearMessage();
        picWidth = 0;
        picHeight = 0;
    }

    protected void clearMessage() {
    }

    protected Bitmap getDrawingBitmap() {
        return getBitmap();
    }

    protected void onTextureLayoutChanged(int left, int top, int right, int bottom) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            onTextureLayoutChanged(left, top, right, bottom);
        }
    }
}
