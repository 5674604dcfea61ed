/*
 * Gives each manager one lazily opened database handle from its helper, reopening it after the
 * helper is closed.
 */
package com.bj.soft.hreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbManager {
    private DbHelper helper = null;

    private SQLiteDatabase database;

    private static DbManager instance = null;

    private Context context = null;

    // Creates a new manager on every call; the static reference is only cleared in close().
    public static DbManager getInstance(Context c) {
        DbManager manager;
        synchronized (DbManager.class) {
            manager = new DbManager(c);
        }
        return manager;
    }

    private DbManager(Context c) {
        context = c;
        helper = new DbHelper(context);
    }

    public final SQLiteDatabase getDatabase() {
        // The second check inside the lock lets only one racing thread open the handle; a closed
        // handle also counts as missing.
        if (null == database || !database.isOpen()) {
            synchronized (DbManager.class) {
                if (null == database || !database.isOpen()) {
                    try {
                        database = helper.getWritableDatabase();
                    } catch (SQLiteException e) {
                        // When the writable open fails, a read-only handle is kept instead, so
                        // callers may receive a database that rejects writes.
                        database = helper.getReadableDatabase();
                    }
                }
            }
        }
        return database;
    }

    public final void close() {
        // Closing the helper also closes the cached handle, so the next getDatabase call opens a
        // fresh one.
        helper.close();
        instance = null;
    }
}
