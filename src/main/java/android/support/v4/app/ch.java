package android.support.v4.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solsatra.android.GAND.GloftN3PR.PushNotification.MessageDbHelper;

/**
 * The push client's database PN.db: scheduled local messages and the registered endpoint.
 */
public final class ch {
    private final MessageDbHelper helper;
    private SQLiteDatabase db;

    public ch(Context context) {
        helper = new MessageDbHelper(context);
    }

    /** Opens the database for writing. */
    public void bt() {
        db = helper.getWritableDatabase();
    }

    /** Stores a message row. */
    public long a(ContentValues values) {
        return db.insert("Message", null, values);
    }

    /** Stores the endpoint row, replacing the one with the same _id. */
    public long b(ContentValues values) {
        return db.insertWithOnConflict("Endpoint", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Deletes the message rows whose column holds the value. */
    public int a(String column, String value) {
        return db.delete("Message", column + " = ?", new String[] { value });
    }
}
