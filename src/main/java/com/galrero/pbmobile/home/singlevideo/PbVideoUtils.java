package com.galrero.pbmobile.home.singlevideo;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files of the video recording: clearing the recording folder, and adding a finished video to
 * the media store.
 */
public class PbVideoUtils {

    private static PbVideoUtils instance;

    public static synchronized PbVideoUtils getInstance() {
        if (instance == null) {
            instance = new PbVideoUtils();
        }
        return instance;
    }

    /**
     * Deletes the files in the folder (not the folder itself).
     */
    public void deleteResFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteResFiles(f);
            }
            f.delete();
        }
    }

    public static void insertIntoMediaStore(Context context, boolean isVideo, File file, long createTime) {
        if (file == null || !file.exists()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the media store no longer takes a file path from an app: it scans the file itself
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                    new String[]{isVideo ? "video/mp4" : "image/jpeg"}, null);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, (createTime > 0 ? createTime : System.currentTimeMillis()) / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        context.getContentResolver().insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
