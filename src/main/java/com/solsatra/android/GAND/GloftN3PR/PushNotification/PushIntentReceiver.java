/*
 * On each alarm it checks the GLPN switches, builds an open intent for the message type through
 * PushNotification.createIntent, and shows the notification only if that intent exists and the
 * day's cap allows it. countForToday keeps its state in GLPN under the day_, count_ and info_ keys
 * of each infopush id.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Shows a local notification when its alarm fires (the intent carries the message "body"); a
 * message without a body shows nothing. A message with an infopush id is shown at most its
 * per_of_day times a day.
 */
public final class PushIntentReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || extras.getString("body") == null) {
			return;
		}
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		// Both switches default to true, so a missing key never blocks a message.
		if (!sharedPref.getBoolean("enablePushNotification", true) || !sharedPref.getBoolean("pn_local_enable", true)) {
			return;
		}
		// A message without a type is treated as "launch".
		String type = extras.getString("type", "launch");
		// createIntent runs before the count; because of the && below, a message with no intent
		// uses none of the day's quota.
		Intent open = PushNotification.createIntent(context, type, extras.getString("url"), extras);
		// "autodownload" has no intent and nothing to show.
		if (open != null && countForToday(sharedPref, extras.getString("infopush"))) {
			PushNotification.showNotification(context, extras.getString("body"), extras.getString("subject"), type, open, extras);
		}
	}

	/** Counts a message of the infopush id for today (day_<id>); false once count_<id> reached info_<id>. */
	private static boolean countForToday(SharedPreferences sharedPref, String id) {
		// An id with no stored info_ limit is never capped and never counted.
		if (id == null || !sharedPref.contains("info_" + id)) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		// Day key: day 33 of year Y gives Y*1000 + 33, which is unique because DAY_OF_YEAR never
		// exceeds 366.
		int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		// A missing day_ key defaults to today, so count_ is used; a stored day other than today
		// restarts the count at 0, so the cap renews each local day.
		int count = sharedPref.getInt("day_" + id, day) == day ? sharedPref.getInt("count_" + id, 0) : 0;
		// With info_ at 3, counts 0, 1 and 2 pass and become 1, 2 and 3, and the fourth message
		// that day sees 3 and is refused; a limit of 0 refuses every message.
		if (count >= sharedPref.getInt("info_" + id, 0)) {
			return false;
		}
		// commit writes synchronously, so the new count is stored before onReceive returns.
		sharedPref.edit().putInt("count_" + id, count + 1).putInt("day_" + id, day).commit();
		return true;
	}
}
