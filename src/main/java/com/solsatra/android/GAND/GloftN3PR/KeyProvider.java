/*
 * Exposes the SQLite table glshare through a content provider that recognizes a single URI, the
 * authority registered in uriMatcher with the path key. Every operation matches the URI first.
 * Delete, insert, query and update throw IllegalArgumentException for anything but KEYS; getType
 * returns null instead. Writes go through the helper's writable database and then notify observers
 * of the URI. query registers its cursor on that same URI, so these notifications reach open
 * cursors.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {

	private KeyDatabaseHelper databaseHelper;

	private static final UriMatcher uriMatcher;
	/**
	 * Code that uriMatcher returns for the key path.
	 */
	private static final int KEYS = 1;

	static {
		Uri.parse("content://com.solsatra.android.GAND.GloftN3PR.KeyProvider/key");
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Only the exact path key matches, so a URI such as .../key/5 gives NO_MATCH and is
		// rejected by every operation.
		uriMatcher.addURI("com.solsatra.android.GAND.GloftN3PR.KeyProvider", "key", KEYS);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int matchedUri = uriMatcher.match(uri);
		// The database is opened before the URI is checked, so an unknown URI still opens it
		// before the exception is thrown.
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		int rowAffected = 0;
		switch (matchedUri) {
		case KEYS:
			rowAffected = database.delete("glshare", selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}
		// Observers are notified even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowAffected;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		switch (uriMatcher.match(uri)) {
			case KEYS :
				// A dir MIME type, because the single URI addresses the whole table as a set of
				// rows.
				mimeType = "vnd.android.cursor.dir/mt-key";
				break;
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int matchedUri = uriMatcher.match(uri);
		long rowId = 0;
		switch (matchedUri) {
			case KEYS :
				rowId = databaseHelper.getWritableDatabase().insert("glshare", null, values);
				break;
			default :
				throw new IllegalArgumentException("Invalid URI for insert");
		}
		// SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException. On
		// success, row 7 gives the URI .../key/7.
		if (rowId > 0) {
			Uri uriUpdated = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uriUpdated;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here; a database is first requested when an operation calls
		// getWritableDatabase or getReadableDatabase.
		databaseHelper = new KeyDatabaseHelper(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder mSQLiteQueryBuilder = new SQLiteQueryBuilder();
		mSQLiteQueryBuilder.setTables("glshare");

		Cursor cursor = null;
		if (KEYS == uriMatcher.match(uri)) {
			// No grouping or having clause is applied, so the caller controls only columns,
			// selection and order.
			cursor = mSQLiteQueryBuilder.query(
					databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			throw new IllegalArgumentException("Unknown URI");
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int matchedUri = uriMatcher.match(uri);
		int rowsAffected = 0;
		SQLiteDatabase database = databaseHelper.getWritableDatabase();
		switch (matchedUri) {
			case KEYS :
				// Observers are notified whatever the row count, including zero.
				rowsAffected = database.update("glshare", values, selection, selectionArgs);
				break;
			default :
				throw new IllegalArgumentException("Unknown URI");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
}
