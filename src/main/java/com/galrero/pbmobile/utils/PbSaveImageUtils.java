/*
 * Saves an image, given either as a base64 data URL or as an http(s) address, into a device
 * folder, then registers it with the media store and shows a short success or failure toast.
 * saveImage picks the source. Data strings are decoded directly. Addresses ending in a known image
 * extension are read with HttpURLConnection, decoded into a Bitmap and re-encoded. Other addresses
 * are downloaded as raw bytes through the asynchronous client, whose Content-Type header gives the
 * file extension. Each successful path gets its folder from getSaveDir, names the file after the
 * current time in milliseconds, and finishes with notifyMediaScanner and toast.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.config.local.PbCacheManager;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class PbSaveImageUtils {
    private static final String LOG_TAG = "PbH5ImageUtils";

    public static void saveImage(Activity activity, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            saveImageFromData(activity, url);
        } else {
            saveImageFromUrl(activity, url);
        }
    }

    public static void saveImageFromUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The extension test is case-sensitive and looks only at the very end of the string. So
        // ".../a.jpg" is decoded as a Bitmap, while ".../a.JPG" or ".../a.jpg?w=100" takes the raw
        // download path.
        if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")) {
            fetchAndSaveBitmap(activity, url);
        } else {
            downloadImage(activity, url);
        }
    }

    /**
     * Downloads the body as bytes on the asynchronous client. The handler overrides
     * sendResponseMessage so the extension is captured before the success callback writes the
     * file.
     */
    private static void downloadImage(Activity activity, String url) {
        PbAuthAsynHttpClient client = new PbAuthAsynHttpClient();
        client.get(url, new PbBinaryHttpResponseHandler() {
            // Default extension, replaced per response from the Content-Type subtype. onSuccess
            // reads it, so it must be set before sendSuccessMessage is called below.
            private String fileSuffix = ".jpg";

            protected void sendResponseMessage(HttpResponse response) {
                StatusLine status = response.getStatusLine();
                Header[] contentTypeHeaders = response.getHeaders("Content-Type");
                // Exactly one Content-Type header is required because the extension is derived
                // from it. Zero or several such headers end in onFailure without reading the body.
                if (contentTypeHeaders.length != 1) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"), (byte[]) null);
                    return;
                }
                byte[] responseBody = null;
                try {
                    HttpEntity entity = response.getEntity();
                    HttpEntity bufferedEntity = entity;
                    if (entity != null) {
                        bufferedEntity = new BufferedHttpEntity(entity);
                    }
                    responseBody = EntityUtils.toByteArray(bufferedEntity);
                    // The file suffix is taken from the subtype of the Content-Type header
                    String contType = bufferedEntity.getContentType().getValue();
                    if (!TextUtils.isEmpty(contType)) {
                        // For "image/png" the split gives ["image", "png"] and the extension
                        // becomes ".png". A value with no slash is used whole, so "png" also gives
                        // ".png".
                        String[] split = contType.split("/");
                        this.fileSuffix = "." + split[split.length - 1];
                    }
                } catch (IOException e) {
                    sendFailureMessage((Throwable) e, (byte[]) null);
                    return;
                }
                // The status is checked only after the body has been read, so a reply of 300 or
                // more passes its body along to the failure path.
                if (status.getStatusCode() >= 300) {
                    sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
                } else {
                    sendSuccessMessage(status.getStatusCode(), responseBody);
                }
            }

            // Reached only for a status below 300. The file is created even when the body is null
            // or empty; in that case nothing is written, but the scan and the success toast still
            // follow.
            public void onSuccess(byte[] binaryData) {
                File fileDir = PbSaveImageUtils.getSaveDir(activity);
                File saveFile = new File(fileDir, System.currentTimeMillis() + this.fileSuffix);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(saveFile);
                    if (binaryData != null && binaryData.length > 0) {
                        fos.write(binaryData);
                        fos.flush();
                    }
                    PbSaveImageUtils.notifyMediaScanner(activity, saveFile);
                    PbSaveImageUtils.toast(activity, true);
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            PbSaveImageUtils.toast(activity, false);
                        }
                    }
                } catch (IOException e3) {
                    e3.printStackTrace();
                    PbSaveImageUtils.toast(activity, false);
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                            PbSaveImageUtils.toast(activity, false);
                        }
                    }
                } catch (Throwable th) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e5) {
                            e5.printStackTrace();
                            PbSaveImageUtils.toast(activity, false);
                        }
                    }
                    throw th;
                }
            }

            // Called for the failures raised in sendResponseMessage as well as any the client
            // reports. It logs the message and shows the failure toast.
            public void onFailure(Throwable error) {
                Log.e(PbSaveImageUtils.LOG_TAG, "onFailure: " + error.getMessage());
                PbSaveImageUtils.toast(activity, false);
            }
        });
    }

    /**
     * Reads and decodes the image on the calling thread, taking the extension from the last
     * dot-separated part of the URL. Because saveImageFromUrl only sends addresses ending in .jpg,
     * .jpeg or .png, the suffix is one of those three.
     */
    private static void fetchAndSaveBitmap(Activity activity, String url) {
        String suffix = ".jpg";
        String[] split = url.split("\\.");
        if (split.length > 0) {
            suffix = "." + split[split.length - 1];
            Log.d(LOG_TAG, "suffix " + suffix);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int contentLength = connection.getContentLength();
            connection.connect();
            InputStream is = connection.getInputStream();
            // Content length is unknown (-1) when the server sends none
            BufferedInputStream bis = contentLength > 0 ? new BufferedInputStream(is, contentLength) : new BufferedInputStream(is);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(bis);
            } finally {
                bis.close();
                is.close();
            }
            // BitmapFactory returns null for a stream it cannot decode; then nothing is saved and
            // no toast is shown.
            if (bitmap != null) {
                saveBitmapToFile(activity, bitmap, suffix);
            }
        } catch (Exception e) {
            toast(activity, false);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A file outside the public DCIM folder, which is the cache-directory case, is also inserted
     * into the MediaStore images collection with an empty title and description. The scan
     * broadcast for the file itself is sent in both cases.
     */
    private static void notifyMediaScanner(Activity activity, File fileToSave) {
        if (!fileToSave.getAbsolutePath().contains(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())) {
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), fileToSave.getAbsolutePath(), "", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(fileToSave));
        activity.sendBroadcast(intent);
    }

    /**
     * Returns an "h5_image" folder, creating it if absent. It is placed under the public DCIM
     * directory only when both storage permissions are granted.
     */
    private static File getSaveDir(Activity activity) {
        String savePath;
        boolean hasPermission = true;
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        int length = permissions.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (ContextCompat.checkSelfPermission(activity, permissions[i]) != 0) {
                hasPermission = false;
                break;
            } else {
                i++;
            }
        }
        // Without storage permission the images go to the app's cache directory
        if (hasPermission) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "h5_image" + File.separator;
        } else {
            savePath = PbCacheManager.getInstance().getPbMobileCacheDir() + File.separator + "h5_image" + File.separator;
        }
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Posts through runOnUiThread so that callers on other threads, such as the download callback
     * or the blocking URL fetch, can report the result. A true success selects the success text
     * and false selects the failure text.
     */
    public static void toast(final Activity activity, final boolean success) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, success ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses PNG compression only for the ".png" suffix; ".jpg" and ".jpeg" are written as JPEG at
     * quality 100. An IOException shows the failure toast instead of scanning.
     */
    private static void saveBitmapToFile(Activity activity, Bitmap bitmap, String suffix) {
        File fileDir = getSaveDir(activity);
        File imageFile = new File(fileDir, System.currentTimeMillis() + suffix);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bitmap.compress(".png".equalsIgnoreCase(suffix) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            notifyMediaScanner(activity, imageFile);
            toast(activity, true);
        } catch (IOException e) {
            toast(activity, false);
            e.printStackTrace();
        }
    }

    /**
     * Decodes the base64 part after the first comma and writes the bytes to a file whose name
     * always ends in ".png". Returns true after the scan and success toast, and false after any
     * exception. A string with no comma is decoded whole, since indexOf returns -1 and the
     * substring then starts at 0.
     */
    public static boolean saveImageFromData(Activity activity, String imgData) {
        File saveDir = getSaveDir(activity);
        FileOutputStream fos = null;
        File fileToSave = new File(saveDir, System.currentTimeMillis() + ".png");
        try {
            // Strip the "data:...;base64," prefix of a data URL
            String imgStr = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
            // Flag 0 is Base64.DEFAULT. Invalid base64 throws IllegalArgumentException, which the
            // catch below turns into a failure.
            byte[] bytes = Base64.decode(imgStr, 0);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] < 0) {
                    bytes[i] = (byte) (bytes[i] + 256);
                }
            }
            fos = new FileOutputStream(fileToSave);
            fos.write(bytes);
            fos.flush();
            fos.close();
            notifyMediaScanner(activity, fileToSave);
            toast(activity, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            toast(activity, false);
            return false;
        }
    }
}
