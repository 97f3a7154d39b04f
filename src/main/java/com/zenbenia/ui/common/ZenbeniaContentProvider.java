/*
 * Bootstraps the SDK when the process starts: Android creates this provider and calls its onCreate
 * before the application's own onCreate, so the host app does not call an init method. onCreate
 * applies the saved night-mode setting, initialises the badge store, and initialises the Zenbenia
 * core with the app's package name. It then installs the default EventBus with the UI subscriber
 * index and registers a lifecycle callback that keeps EsUIApi.IsBackground current. The data
 * methods serve nothing, so the provider is used only for its creation hook.
 */
package com.zenbenia.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenbenia.data.util.EsLog;
import com.zenbenia.ui.Zenbenia;
import com.zenbenia.ui.UiEventBusIndex;
import com.zenbenia.ui.api.EsUIApi;
import com.zenbenia.ui.data.EsBadgeDataManger;
import com.zenbenia.ui.util.EsSPHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Initializes the SDK at application start through the ContentProvider lifecycle.
 */
public class ZenbeniaContentProvider extends ContentProvider {
    private static final String TAG = "ZenbeniaContentProvider";

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context nothing can be initialised, so the exception aborts provider creation
        // rather than leaving the SDK half set up.
        if (context == null) {
            throw new RuntimeException("Zenbenia Init : Cannot get context by getContext()");
        }

        // The base context is attached first so the badge and Zenbenia init calls below run after it
        // is set.
        Application application = (Application) context.getApplicationContext();

        //requirement SDK config
        Zenbenia.attachBaseContext(application.getApplicationContext());

        //Start Init Sdk

        // the saved skin (Settings, Change skin): night mode picks the night colours
        AppCompatDelegate.setDefaultNightMode(EsSPHelper.getTheme(application)
                ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);

        //init badge
        EsBadgeDataManger.getInstance().init(application);

        //init Zenbenia
        String packageName = application.getPackageName();
        // The EventBus install that follows throws if a default bus instance already exists, so no
        // code that runs earlier in the process may call EventBus.getDefault().
        Zenbenia.init(new Zenbenia.Builder(application)
                .addPackageName(packageName)
                .build());

        //EventBus Init
        EventBus.builder()
                .addIndex(new UiEventBusIndex())
                .installDefaultEventBus();

        // the app is in the background while none of its activities is started (EsUIApi.IsBackground)
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities that are started but not yet stopped. For example, A starts (1), B
            // starts (2), A stops (1, still foreground), then B stops (0, IsBackground becomes
            // true). Counting, rather than reacting to the last event, keeps a switch between two
            // activities from marking the app as backgrounded.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                EsUIApi.IsBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                EsUIApi.IsBackground = --started == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        EsLog.d(TAG, "onCreate");
        return true;
    }

    /**
     * query, getType and insert return null and delete and update return -1, so no URI is ever
     * served.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }
}
