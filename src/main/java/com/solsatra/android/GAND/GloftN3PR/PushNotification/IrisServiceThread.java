package com.solsatra.android.GAND.GloftN3PR.PushNotification;

import android.app.Activity;

/**
 * Background thread used for fetching the Iris service URL
 * from Pandora
 *
 */
final class IrisServiceThread extends Thread {

	/**
	 * Reference to the app's main activity
	 */
	private Activity activity;

	IrisServiceThread(Activity anActivity) {
		super();
		activity = anActivity;
	}
	@Override
    public final void run() {
		// Does the network lookup off the caller's thread; the returned value is discarded here.
		ServiceLocator.fetchIrisService(activity);
	}
}
