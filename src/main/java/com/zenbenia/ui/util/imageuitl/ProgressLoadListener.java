package com.zenbenia.ui.util.imageuitl;

import android.graphics.Bitmap;

/**
 * Told on the main thread when a picture has been loaded.
 */
public interface ProgressLoadListener {
    void update(Bitmap bitmap);
}
