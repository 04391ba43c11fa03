/*
 * Schedules and cancels local notification alarms through AlarmManager and keeps a GLPN count of
 * alarms scheduled since the last reset. initSettings fixes the application context once the
 * activity is known, and until then every method falls back to AndroidWrapper's context.
 * scheduleAlarm makes a unique id, attaches the message extras and sets a wakeup alarm;
 * cancelLocalEntry rebuilds the intent from that id to cancel it.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.GAND.GloftN3PR.GlotUtils;
import com.solsatra.android.wrapper.AndroidWrapper;

/**
 * Local notifications: each is an alarm that delivers its message to PushIntentReceiver. The alarm
 * id is the intent's action, so the same id finds the alarm again to cancel it.
 */
final class PushSettings {

	/** Longest delay in seconds kept as a local alarm; longer ones go to the push server. */
	static int maxDelay = 60 * 60;

	private static Context context;
	private static int sequence = 0;

	static void initSettings() {
		// Keeps the application context rather than the activity, so the static field does not
		// hold the activity alive.
		context = ((Context) PushNotification.activityRef.get()).getApplicationContext();
	}

	/** The wrapper's context until init ran, e.g. when a receiver schedules in a fresh process. */
	private static Context context() {
		return context != null ? context : AndroidWrapper.getContext();
	}

	/** Now plus the offset in seconds, as text. */
	static String timestampFor(String offsetSeconds) {
		// Seconds since the epoch plus the offset, so a time of 1000 and offset "60" give 1060
		// before formatting; a non-numeric offset throws NumberFormatException.
		return GlotUtils.formatTimestamp(System.currentTimeMillis() / 1000 + Long.parseLong(offsetSeconds));
	}

	/** Schedules the message in extras delay seconds from now and returns its alarm id. */
	static String scheduleAlarm(Bundle extras, int delay) {
		// The millisecond time plus a counter keeps ids made in the same millisecond apart, as in
		// PN_LID_<t>_1 and PN_LID_<t>_2.
		String alarmId = "PN_LID_" + System.currentTimeMillis() + "_" + (++sequence);
		Intent intent = alarmIntent(alarmId);
		intent.putExtras(extras);
		// Every alarm uses request code 0, so only the action tells them apart; PendingIntent
		// matching ignores extras, and FLAG_UPDATE_CURRENT replaces the extras of a match.
		PendingIntent pIntent = PendingIntent.getBroadcast(context(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		// delay * 1000L is computed as a long, so large delays do not overflow an int; RTC_WAKEUP
		// fires at that wall-clock time even if the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, pIntent);
		int count = context().getSharedPreferences("GLPN", Context.MODE_PRIVATE).getInt("pn_count_push_local", 0);
		context().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit().putInt("pn_count_push_local", count + 1).commit();
		return alarmId;
	}

	static void cancelLocalEntry(String alarmId) {
		// FLAG_NO_CREATE returns null instead of making a PendingIntent when none matches this id,
		// so an unknown id changes nothing.
		PendingIntent pIntent = PendingIntent.getBroadcast(context(), 0, alarmIntent(alarmId),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pIntent != null) {
			((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(pIntent);
			// Cancelling the PendingIntent itself makes a later lookup of the same id return null.
			pIntent.cancel();
		}
	}

	/** Restarts the count of local notifications from now. */
	static void resetLocalCount() {
		context().getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit().putInt("pn_count_push_local", 0)
				.putString("pn_time_first_push_local", timestampFor("0")).commit();
	}

	private static Intent alarmIntent(String alarmId) {
		// The explicit class sends the broadcast only to PushIntentReceiver, while the id as
		// action keeps alarms apart.
		return new Intent(alarmId).setClass(context(), PushIntentReceiver.class);
	}
}
