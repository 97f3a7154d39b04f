package com.zenbenia.data.api;

import android.content.Context;

/**
 * Holds the application context the data layer works in, set when the engine starts.
 */
public class DataApi {
    private static final DataApi INSTANCE = new DataApi();
    private Context context;

    public static DataApi getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
