/*
 * Stores, for each table name, an update id, a valid flag, a language type and a completion time
 * in one private SharedPreferences file. begin issues an id above the last one issued and marks
 * the table invalid, and end with that same id marks it valid with the engine's language and the
 * current time. getState reads these back, using defaults where nothing is stored.
 */
package com.zenbenia.database.codetable.recorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.database.entity.UpdateState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the update state of each registered code table in SharedPreferences: an update is
 * begun under a new id (the state turns invalid) and ended by that id (valid, with its time and
 * language).
 */
public class CodeTableRecorder {
    private static final String SP_NAME = "EstarCodeTableState";
    /**
     * Registration order is kept and duplicate names are dropped.
     */
    private final List<String> tables = new ArrayList<>();

    public void addTable(String tableName) {
        if (!tables.contains(tableName)) {
            tables.add(tableName);
        }
    }

    public List<String> getTables() {
        return tables;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public UpdateState getState(Context context, String tableName) {
        SharedPreferences sp = sp(context);
        // With nothing stored, the state is id 0, invalid, language -1 and a time of 0
        // milliseconds.
        return new UpdateState(tableName, sp.getLong(tableName + ".id", 0),
                sp.getBoolean(tableName + ".valid", false), sp.getInt(tableName + ".lang", -1),
                new Date(sp.getLong(tableName + ".time", 0)));
    }

    /** Forgets every table's update: each is stale. */
    public void clear(Context context) {
        sp(context).edit().clear().commit();
    }

    public long begin(Context context, String tableName) {
        // Ids keep rising even if the clock goes back: with lastId 1000 and a clock reading 900,
        // the id is 1001.
        long updateId = Math.max(System.currentTimeMillis(), sp(context).getLong("lastId", 0) + 1);
        sp(context).edit().putLong("lastId", updateId).putString(updateId + ".table", tableName)
                .putLong(tableName + ".id", updateId).putBoolean(tableName + ".valid", false).commit();
        return updateId;
    }

    public void end(Context context, long updateId) {
        String tableName = sp(context).getString(updateId + ".table", null);
        // An end is ignored if its id is unknown or cleared, or if a later begin gave the table a
        // newer id, so an older fill cannot mark a newer one valid.
        if (tableName == null || sp(context).getLong(tableName + ".id", 0) != updateId) {
            return;
        }
        sp(context).edit().putBoolean(tableName + ".valid", true)
                .putInt(tableName + ".lang", EsDataApi.getLanguageType())
                .putLong(tableName + ".time", System.currentTimeMillis()).commit();
    }
}
