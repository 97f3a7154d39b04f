/*
 * Keeps process-wide statics: a context set by attachBaseContext, and the instance built through
 * Builder and stored by init. init uses the Application as the context only when none was attached
 * before. getPackageNames answers an empty list until init has run.
 */
package com.zenbenia.ui;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context and start-up options of the zenbenia module; ZenbeniaContentProvider fills it
 * when the process starts.
 */
public final class Zenbenia {

    private static Context sContext;
    private static Zenbenia sInstance;

    private final Application mApplication;
    private final List<String> mPackageNames;

    private Zenbenia(Builder builder) {
        mApplication = builder.mApplication;
        mPackageNames = builder.mPackageNames;
    }

    public static void attachBaseContext(Context context) {
        // Prefers the application context so the kept reference is not tied to one component. If
        // that is null, the given context is kept as is. A later call replaces the earlier value.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void init(Zenbenia zenbenia) {
        sInstance = zenbenia;
        // A context attached earlier wins; the builder's Application is used only when nothing was
        // attached.
        if (sContext == null) {
            attachBaseContext(zenbenia.mApplication);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static List<String> getPackageNames() {
        // Before init, each call returns a new empty list. After init it returns the builder's own
        // list, so names added to that Builder later also show here.
        return sInstance == null ? new ArrayList<String>() : sInstance.mPackageNames;
    }

    public static final class Builder {
        private final Application mApplication;
        private final List<String> mPackageNames = new ArrayList<>();

        public Builder(Application application) {
            mApplication = application;
        }

        public Builder addPackageName(String packageName) {
            mPackageNames.add(packageName);
            return this;
        }

        public Zenbenia build() {
            return new Zenbenia(this);
        }
    }
}
