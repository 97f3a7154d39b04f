// Stand-in for the UMeng share SDK (com.umeng.socialize): an image to share, from a resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {

    private final Context mContext;
    private final int mResId;
    private final Bitmap mBitmap;

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
        mBitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context;
        mResId = 0;
        mBitmap = bitmap;
    }

    public Bitmap asBitmap() {
        return mBitmap != null ? mBitmap : BitmapFactory.decodeResource(mContext.getResources(), mResId);
    }
}
