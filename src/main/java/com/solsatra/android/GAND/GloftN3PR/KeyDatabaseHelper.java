/*
 * Creates the glshare SQLite table at schema version 1. An upgrade drops the table and builds it
 * again, so stored keys are lost.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind KeyProvider: one table of shared keys.
 */
final class KeyDatabaseHelper extends SQLiteOpenHelper {
    KeyDatabaseHelper(Context context) {
        super(context, "glshare.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row before onCreate recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS glshare");
        onCreate(db);
    }
}
