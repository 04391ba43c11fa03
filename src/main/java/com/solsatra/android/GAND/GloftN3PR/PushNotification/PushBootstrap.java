/*
 * Stores the given context in AndroidWrapper when none is set. On the first call made after
 * PushNotification.activityRef holds a live activity, it triggers the language refresh, and the
 * started flag keeps later calls from repeating it.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;

import com.solsatra.android.GAND.GloftN3PR.R;
import com.solsatra.android.wrapper.AndroidWrapper;

import java.util.Locale;

/**
 * Start of the push client: gives the wrapper a context, and once the game's activity is known
 * starts the registration for remote messages in the device's language (once a process).
 */
final class PushBootstrap {

	static boolean started = false;

	static void start(Context context) {
		if (AndroidWrapper.getContext() == null)
			AndroidWrapper.setContext(context);
		// A call made before the activity exists leaves started false, so a later call can still
		// do the refresh.
		if (!started && PushNotification.activityRef != null && PushNotification.activityRef.get() != null) {
			started = true;
			PushNotification.setLanguageAndRefresh(Locale.getDefault().getLanguage());
		}
	}

	static int getLargeIconId() {
		// Resource id of the launcher mipmap, used as the notifications' large icon.
		return R.mipmap.ic_launcher;
	}
}
