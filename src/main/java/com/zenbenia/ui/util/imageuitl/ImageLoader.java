/*
 * A single shared loader fetches bitmaps over HTTP. loadImage first looks in an in-memory LRU
 * cache keyed by URL. On a miss it queues a download on a two-thread pool, stores the decoded
 * bitmap in the cache, and posts it to the listener through a main-looper Handler.
 */
package com.zenbenia.ui.util.imageuitl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures of the news from their URL off the main thread, keeps the recent ones in memory and hands
 * each to its listener on the main thread. A picture that cannot be loaded is not reported.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cache is bounded by bitmap bytes, not by entry count. Its limit is 8 * 1024 * 1024
     * bytes, and sizeOf reports each bitmap's byte count, so a 1000x1000 ARGB_8888 picture
     * (4,000,000 bytes) takes about half of it.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(final String url, ImageView view, final ProgressLoadListener listener) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // On a hit the listener is called at once on the caller's thread; on a miss it is called
        // later on the main thread.
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            listener.update(cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // When a download fails or its data cannot be decoded, nothing is cached and the
                // listener is never told.
                if (bitmap == null) {
                    return;
                }
                // LruCache synchronizes its own access, so the put can run on the pool thread.
                mCache.put(url, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.update(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each time out after 10 seconds. A timeout surfaces as an
            // exception and so as a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image, and the caller treats
                // that like a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The connection is released whether decoding succeeded or not.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
