package com.zenbenia.data.api;

import android.content.Context;

/**
 * The data layer's context as the code-table infos ask for it; the one DataApi holds.
 */
public class DataApiManager {
    private static final DataApiManager INSTANCE = new DataApiManager();

    public static DataApiManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return DataApi.getInstance().getContext();
    }
}
