/*
 * Stores the language code under pn_language in the GLPN preferences, synchronously through
 * commit, replacing any earlier value.
 */
package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.content.Context;

/**
 * Language of the push messages, sent to the auth server as device_language.
 */
final class PushLocale {

	static void setLocale(Context context, String language) {
		context.getSharedPreferences("GLPN", Context.MODE_PRIVATE).edit().putString("pn_language", language).commit();
	}
}
