/*
 * Creates the SQLite schema of PN.db: a Message table with an autoincrement key, and an Endpoint
 * table storing the transport and the registration id.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper used to create database structure
 *
 */
public final class MessageDbHelper extends SQLiteOpenHelper {

	public MessageDbHelper(Context context) {
		// This is version 1, and raising it runs onUpgrade.
		super(context, "PN.db", null, 1);
	}
	@Override
    public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table Message(_id integer primary key autoincrement, " +
				"pn_alarm_id text not null, creation_time text not null, schedule_time text not null, " +
				"message_group text not null, type text not null, message_content text not null);");
		db.execSQL("create table Endpoint(_id integer primary key, " +
				"transport text not null, registration_id text not null);");
		
	}
	@Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any version change drops both tables before recreating them, so every stored message
		 // and endpoint is lost.
		 db.execSQL("DROP TABLE IF EXISTS " + "Message");
		 db.execSQL("DROP TABLE IF EXISTS " + "Endpoint");
		 onCreate(db);		
	}
}
