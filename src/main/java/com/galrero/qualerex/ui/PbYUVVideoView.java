/*
 * Draws a member's video from raw frames. YUVRender.update turns the luminance plane of each I420
 * frame into a grey bitmap, stores it under the view's lock and asks for a redraw, and onDraw
 * stretches the latest bitmap over the view. Clearing the UsrVideoId also clears the picture.
 */
package com.galrero.qualerex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

/**
 * Shows one member's video: the YUV (I420) frames of the bound UsrVideoId, drawn as grey-scale
 * luminance.
 */
public class PbYUVVideoView extends View {
    public class YUVRender {
        /** Takes a frame (I420: the first width*height bytes are the luminance). */
        public void update(byte[] data, int width, int height) {
            // Short or empty frames are dropped and the last picture stays. Example: a 640x480
            // frame needs at least 307200 bytes.
            if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
                return;
            }
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int y = data[i] & 0xff;
                // The luminance byte goes into red, green and blue with full alpha, so y = 0x80
                // gives 0xff808080.
                pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
            }
            Bitmap b = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            synchronized (PbYUVVideoView.this) {
                frame = b;
            }
            // postInvalidate is used so update can be called off the main thread.
            postInvalidate();
        }
    }

    private final YUVRender render = new YUVRender();
    private UsrVideoId usrVideoId;
    private Bitmap frame;

    public PbYUVVideoView(Context context) {
        super(context);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsrVideoId(UsrVideoId id) {
        usrVideoId = id;
        // A new non-null id keeps the old picture until that member's next frame arrives.
        if (id == null) {
            synchronized (this) {
                frame = null;
            }
            invalidate();
        }
    }

    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }

    public YUVRender getYUVRender() {
        return render;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b;
        synchronized (this) {
            b = frame;
        }
        if (b != null) {
            // The whole bitmap is stretched to the view's size without keeping its aspect ratio.
            canvas.drawBitmap(b, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
