/*
 * Opens share panels from the social-sharing SDK for a web link, a line of text or a bitmap, and
 * sends a local file through the system chooser. Each SDK-based method builds a ShareAction with a
 * fixed platform list, attaches its media, registers a listener that turns outcomes into toasts,
 * and calls open(). The file method builds an ACTION_SEND intent instead, using a FileProvider URI
 * whose authority is read from the manifest meta-data key providerAuthorities and a MIME type
 * probed by getMimeType. The class keeps no state, and every entry point needs a live Activity for
 * the panel, the chooser and the toasts.
 */
package com.zenbenia.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.core.content.FileProvider;

import com.zenbenia.ui.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

public class EsShareUtil {

    /**
     * 跳转友盟分享页面
     *
     * @param activity    上下文
     * @param url         连接地址
     * @param title       标题
     * @param description 描述
     */
    public static void shareWeb(final Activity activity, String url, String title, String description) {

        // The link carries the title and description, which the target platform shows on the
        // shared card; unlike shareWebOnlyWeXin, no thumbnail is set.
        final UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);

        // open() only displays the panel and returns at once; the outcome for the chosen platform
        // arrives later through the listener callbacks, which capture the final activity for their
        // toasts.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Any successful platform result gets the same success toast, whichever
                        // platform was picked.
                        ToastHelper.show(activity, R.string.es_share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The error is sorted by its message text: only a message that contains
                        // this phrase gives the not-installed toast, and every other error is
                        // silent.
                        if (throwable.getMessage().contains("没有安装应用")) {
                            ToastHelper.show(activity, R.string.es_share_no_install_app);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        // A user cancel gives a toast here; sharePicture leaves cancel silent
                        // instead.
                        ToastHelper.show(activity, R.string.es_share_cancel);
                    }
                }).open();
    }

    /**
     * 分享文本的方式
     *
     * @param activity 上下文
     * @param file     文件路径
     */
    public static void shareTxt(Activity activity, File file) {

        // A null or missing file ends the call with no chooser and no feedback.
        if (file != null && file.exists()) {

            ApplicationInfo appInfo = null;
            try {
                // GET_META_DATA is needed so that appInfo.metaData is filled in; a lookup failure
                // is only printed.
                appInfo = activity.getApplicationContext().getPackageManager().getApplicationInfo(
                        activity.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The authority must match a FileProvider declared in the manifest, and getUriForFile
            // throws IllegalArgumentException when the file is outside that provider's configured
            // paths.
            String authorities = appInfo.metaData
                    .getString("providerAuthorities");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    activity,
                    authorities,
                    file));
            intent.setType(getMimeType(file.getAbsolutePath()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser is given an empty title, so the system decides what heading, if any, it
            // shows.
            activity.startActivity(Intent.createChooser(intent, ""));
        }
    }

    /**
     * 跳转友盟微信分享页面(只有微信分享按钮)
     *
     * @param activity    上下文
     * @param url         连接地址
     * @param title       标题
     * @param description 描述
     */
    public static void shareWebOnlyWeXin(final Activity activity, String url, String title, String description) {

        final UMWeb web = new UMWeb(url);

        // The app logo drawable becomes the card thumbnail; apart from that and the two-platform
        // list, this method behaves the same as shareWeb.
        UMImage umImage = new UMImage(activity, R.drawable.app_logo);

        web.setTitle(title);
        web.setDescription(description);
        web.setThumb(umImage);

        // Only the two platform entries listed here appear in this panel.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastHelper.show(activity, R.string.es_share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable.getMessage().contains("没有安装应用")) {
                            ToastHelper.show(activity, R.string.es_share_no_install_app);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastHelper.show(activity, R.string.es_share_cancel);
                    }
                }).open();
    }


    /**
     * 获取MimeType
     *
     * @param filePath 文件路径
     * @return MimeType
     */
    private static String getMimeType(String filePath) {

        String mime = "*/*";
        if (filePath != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                // The retriever reads container metadata, so audio and video files yield their
                // real type; setDataSource throws a RuntimeException for content it cannot parse,
                // which leads to the fallback below.
                retriever.setDataSource(filePath);
                mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            } catch (RuntimeException e) {
                // The return inside catch still runs the finally block, so the retriever is
                // released on this path as well.
                return mime;
            } finally {
                try {
                    // Errors from release are only printed, so they never replace the MIME type
                    // already chosen.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mime;
    }

    /**
     * 跳转友盟分享页面
     *
     * @param activity 上下文
     * @param text     文本
     */
    public static void shareTxt(final Activity activity, String text) {

        // The share is text only, with no media attached; some platforms refuse this, which is
        // handled in onError below.
        new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(text)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastHelper.show(activity, R.string.es_share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable.getMessage().contains("没有安装应用")) {
                            ToastHelper.show(activity, R.string.es_share_no_install_app);
                        } else if (throwable.getMessage().contains("该平台不支持纯文本分享")) {
                            ToastHelper.show(activity, R.string.es_share_no_support);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastHelper.show(activity, R.string.es_share_cancel);
                    }
                }).open();
    }

    /**
     * 分享图片，图片为bitmap类型
     *
     * @param activity 上下文
     * @param bitmap   图片
     */
    public static void sharePicture(final Activity activity, Bitmap bitmap) {
        // The bitmap is wrapped for the SDK. withText("") pairs the image with empty text rather
        // than leaving the text unset.
        final UMImage image = new UMImage(activity, bitmap);
        new ShareAction(activity).withText("").withMedia(image)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastHelper.show(activity, R.string.es_share_success);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable.getMessage().contains("没有安装应用")) {
                            ToastHelper.show(activity, R.string.es_share_no_install_app);
                        }
                    }

                    // Unlike the other share methods, a cancelled picture share shows no toast.
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                })
                .open();
    }
}
