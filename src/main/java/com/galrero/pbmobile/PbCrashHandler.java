/*
 * Installs itself as the process-wide uncaught-exception handler. Each crash's stack trace is
 * written to a per-day folder and a preference flag is set, then the exception goes on to
 * whichever handler was installed before. Uploading is a separate call: it gathers one folder's
 * files into a form post to a configured URL and reports success or failure through an optional
 * callback.
 */
package com.galrero.pbmobile;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logs: an uncaught exception is written to a dated folder under CRASH_LOG_DIR and the
 * "has crash log" flag is set, so the main page offers to upload it next time.
 */
public class PbCrashHandler implements Thread.UncaughtExceptionHandler {

    public interface UploadCallback {
        void onUploadFinish(boolean success);
    }

    /**
     * Computed when the class loads, so the application object must already be reachable at that
     * moment.
     */
    public static final String CRASH_LOG_DIR =
            new File(PbMobileApplication.getInstance().getFilesDir(), "crashlog").getAbsolutePath();

    private static PbCrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized PbCrashHandler getInstance() {
        if (instance == null) {
            instance = new PbCrashHandler();
        }
        return instance;
    }

    /** Catches the app's uncaught exceptions (once, however often the part is started). */
    public void init() {
        // Only the first install records the previous handler; otherwise this object could store
        // itself as its own predecessor and pass each crash round in an endless loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The log is written before handing over, so it exists even when the previous handler ends
        // the process.
        saveCrashLog(e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    void saveCrashLog(Throwable e) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File dir = new File(CRASH_LOG_DIR, day);
        dir.mkdirs();
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".log")))) {
            e.printStackTrace(pw);
        } catch (IOException ignored) {
            return;
        }
        // Reached only when the file was written. commit() stores synchronously, so the flag is
        // saved before the process can die.
        PbMobileApplication.getInstance().getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE)
                .edit().putBoolean("PREF_KEY_HAS_CRASH_LOG", true).commit();
    }

    /**
     * Uploads the files of one crash log to the log server named in the configuration, with the
     * user's phone number.
     */
    public void uploadRequest(PbCrashLogBean log, String phone, final UploadCallback callback) {
        String url = PbGlobalData.getInstance().readFromConfigCenter("crashLog", "uploadUrl");
        File[] files = log == null ? null : new File(log.dateDirPath).listFiles();
        // A missing URL, a null log, or a folder that cannot be listed fails at once,
        // synchronously, with no request sent. An empty folder still posts, with only phone and
        // logId.
        if (TextUtils.isEmpty(url) || files == null) {
            if (callback != null) callback.onUploadFinish(false);
            return;
        }
        PbRequestParams params = new PbRequestParams();
        params.put("phone", phone);
        params.put("logId", String.valueOf(log.id));
        for (File f : files) {
            try {
                // Each file's text goes in under its file name; a file that cannot be read is left
                // out silently.
                params.put(f.getName(), new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        new PbAsyncHttpClient().post(url, params, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (callback != null) callback.onUploadFinish(true);
            }

            @Override
            public void onFailure(Throwable error) {
                if (callback != null) callback.onUploadFinish(false);
            }
        });
    }
}
