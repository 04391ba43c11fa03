package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Shows a local notification when its alarm fires (the intent carries the message "body"), and
 * opens the game for a tapped play or launch push otherwise.
 */
public final class PushIntentReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || extras.getString("body") == null) {
			PushNotification.launchGame(context, intent);
			return;
		}
		SharedPreferences sharedPref = context.getSharedPreferences("GLPN", Context.MODE_PRIVATE);
		if (!sharedPref.getBoolean("enablePushNotification", true) || !sharedPref.getBoolean("pn_local_enable", true)) {
			return;
		}
		String type = extras.getString("type", "launch");
		Intent open = PushNotification.createIntent(context, type, extras.getString("url"), extras);
		// "autodownload" has no intent and nothing to show.
		if (open != null) {
			PushNotification.showNotification(context, extras.getString("body"), extras.getString("subject"), type, open, extras);
		}
	}
}
