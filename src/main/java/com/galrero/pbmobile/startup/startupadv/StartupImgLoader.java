/*
 * Loads a startup image off the main thread and shows it as the background of a given view, and
 * lets callers hide that view at any time. The constructor queues the load on a shared executor.
 * The loaded drawable is then handed to the main looper, which also runs every hide request.
 * Because show and hide both run on that looper, a dismiss that runs before the show keeps the
 * view hidden.
 */
package com.galrero.pbmobile.startup.startupadv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class StartupImgLoader {
    private Context context;

    private final Handler mainHandler;

    private final View advView;

    private final ExecutorService executor;

    private Drawable advDrawable;
    private final String advFileName = "pbadv.png";
    private boolean showEnabled = false;
    private boolean dismissed = false;

    public StartupImgLoader(Context context, View advView) {
        this(context, advView, false);
    }
    public StartupImgLoader(Context context, View advView, boolean showEnabled) {
        this.context = context;

        mainHandler = new Handler(Looper.getMainLooper());
        this.advView = advView;
        this.executor = PbPublicExecutorServices.getPubService();

        this.showEnabled = showEnabled;
        startLoadTask();
    }

    /**
     * Runs on the executor thread. It prefers pbadv.png in the CONF_PATH folder under the app's
     * files directory, and falls back to the bundled pb_loading drawable when that file does not
     * exist.
     */
    private void loadAdvDrawable() {
        if (advView == null) return;
        String appDataPath = context.getFilesDir().getAbsolutePath();
        File file = new File(appDataPath + "/"+ PbGlobalData.CONF_PATH +"/"+advFileName);
        if (file.exists()) {
            // Drawable.createFromPath returns null for a file it cannot decode, and the view's
            // background is then set to null.
            advDrawable = Drawable.createFromPath(file.getAbsolutePath());
        } else {
            advDrawable = context.getResources().getDrawable(R.drawable.pb_loading);
        }
    }

    public void dismiss() {
        mainHandler.post(() -> hideAdvView());
    }

    private void hideAdvView() {
        dismissed = true;
        if (advView == null) return;
        advView.setVisibility(View.GONE);
    }

    private void startLoadTask() {
        executor.execute(() -> loadAndShow());
    }

    private void loadAndShow() {
        loadAdvDrawable();
        mainHandler.post(() -> showAdvView());
    }

    private void showAdvView() {
        // Skips showing when dismiss has already run on the main looper, so a slow load cannot
        // bring the view back after it was hidden.
        if (advView == null || dismissed) return;
        advView.setVisibility(View.VISIBLE);
        advView.setBackground(getAdvDrawable());
    }

    public Drawable getAdvDrawable() {
        return advDrawable;
    }
}
