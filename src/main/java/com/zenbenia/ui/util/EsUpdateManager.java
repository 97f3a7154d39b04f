/*
 * Downloads an app package through the system DownloadManager into the app cache and then starts
 * the package installer on it. A process-wide singleton keeps the context, package number, version
 * and file paths, so init must run before update. When the target file is absent, update enqueues
 * a download; when it exists, update checks the last enqueued download and shows a toast if it is
 * still running, otherwise it launches installApk. The download id is kept only in memory.
 */
package com.zenbenia.ui.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zenbenia.ui.R;

import java.io.File;

public class EsUpdateManager {

    private Context mContext;

    private String mSavedFileName;

    private String mSavedPath;

    private String mPackageNo;

    private String mVersionCode;

    /**
     * The value is -1 until the first enqueue in this process, after which it holds that
     * download's id.
     */
    private long mDownloadId = -1;

    @SuppressLint("StaticFieldLeak")
    private volatile static EsUpdateManager instance;

    private EsUpdateManager() {}

    /**
     * Double-checked locking with the volatile field ensures only one instance is created, even
     * when several threads call at once.
     */
    public static EsUpdateManager getInstance() {

        if (instance == null) {

            synchronized (EsUpdateManager.class) {

                if (instance == null) {

                    instance = new EsUpdateManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context, String versionCode, String packageNo) {

        mContext = context;
        mVersionCode = versionCode;
        mPackageNo = packageNo;
        // Downloads go to an "Apk" folder under the app cache directory.
        mSavedPath = mContext.getCacheDir().getAbsolutePath() + "/Apk/";
        // The template takes the package number and then the version; for example, package "A1"
        // with version "205" becomes .../Apk/EstarA1205.apk.
        mSavedFileName = mSavedPath + "Estar%s%s.apk";
    }

    /**
     * 从服务器下载更新文件
     */
    public void update(String url) {

        downloadFileFromServer(url);
    }

    /**
     * 从服务器下载文件的依赖方法
     */
    private void downloadFileFromServer(String url) {

        DownloadManager.Request request;
        try {
            // The Request constructor throws IllegalArgumentException for anything other than an
            // http or https URI; that case is printed and the update silently stops.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //下载中及下载完成后都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(mContext.getString(R.string.es_update_manager_download_update));

        File file_path = new File(mSavedPath);

        if (!file_path.exists()) {

            file_path.mkdirs();
        }

        // The formatted name replaces the template in the field, so later calls format a concrete
        // path with no placeholders, which comes back unchanged. An empty version leaves the raw
        // template as the file name.
        if (mVersionCode != null && !mVersionCode.equals("")) {

            mSavedFileName = String.format(mSavedFileName, mPackageNo, mVersionCode);
        }

        File apk_file = new File(mSavedFileName);

        DownloadManager download_manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // An existing file at the path skips the download completely, and the code goes on to the
        // running-check and install branch.
        if (!apk_file.exists()) {

            request.setDestinationUri(Uri.fromFile(apk_file));
            mDownloadId = download_manager.enqueue(request);
        } else {

            if (mVersionCode != null && !mVersionCode.equals("")) {

                mSavedFileName = String.format(mSavedFileName, mPackageNo, mVersionCode);
            }

            // The query filters on the last id this instance enqueued.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
            Cursor cursor;

            if (download_manager != null) {

                cursor = download_manager.query(query);
                if (cursor.moveToFirst()) {

                    // A download that is still running gets a toast and no install attempt.
                    if (DownloadManager.STATUS_RUNNING == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {

                        cursor.close();
                        ToastHelper.show(mContext, R.string.es_update_manager_update_download);
                        return;
                    }
                }
                cursor.close();
            }

            // Any other state, and also the case where the query finds no row, leads straight to
            // installing the existing file.
            installApk(mContext, apk_file);
        }
    }

    /**
     * 安装下载好的apk
     *
     * @param path 安装包路径
     */
    private void installApk(Context context, File path) {

        // The file is rebuilt from mSavedFileName; the path argument is used only on the pre-N
        // branch below.
        File apkFile = new File(mSavedFileName);

        if (!apkFile.exists()) {

            return;
        }

        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            String authorities = null;

            // The context given to init must be an Application, or this cast throws
            // ClassCastException.
            Application application = (Application) EsUpdateManager.getInstance().getAppContext();

            ApplicationInfo appInfo = null;
            try {
                appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (appInfo != null) {

                authorities = appInfo.metaData.getString("providerAuthorities");
            }

            // Without an authority the intent gets no data, so the installer is launched without a
            // file.
            if(authorities != null) {

                Uri uri = FileProvider.getUriForFile(
                        mContext,
                        authorities,
                        apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
        } else {

            intent.setDataAndType(Uri.fromFile(path), "application/vnd.android.package-archive");
        }

        // FLAG_ACTIVITY_NEW_TASK lets the install start from a non-Activity context such as the
        // stored one.
        context.startActivity(intent);
    }

    Context getAppContext() {

        return mContext;
    }

    String getVersionCode() {

        return mVersionCode;
    }

    String getPackageNo() {

        return mPackageNo;
    }
}
