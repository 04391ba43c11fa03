/*
 * Thin wrapper over a writable SQLiteDatabase from MessageDbHelper. open must run before any
 * insert or delete, since db stays null until then. Each method returns SQLite's own result: the
 * new row id, -1 on a failed insert, or the number of deleted rows.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The push client's database PN.db: scheduled local messages and the registered endpoint.
 */
public final class PushDatabase {
    private final MessageDbHelper helper;
    private SQLiteDatabase db;

    public PushDatabase(Context context) {
        helper = new MessageDbHelper(context);
    }

    /** Opens the database for writing. */
    public void open() {
        db = helper.getWritableDatabase();
    }

    /** Stores a message row. */
    public long insertMessage(ContentValues values) {
        return db.insert("Message", null, values);
    }

    /** Stores the endpoint row, replacing the one with the same _id. */
    public long saveEndpoint(ContentValues values) {
        // A clashing row is deleted and the new one inserted, so columns missing from values are
        // not carried over from the old row.
        return db.insertWithOnConflict("Endpoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the message rows whose column holds the value. */
    public int deleteMessages(String column, String value) {
        // Only the value is bound as a parameter; column goes into the SQL text as it is, so it
        // must name a real column of Message.
        return db.delete("Message", column + " = ?", new String[] { value });
    }
}
