package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public abstract class BaseNotificationBuilder {

	/**
	 * Context used for getting resources
	 */
	Context context;
	
	/**
	 * The text to be displayed in the notification
	 */
	String contentText;
	
	/**
	 * The title of the notification
	 */
	String title;
	
	/**
	 * The time shown on the notification
	 */
	long whenTime;
	
	/**
	 * Number of notifications 
	 */
	int number;
	
	/**
	 * Indicates if the notification is dismissed when consumed
	 */
	boolean autoCancel;
	
	/**
	 * Pending intent when the notification is consumed
	 */
	PendingIntent contentIntent;
	
	/**
	 * Pending intent when the notification is cancelled
	 */
	PendingIntent deleteIntent;
	
	/**
	 * Lines for inbox style
	 */
	String[] inboxLines;
	
	/**
	 * Creates a new notification builder
	 */
	public BaseNotificationBuilder(Context aContext) {
		// Defaults are auto-cancel on, time 0 and count 0. The builders only show a count above 1.
		// Subclasses read these fields directly, so a null title or text passes through unchanged.
		context = aContext;
		contentText = null;
		title = null;
		contentIntent = null;
		deleteIntent = null;
		whenTime = 0;
		autoCancel = true;
		number = 0;
		inboxLines = null;
	}
	
	/**
	 * Builds and returns a notification object
	 */
	public abstract Notification build();


}
