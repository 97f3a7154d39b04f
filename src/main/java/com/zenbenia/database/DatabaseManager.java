/*
 * Provides one process-wide DAO session. The first getInstance call builds the manager from the
 * context held by DataApi and removes four older database files. It then opens the current
 * database through a DevOpenHelper, trying an encrypted writable connection first and a plain one
 * if that throws. Finally it creates the session that getDaoSession returns from then on.
 */
package com.zenbenia.database;

import android.app.Application;
import android.content.Context;

import com.zenbenia.data.api.DataApi;
import com.zenbenia.database.gen.DaoMaster;
import com.zenbenia.database.gen.DaoSession;

import java.io.File;

public class DatabaseManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DatabaseManager instance;
    private DaoMaster.OpenHelper helper;
    private DaoSession daoSession;
    private DaoMaster daoMaster;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        initialize(DataApi.getInstance().getContext());
    }

    private void initialize(Context context) {
        //delete old db
        deleteOldDatabases(context);

        helper = new DaoMaster.DevOpenHelper(context, "estar_android.db");

        try {
            daoMaster = new DaoMaster(helper.getEncryptedWritableDb("DB_PASSWORD_PLACEHOLDER"));
        } catch (Exception e) {
            // fall back to an unencrypted database
            daoMaster = new DaoMaster(helper.getWritableDb());
        }

        daoSession = daoMaster.newSession();
    }

    private void deleteOldDatabases(Context context) {
        // Old files are looked up in the app's databases directory, built from the package name; a
        // failed delete is ignored, and any exception stops the loop, leaving later names in
        // place.
        String path = "/data/data/" + ((Application) context.getApplicationContext()).getPackageName() + "/databases/";
        String[] oldDbNames = new String[]{
                "server_setting.db",
                "userinfo.db",
                "quote.db",
                "trade_log.db"
        };
        try {
            for (String name : oldDbNames) {
                File file = new File(path + name);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

}
