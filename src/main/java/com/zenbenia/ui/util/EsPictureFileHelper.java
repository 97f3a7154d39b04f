/*
 * Keeps one advertisement image cached on the device. checkPicInfo reads the current image info
 * from EsDataApi. When the info's update date differs from the one stored under FUpdateTime and
 * lies strictly between its start and end dates, checkPicInfo hands the URL to a background
 * DownloadPicTask. The task writes the image into the cache directory's photos folder, named by
 * update time, and after a successful download saves the times and link URL to preferences.
 * getLocalPic reads the image back by that same name, and isNeedUsePic checks whether a time lies
 * within a display window.
 */
package com.zenbenia.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.AdverImageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EsPictureFileHelper {

    /**
     * A null activity is not stored, leaving mActivity null, while checkPicInfo and downPicToLocal
     * both need it for preferences and the cache directory.
     */
    public EsPictureFileHelper(Activity activity) {
        if (activity != null) {
            mActivity = activity;
        }
    }

    public void checkPicInfo(){
        // When no info comes back, the static time fields keep values left by earlier calls, but
        // mUrl belongs to this instance, so a new helper stops at the null check below.
        AdverImageInfo info = EsDataApi.getAdverImageInfo();
        if (info != null){
            mUrl = info.getAdvertImageUrl();
            mStartTime = info.getAdvertImgStartDate();
            mEndTime = info.getAdvertImgEndDate();
            mUpdateTime = info.getAdvertImgUpdateDate();
            mADUrl = EsWebUrlData.getEstarRegisterUrl(mActivity);
        }

        SharedPreferences sp = EsSPHelper.getSP(mActivity);
        // The stored update time stays empty until a first download succeeds, so any real update
        // time differs from it then.
        String fileUpdateTime = sp.getString("FUpdateTime", "");

        if (fileUpdateTime == null || mUrl == null ||
            mStartTime == null || mEndTime == null || mUpdateTime == null) {
            return;
        }

        Date startDate = null;
        Date endDate = null;
        Date updateDate = null;

        // All three dates use the yyyy-MM-dd format; a parse failure leaves that date and any
        // later one null, which blocks the download below.
        try {
            startDate = df.parse(mStartTime);
            endDate = df.parse(mEndTime);
            updateDate = df.parse(mUpdateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a new update whose date lies strictly after the start and strictly before the end
        // is downloaded; an update date equal to either bound is rejected here, while isNeedUsePic
        // accepts the bounds.
        if (!fileUpdateTime.equals(mUpdateTime) && startDate != null && endDate != null
                && updateDate != null && startDate.before(updateDate) && endDate.after(updateDate)) {
            // The editor is created here but only committed by the task.
            SharedPreferences.Editor editor = sp.edit();
            downPicToLocal(mUrl, mUpdateTime, mStartTime, mEndTime, mADUrl, editor);
        }
    }

    /**
     * Looks up the file named after fileTime, as DownloadPicTask names it;
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap getLocalPic(Context context, String fileTime) {
        String picBasement = context.getCacheDir().getAbsolutePath() + PATH;
        String picName = fileTime + ".jpg";
        return BitmapFactory.decodeFile(picBasement + picName, null);
    }

    private void downPicToLocal(final String url, final String updateTime, String startTime,
                                String endTime, String adUrl, SharedPreferences.Editor editor) {
        if (url == null || updateTime == null || editor == null) {
            return;
        }

        // DownloadPicTask is static and reads these static fields in onPostExecute, so they must be
        // set before execute is called.
        mUpdateTime = updateTime;
        mStartTime = startTime;
        mEndTime = endTime;
        mEditor = editor;
        mADUrl = adUrl;

        // PATH starts and ends with a slash, so the task appends the file name directly.
        String basement = mActivity.getCacheDir().getAbsolutePath() + PATH;

        new DownloadPicTask().execute(url, updateTime, basement);
    }

    /**
     * Task parameters are URL, update time and target folder, in that order. mDone belongs to each
     * task instance and becomes true only when every step through the copy succeeds.
     */
    private static class DownloadPicTask extends AsyncTask<String, Void, Void> {
        private boolean mDone;

        @Override
        protected Void doInBackground(String... strings) {
            HttpURLConnection conn = null;
            try {
                String mUrl = strings[0];
                String updateTime = strings[1];

                URL url = new URL(mUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                String basement = strings[2];
                File basementPath = new File(basement);
                // If the folder still does not exist, opening the FileOutputStream throws and the
                // catch leaves mDone false.
                if (!basementPath.exists()) {
                    basementPath.mkdirs();
                }

                String picName = updateTime + ".jpg";
                // Naming by update time lets getLocalPic find the file from the stored update
                // time; an existing file with that name is overwritten.
                File picFile = new File(basement + picName);

                conn.connect();
                // Both streams are closed, the file first, before the download counts as done; a
                // failed close counts as a failed download.
                try (BufferedInputStream bufferedInputStream = new BufferedInputStream(conn.getInputStream());
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                             new FileOutputStream(picFile))) {
                    int c = -1;
                    byte[] data = new byte[1024];
                    // Copies in 1024-byte chunks, writing only the c bytes that each read
                    // returned.
                    while ((c = bufferedInputStream.read(data)) != -1) {
                        bufferedOutputStream.write(data, 0, c);
                    }

                    bufferedOutputStream.flush();
                }
                mDone = true;
            } catch (Exception e) {
                // Any failure, from a malformed URL to a network or file error, is printed and
                // leaves mDone false.
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Releases the connection whether or not the copy succeeded.
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * onPostExecute runs on the calling thread after doInBackground, so the preferences are
         * written only after the download completes. A failed download records nothing, and
         * later checks with that same time download again.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mDone && mEditor != null) {
                mEditor.putString("FUpdateTime", mUpdateTime);
                mEditor.putString("FStartTime", mStartTime);
                mEditor.putString("FEndTime", mEndTime);
                mEditor.putString("FADUrl", mADUrl);
                mEditor.apply();
            }
        }
    }

    /**
     * True when startTime ≤ picUpdateTime ≤ endTime; equal strings count as in range, and
     * otherwise each pair needs a strictly earlier first date.
     */
    public static boolean isNeedUsePic(String startTime, String endTime, String picUpdateTime) {
        return (compareTime(startTime, picUpdateTime) &&
                compareTime(picUpdateTime, endTime));
    }

    /**
     * Identical strings return true without parsing; otherwise both must parse as yyyy-MM-dd and
     * the first must be strictly earlier, with unparseable text giving false.
     */
    private static boolean compareTime(String startTime, String endTime) {

        if (startTime != null && startTime.equals(endTime)) {
            return true;
        }

        // A new formatter per call, because a static method cannot use the instance field df.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        Date endDate = null;

        try {
            startDate = df.parse(startTime);
            endDate = df.parse(endTime);
        } catch (ParseException e) {
            return false;
        }

        if (startDate == null || endDate == null) {
            return false;
        }

        return startDate.before(endDate);
    }


    /**
     * Instance formatter used only by checkPicInfo.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * When onPostExecute reads these, they hold the values from the most recent downPicToLocal
     * call.
     */
    private static String mUpdateTime;
    private static String mEndTime;
    private static String mStartTime;
    private static String mADUrl;

    private static final String PATH = "/photos/";
    /**
     * Set by downPicToLocal and applied by the task after a successful download.
     */
    private static SharedPreferences.Editor mEditor;

    private Activity mActivity;
    /**
     * Image URL from this instance's last non-null info; unlike the time fields, it is not static.
     */
    private String mUrl;
}
