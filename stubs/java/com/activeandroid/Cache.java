// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/** Holds the application context and the open database; creates model tables on first use. */
public final class Cache {
    public static final String DB_NAME = "Application.db";
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) return;
        dispose();
        sContext = app;
        sHelper = new SQLiteOpenHelper(app, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void dispose() {
        if (sHelper != null) sHelper.close();
        sHelper = null;
        sContext = null;
        sCreated.clear();
    }

    public static Context getContext() {
        return sContext;
    }

    /** The database, with the table of the given model created if it is not there yet. */
    public static synchronized SQLiteDatabase openDatabase(Class<? extends Model> type) {
        if (sHelper == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (type != null && sCreated.add(type)) db.execSQL(TableInfo.of(type).createSql());
        return db;
    }
}
